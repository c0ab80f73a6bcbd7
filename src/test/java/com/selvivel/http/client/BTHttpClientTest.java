/*
 * Starts a local JDK HttpServer whose echo handler answers with the request method, raw query and
 * body, then checks how BTHttpClient sends GET and POST parameters and reports status codes. It
 * also checks that repeated failures against one unreachable URL are recorded by MonitorHandler
 * only on the tenth failure. The static server and base fields are set once by start before any
 * test and shared by both tests; stop shuts the server down afterwards.
 */
package com.selvivel.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvivel.TestHBase;
import com.selvivel.common.monitor.MonitorHandler;
import com.selvivel.common.monitor.MonitorInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BTHttpClientTest {

    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        TestHBase.start();
        // Port 0 lets the system choose a free port, so base is built from the bound address
        // afterwards rather than from a fixed number.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) >= 0;) {
                        body.write(b);
                    }
                    // getRawQuery is null when the URI has no query, which is why the POST cases
                    // expect the literal text null.
                    byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body.toString("UTF-8")).getBytes("UTF-8");
                    // The /echo context also receives /echo/missing, and any path ending in
                    // missing gets 404; the length must be sent before the body is written.
                    exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200, answer.length);
                    out.write(answer);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void getsAndPostsWithParameters() throws Exception {
        BTHttpClient client = HttpClientContainer.getDefaultClient();
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("q", "a b"));
        BTHttpResponse get = client.httpGet(base + "/echo?x=1", params);
        assertEquals(200, get.getStatusCode());
        // The parameter is appended to the existing query with &, and the space is encoded as +;
        // the trailing space comes from the empty GET body.
        assertEquals("GET x=1&q=a+b ", get.getBody());
        assertEquals("POST null q=a+b", client.httpPost(base + "/echo", params).getBody());
        assertEquals("POST null ", client.httpPost(base + "/echo", null).getBody());
        assertEquals(404, client.httpGet(base + "/echo/missing").getStatusCode());
    }

    @Test
    public void countsFailuresPerUrlAndReportsEveryTenth() throws Exception {
        int port;
        // The socket is closed before use, so nothing listens on the port and each request fails
        // to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/down";
        BTHttpClient client = new BTHttpClient();
        for (int i = 1; i <= 10; i++) {
            try {
                client.httpGet(url + "?try=" + i);
                fail();
            } catch (APIException expected) {
                // A connection failure surfaces as APIException with status -1, not as an HTTP
                // status.
                assertEquals(-1, expected.getStatusCode());
            }
            // The key holds the URL without the ?try= part, so the test expects the ten requests
            // to count together and the entry to appear exactly at the tenth.
            assertEquals(i == 10, MonitorHandler.exist(MonitorInfo.SERVICE_STATUS_TYPE + "_testapp_" + url + "_"
                    + com.selvivel.config.reader.ConfigReaderManager.getSimpleReader().getServerId()));
        }
        assertTrue(MonitorHandler.queryList(MonitorInfo.SERVICE_STATUS_TYPE + "_testapp_" + url).get(0).getStatus().equals(MonitorInfo.ERROR_STATUS));
    }
}
