/*
 * Shares one default-configured BTHttpClient, created when this class loads.
 */
package com.selvivel.http.client;

public class HttpClientContainer {

	private static BTHttpClient defaultClient = new BTHttpClient();

	public static BTHttpClient getDefaultClient() {
		return defaultClient;
	}
}
