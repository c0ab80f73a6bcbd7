/*
 * Sends HTTP GET and POST requests through a pooled, thread-safe Apache HttpClient and returns the
 * UTF-8 body with its status code as a BTHttpResponse. The constructor builds the pool and
 * timeouts and wraps the client in HttpClientWrapper, so every request passes through the
 * wrapper's execute. httpGet and httpPost only build the request and hand it to httpRequest, which
 * turns an IOException into an APIException. Call close only once the instance is no longer used,
 * because it shuts down the pool that all requests share.
 */
package com.selvivel.http.client;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.ContentEncodingHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BTHttpClient {

	/**
	 * Pool limits and timeouts for the no-argument constructor. Timeouts are in milliseconds, so
	 * 5000 is five seconds.
	 */
	private final static int DEFAULT_MAX_TOTAL_CONN = 200;
	private final static int DEFAULT_MAX_CON_PER_ROUTE = 20;
	private final static int DEFAULT_CON_TIMEOUT_MS = 5000;
	private final static int DEFAULT_SO_TIMEOUT_MS = 5000;
	private final static Logger LOGGER = LoggerFactory
			.getLogger(BTHttpClient.class);

	private HttpClient client = null;

	public BTHttpClient() {
		this(DEFAULT_MAX_TOTAL_CONN, DEFAULT_MAX_CON_PER_ROUTE,
				DEFAULT_CON_TIMEOUT_MS, DEFAULT_SO_TIMEOUT_MS);
	}

	/**
	 * maxTotalConn caps connections across all routes and maxConPerRoute caps them per route, so
	 * with the defaults at most 20 of the 200 pooled connections go to one route.
	 * ContentEncodingHttpClient decodes compressed response bodies before they are read. It is
	 * wrapped last, so the wrapper is the outer layer that httpRequest calls.
	 */
	public BTHttpClient(int maxTotalConn, int maxConPerRoute, int conTimeOutMs,
			int soTimeOutMs) {
		ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager();

		connectionManager.setMaxTotal(maxTotalConn);
		connectionManager.setDefaultMaxPerRoute(maxConPerRoute);

		HttpParams params = new BasicHttpParams();
		params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				conTimeOutMs);
		params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeOutMs);
		params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
		client = new ContentEncodingHttpClient(connectionManager, params);
		client = new HttpClientWrapper(client);
	}

	public void close() {
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 发送HTTP GET请求
	 * 
	 * @param url
	 *            请求的地址
	 * @return 返回结果
	 * @throws APIException
	 */
	public BTHttpResponse httpGet(String url) throws APIException {
		return httpGet(url, null);
	}

	/**
	 * 发送HTTP GET请求
	 * 
	 * @param url
	 *            请求的地址
	 * @param qparams
	 *            请求要求携带的参数
	 * @return 返回结果
	 * @throws APIException
	 */
	public BTHttpResponse httpGet(String url, List<NameValuePair> qparams)
			throws APIException {
		// Query parameters are appended to the URL rather than sent as a body; see getUri.
		HttpGet httpGet = new HttpGet(getUri(url, qparams));
		return httpRequest(httpGet);
	}

	/**
	 * 发送HTTP POST请求
	 * 
	 * @param url
	 *            请求的地址
	 * @param qparams
	 *            请求要求携带的参数
	 * @return 返回结果
	 * @throws APIException
	 */
	public BTHttpResponse httpPost(String url, List<NameValuePair> qparams)
			throws APIException {
		HttpPost httpPost = new HttpPost(url);
		try {
			// A null qparams list posts an empty form, as httpGet then sends no query.
			httpPost.setEntity(new UrlEncodedFormEntity(qparams == null ? Collections.<NameValuePair>emptyList() : qparams, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("httpPost setEntity error! url is " + url
					+ ", params is " + qparams, e);
		}

		return httpRequest(httpPost);
	}

	private BTHttpResponse httpRequest(HttpUriRequest request)
			throws APIException {
		// Stays -1 if execute throws before a status line is read, and the APIException for that
		// IOException then carries -1.
		int statusCode = -1;

		try {
			HttpResponse httpResponse = client.execute(request);

			LOGGER.info("request line:" + request.getRequestLine().toString());
			StringBuilder sb = new StringBuilder();
			Header[] headers = httpResponse.getAllHeaders();
			for (Header header : headers) {
				sb.append("\n").append(header.toString());
			}
			LOGGER.info("Response header:[{}]", sb.toString());

			statusCode = httpResponse.getStatusLine().getStatusCode();
			LOGGER.info("statusCode:" + statusCode);

			// A non-200 status is only logged. The body is still returned together with that
			// status, so callers must check it themselves.
			if (statusCode != HttpStatus.SC_OK) {
				LOGGER.info("httpGet failed: "
						+ httpResponse.getStatusLine().toString());
			}

			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity == null) {
				// APIException is not an IOException, so this one passes through the catch below
				// unchanged and reports status code -1 even though a status was read.
				throw new APIException("Response entity is null!");
			}

			// EntityUtils.toString reads the whole entity, which also lets the connection return
			// to the pool.
			return new BTHttpResponse(EntityUtils.toString(httpEntity,
					HTTP.UTF_8), statusCode);

		} catch (IOException e) {
			throw new APIException(e.getMessage(), e, statusCode);
		}
	}

	private static String getUri(String url, List<NameValuePair> qparams) {
		if (qparams != null) {
			String encodingParams = URLEncodedUtils.format(qparams, HTTP.UTF_8);
			if (url.contains("?")) {
				url += "&" + encodingParams;
			} else {
				url += "?" + encodingParams;
			}
		}

		return url;
	}
}
