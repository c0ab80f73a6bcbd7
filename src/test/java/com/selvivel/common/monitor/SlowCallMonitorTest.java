/*
 * Covers two ways that slow calls are caught. MonitorAspect wraps a Spring controller method and
 * also sends a line to a listening socket configured as the DC master; DcPerformanceFilter wraps a
 * servlet request. Both calls take at least 250 ms, and the tests then poll HBase until the
 * matching monitor record shows up.
 */
package com.selvivel.common.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestHBase;
import com.selvivel.common.filter.DcPerformanceFilter;
import com.selvivel.config.reader.ConfigReaderManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

public class SlowCallMonitorTest {

    @Controller
    public static class SlowController {
        @RequestMapping("/slow")
        public String slow() throws InterruptedException {
            Thread.sleep(250);
            return "done";
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        TestHBase.start();
    }

    /**
     * Polls up to 100 times at 100 ms intervals, about ten seconds, because the record may be
     * written after the call returns; if none appears it returns the empty list and the caller's
     * assertions fail.
     */
    private static List<MonitorInfo> awaitRecords(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<MonitorInfo> records = MonitorHandler.queryList(prefix);
            if (!records.isEmpty()) {
                return records;
            }
            Thread.sleep(100);
        }
        return MonitorHandler.queryList(prefix);
    }

    @Test
    public void aspectTimesControllerCallsSendsThemAndReportsSlowOnes() throws Exception {
        // Port 0 lets the system pick a free port on loopback, and the ten-second accept timeout
        // turns a missing report into a failure instead of a hang.
        try (ServerSocket dcMaster = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            dcMaster.setSoTimeout(10000);
            ConfigReaderManager.getSimpleReader().setValue("DcMasterIp", "127.0.0.1");
            ConfigReaderManager.getSimpleReader().setValue("DcMasterPort", String.valueOf(dcMaster.getLocalPort()));
            // SlowController has no interface, so the proxy must subclass the class for
            // MonitorAspect to wrap slow().
            AspectJProxyFactory factory = new AspectJProxyFactory(new SlowController());
            factory.setProxyTargetClass(true);
            factory.addAspect(new MonitorAspect());
            SlowController controller = factory.getProxy();

            assertEquals("done", controller.slow());
            try (Socket socket = dcMaster.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                // The reported name is the app name followed by the class and method, URL-encoded,
                // so the slash and parentheses appear as %2F, %28 and %29.
                assertTrue(line, line.contains("PerformanceUrl=testapp%2FSlowController.slow%28%29"));
            }
        }
        // The expected key starts with a code, then the app name, then the same timed method name
        // that was sent on the socket.
        List<MonitorInfo> records = awaitRecords("3_testapp_testapp/SlowController.slow()");
        assertEquals(1, records.get(0).getReportCount());
        // The test expects a single report with the status "warn" for this slow call.
        assertEquals("warn", records.get(0).getStatus());
    }

    @Test
    public void performanceFilterReportsSlowRequests() throws Exception {
        DcPerformanceFilter filter = new DcPerformanceFilter();
        filter.init(new MockFilterConfig());
        filter.doFilter(new MockHttpServletRequest("GET", "/app/slow.do"), new MockHttpServletResponse(), new FilterChain() {
            @Override
            public void doFilter(ServletRequest req, ServletResponse resp) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, since the FilterChain signature cannot throw
                    // InterruptedException.
                    Thread.currentThread().interrupt();
                }
            }
        });
        filter.destroy();
        // A MockHttpServletRequest uses localhost as its default server name, which is why
        // localhost comes before the request URI in the key.
        List<MonitorInfo> records = awaitRecords("3_testapp_localhost/app/slow.do");
        assertEquals(1, records.size());
    }
}
