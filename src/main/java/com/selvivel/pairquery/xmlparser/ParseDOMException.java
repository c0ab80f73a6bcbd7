/*
 * Checked exception thrown by the XML reading methods, with constructors taking a message, a
 * message and cause, or only a cause.
 */
package com.selvivel.pairquery.xmlparser;

public class ParseDOMException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseDOMException(String reason) {
		super(reason);
	}

	public ParseDOMException(String reason, Throwable exception) {
		super(reason, exception);
	}

	public ParseDOMException(Throwable exception) {
		super(exception);
	}
}
