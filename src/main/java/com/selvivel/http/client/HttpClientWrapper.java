/*
 * Decorates an HttpClient so that each execute call is reported to a ServiceStateManager. A call
 * that returns is passed to clearServiceExceptionCount, and a call that throws IOException is
 * passed with its exception to incServiceExceptionCount before being rethrown. All eight execute
 * overloads follow this same delegate-then-report pattern, while getConnectionManager and
 * getParams pass straight through. The key is the request-line URI cut at its first '?', so
 * requests that differ only in their query share one key.
 */
package com.selvivel.http.client;

import com.selvivel.common.monitor.ServiceStateManager;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class HttpClientWrapper implements HttpClient {

	/**
	 * One per wrapper, so a new wrapper does not reset the counts of the others.
	 */
	private final ServiceStateManager serviceStateManager;

	private final HttpClient httpClient;

	public HttpClientWrapper(HttpClient httpClient) {
		// Uses 10 as exceptionReportNums, which is handed unchanged to the ServiceStateManager
		// constructor.
		this(httpClient, 10);
	}

	public HttpClientWrapper(HttpClient httpClient, int exceptionReportNums) {
		this.httpClient = httpClient;
		serviceStateManager = new ServiceStateManager(exceptionReportNums);
	}

	@Override
	public HttpResponse execute(HttpUriRequest uriRequest) throws IOException,
			ClientProtocolException {
		// The URI is read before delegating so the catch block can use it. An unchecked exception
		// from the delegate reaches the caller without either report call.
		String serviceUrl = uriRequest.getRequestLine().getUri();
		try {
			HttpResponse rsp = httpClient.execute(uriRequest);
			clearServiceExceptionCount(serviceUrl);
			return rsp;
		} catch (IOException e) {
			// ClientProtocolException extends IOException, so protocol errors are reported here
			// too.
			incServiceExceptionCount(serviceUrl, e);
			throw e;
		}
	}

	@Override
	public HttpResponse execute(HttpUriRequest uriRequest, HttpContext context)
			throws IOException, ClientProtocolException {
		String serviceUrl = uriRequest.getRequestLine().getUri();
		try {
			HttpResponse rsp = httpClient.execute(uriRequest, context);
			clearServiceExceptionCount(serviceUrl);
			return rsp;
		} catch (IOException e) {
			incServiceExceptionCount(serviceUrl, e);
			throw e;
		}
	}

	@Override
	public HttpResponse execute(HttpHost host, HttpRequest request)
			throws IOException, ClientProtocolException {
		// The key is whatever URI the request line holds; the host argument is not part of it. A
		// request with the relative path "/a" is therefore keyed "/a" for every host.
		String serviceUrl = request.getRequestLine().getUri();
		try {
			HttpResponse rsp = httpClient.execute(host, request);
			clearServiceExceptionCount(serviceUrl);
			return rsp;
		} catch (IOException e) {
			incServiceExceptionCount(serviceUrl, e);
			throw e;
		}
	}

	@Override
	public <T> T execute(HttpUriRequest request,
			ResponseHandler<? extends T> handler) throws IOException,
			ClientProtocolException {
		// The handler runs inside the delegate call, so an IOException thrown while it processes
		// the response is reported as well.
		String serviceUrl = request.getRequestLine().getUri();
		try {
			T t = httpClient.execute(request, handler);
			clearServiceExceptionCount(serviceUrl);
			return t;
		} catch (IOException e) {
			incServiceExceptionCount(serviceUrl, e);
			throw e;
		}
	}

	@Override
	public HttpResponse execute(HttpHost host, HttpRequest request,
			HttpContext context) throws IOException, ClientProtocolException {
		String serviceUrl = request.getRequestLine().getUri();
		try {
			HttpResponse rsp = httpClient.execute(host, request, context);
			clearServiceExceptionCount(serviceUrl);
			return rsp;
		} catch (IOException e) {
			incServiceExceptionCount(serviceUrl, e);
			throw e;
		}
	}

	@Override
	public <T> T execute(HttpUriRequest request,
			ResponseHandler<? extends T> handler, HttpContext context)
			throws IOException, ClientProtocolException {
		String serviceUrl = request.getRequestLine().getUri();
		try {
			T t = httpClient.execute(request, handler, context);
			clearServiceExceptionCount(serviceUrl);
			return t;
		} catch (IOException e) {
			incServiceExceptionCount(serviceUrl, e);
			throw e;
		}
	}

	@Override
	public <T> T execute(HttpHost host, HttpRequest request,
			ResponseHandler<? extends T> handler) throws IOException,
			ClientProtocolException {
		String serviceUrl = request.getRequestLine().getUri();
		try {
			T t = httpClient.execute(host, request, handler);
			clearServiceExceptionCount(serviceUrl);
			return t;
		} catch (IOException e) {
			incServiceExceptionCount(serviceUrl, e);
			throw e;
		}
	}

	@Override
	public <T> T execute(HttpHost host, HttpRequest request,
			ResponseHandler<? extends T> handler, HttpContext context)
			throws IOException, ClientProtocolException {
		String serviceUrl = request.getRequestLine().getUri();
		try {
			T t = httpClient.execute(host, request, handler, context);
			clearServiceExceptionCount(serviceUrl);
			return t;
		} catch (IOException e) {
			incServiceExceptionCount(serviceUrl, e);
			throw e;
		}
	}

	private void clearServiceExceptionCount(String serviceUrl) {
		serviceStateManager.clearServiceExceptionCount(getUrlWithoutParams(serviceUrl));
	}

	private void incServiceExceptionCount(String serviceUrl, Throwable ta) {
		serviceStateManager.incServiceExceptionCount(getUrlWithoutParams(serviceUrl), ta);
	}
	
	private String getUrlWithoutParams(String url){
		if (url.contains("?")) { 
			return url.substring(0, url.indexOf("?"));
		}
		return url;
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		// Returns the delegate's manager, which is the one BTHttpClient.close shuts down.
		return httpClient.getConnectionManager();
	}

	@Override
	public HttpParams getParams() {
		return httpClient.getParams();
	}

}
