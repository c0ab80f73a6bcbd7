/*
 * Checked exception for failures while reading pair-query configuration or building the objects it
 * names.
 */
package com.selvivel.pairquery.config;

public class PairQueryConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public PairQueryConfigurationException(String message, Throwable t) {
		super(message, t);
	}
	
	public PairQueryConfigurationException(String message) {
		super(message);
	}
	
	public PairQueryConfigurationException(Throwable t) {
		super(t);
	}

}
