/*
 * Checks the monitor's error-mail path end to end. A recipient row for testapp goes into the
 * MonitorEmails table, and a small JDK HTTP server on loopback listens at the monitor URL and
 * records each request body. The tests then feed MonitorInfo records through MonitorHandler and
 * MonitorEmailClient and inspect what arrived.
 */
package com.selvivel.common.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestHBase;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.monitor.sendEmail.DefaultSendEmailStrategy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MonitorEmailTest {

    private static HttpServer monitorServer;
    /**
     * The server's handler threads write to this list while the test thread reads it, so it is a
     * copy-on-write list whose reads see every add.
     */
    private static final List<String> received = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        TestHBase.start();
        // Using replace rather than insert lets each run write the row again without a
        // duplicate-key failure.
        PjaDbManager.getDb("pja").executeCommand("replace into MonitorEmails values('testapp', 'ops@example.org', 2)", new Object[0]);
        // the URL that monitorUrl in test-config.xml names
        monitorServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        monitorServer.createContext("/monitor", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try (InputStream in = exchange.getRequestBody()) {
                    byte[] body = new byte[65536];
                    int n = 0;
                    // Reads until the stream ends or the 64 KiB buffer is full; once the buffer is
                    // full the remaining length is 0, read returns 0 and the loop stops.
                    for (int r; (r = in.read(body, n, body.length - n)) > 0;) {
                        n += r;
                    }
                    // The body is form-encoded, so it is URL-decoded before the tests search it
                    // for plain text such as the target name.
                    received.add(URLDecoder.decode(new String(body, 0, n, "UTF-8"), "UTF-8"));
                    // A length of -1 tells HttpServer that the response has no body.
                    exchange.sendResponseHeaders(200, -1);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                } finally {
                    exchange.close();
                }
            }
        });
        monitorServer.start();
    }

    @AfterClass
    public static void stop() {
        monitorServer.stop(0);
    }

    /**
     * Builds an auto-run error record for testapp with the given report count and no details, so
     * each test varies only the count or the app.
     */
    private static MonitorInfo info(int reportCount) {
        return new MonitorInfo(MonitorInfo.AUTO_RUN_TYPE, "testapp", "mailTarget", "s1", MonitorInfo.ERROR_STATUS, reportCount,
                new HashMap<String, String>());
    }

    @Test
    public void mailsTheAppsRecipientsOnceTheCountIsReachedThenBacksOff() {
        DefaultSendEmailStrategy strategy = DefaultSendEmailStrategy.getInstance(2, 10, 60);
        // With this strategy, a record reported at count 1 sends nothing; the same record at count
        // 2 produces exactly one request, and count 3 adds no further request.
        MonitorHandler.addMonitorInfo(info(1), strategy);
        assertEquals(0, received.size());
        MonitorHandler.addMonitorInfo(info(2), strategy);
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).contains("emails=ops@example.org"));
        assertTrue(received.get(0), received.get(0).contains("target: mailTarget"));
        MonitorHandler.addMonitorInfo(info(3), strategy);
        assertEquals(1, received.size());
    }

    @Test
    public void sendsNothingWithoutRecipients() {
        MonitorInfo info = info(5);
        info.setAppName("nobody");
        // The test writes no MonitorEmails row for "nobody", so the client finds no recipient and
        // returns false.
        assertEquals(false, MonitorEmailClient.getInstance().sendErrorMsg(info));
    }
}
