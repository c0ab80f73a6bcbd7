package com.selvivel.common.search;

/**
 * Checked exception for search failures, with the cause.
 */
public class SearchException extends Exception {

	/**
	 * Keep this fixed so that serialized instances can still be read back.
	 */
	private static final long serialVersionUID = -6528457127624512711L;

	public SearchException(String msg, Throwable t) {
		super(msg, t);
	}
}
