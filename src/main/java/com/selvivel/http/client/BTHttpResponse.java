/*
 * Immutable result of an HTTP call: the response body as text and the numeric status code.
 */
package com.selvivel.http.client;

/**
 * HTTP响应的内容及状态码
 */
public class BTHttpResponse {

	private final String body;

	private final int statusCode;

	public BTHttpResponse(String body, int statusCode) {
		this.body = body;
		this.statusCode = statusCode;
	}

	public String getBody() {
		return body;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
