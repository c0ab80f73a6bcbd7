/*
 * Checked exception for failed HTTP API calls. Besides a message and cause, it can carry the
 * response status code and an error code.
 */
package com.selvivel.http.client;

public class APIException extends Exception {
	private static final long serialVersionUID = 8004446270267543797L;

	/** HTTP响应状态码 */
	private int statusCode = -1;

	/** HTTP响应错误码 */
	private int errorCode = -1;

	/**
	 * Constructors that take no statusCode or errorCode leave them at -1. Only the four-argument
	 * constructor sets errorCode.
	 */
	public APIException(String msg) {
		super(msg);
	}

	public APIException(Throwable t) {
		super(t);
	}

	public APIException(String msg, Throwable t) {
		super(msg, t);
	}

	public APIException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public APIException(String msg, Throwable t, int statusCode) {
		super(msg, t);
		this.statusCode = statusCode;
	}

	public APIException(String msg, Throwable t, int statusCode, int errorCode) {
		super(msg, t);
		this.statusCode = statusCode;
		this.errorCode = errorCode;
	}

	/**
	 * 获取http响应状态码
	 * 
	 * @return
	 */
	public int getStatusCode() {
		return this.statusCode;
	}

	/**
	 * 获取http响应错误码
	 * 
	 * @return
	 */
	public int getErrorCode() {
		return this.errorCode;
	}
}
