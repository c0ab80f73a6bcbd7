/*
 * Checks that the performance filter sends request timings over a socket to the address configured
 * as DcMasterIp and DcMasterPort. A local server socket receives the report; its address is set in
 * the simple config reader before the filter is initialised. Three requests pass through the
 * filter, and after destroy the first line received must name the .do page and carry an execution
 * time.
 */
package com.selvivel.common.filter;

import static org.junit.Assert.assertTrue;

import com.selvivel.TestEnv;
import com.selvivel.config.reader.ConfigReaderManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class DcPerformanceFilterTest {

    /**
     * Sends one GET through the filter, with a chain that sets the given response status.
     */
    private static void request(DcPerformanceFilter filter, String uri, final int status) throws Exception {
        filter.doFilter(new MockHttpServletRequest("GET", uri), new MockHttpServletResponse(), new FilterChain() {
            @Override
            public void doFilter(ServletRequest req, ServletResponse resp) {
                ((HttpServletResponse) resp).setStatus(status);
            }
        });
    }

    @Test
    public void sendsTimingsOfRequestsToTheDcMaster() throws Exception {
        TestEnv.init();
        // Port 0 lets the system pick a free port, and the 10 second timeout makes accept fail
        // instead of hanging if nothing connects.
        try (ServerSocket dcMaster = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            dcMaster.setSoTimeout(10000);
            ConfigReaderManager.getSimpleReader().setValue("DcMasterIp", "127.0.0.1");
            ConfigReaderManager.getSimpleReader().setValue("DcMasterPort", String.valueOf(dcMaster.getLocalPort()));
            DcPerformanceFilter filter = new DcPerformanceFilter();
            filter.init(new MockFilterConfig());
            request(filter, "/app/missing.do", 404);
            request(filter, "/app/nodot", 200);
            // The ;jsessionid suffix is dropped: the reported URL ends at page.do.
            request(filter, "/app/page.do;jsessionid=1", 200);
            filter.destroy();
            // accept runs after destroy; a connection made earlier waits in the backlog of 5 until
            // then.
            try (Socket socket = dcMaster.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                // The URL is URL-encoded with a "method:" prefix and the app name "testapp", and
                // is followed either by a tab or by the end of the line.
                assertTrue(line, line.contains("PerformanceUrl=method%3Atestapp%2Fapp%2Fpage.do\t") || line.endsWith("PerformanceUrl=method%3Atestapp%2Fapp%2Fpage.do"));
                assertTrue(line, line.contains("ExecuteTime="));
            }
        }
    }
}
