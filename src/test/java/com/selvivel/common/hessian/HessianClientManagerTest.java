package com.selvivel.common.hessian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caucho.hessian.client.HessianProxy;
import com.caucho.hessian.server.HessianServlet;
import com.selvivel.TestHBase;
import com.selvivel.common.hessian.HessianClientManager.HessianInput;
import com.selvivel.common.monitor.MonitorHandler;
import com.selvivel.common.monitor.MonitorInfo;
import com.selvivel.config.reader.ConfigReaderManager;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HessianClientManagerTest {

    /**
     * Remote contract: echo returns a value, and fail throws on the server.
     */
    public interface EchoService {
        String echo(String text);

        void fail();
    }

    /**
     * Server side: echo adds the "echo:" prefix, and fail throws with the message the client
     * assertions look for.
     */
    public static class EchoServiceImpl implements EchoService {
        @Override
        public String echo(String text) {
            return "echo:" + text;
        }

        @Override
        public void fail() {
            throw new IllegalStateException("service failure");
        }
    }

    private static Server server;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        TestHBase.start();
        server = new Server();
        org.eclipse.jetty.server.nio.SelectChannelConnector connector = new org.eclipse.jetty.server.nio.SelectChannelConnector();
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        HessianServlet servlet = new HessianServlet();
        servlet.setHomeAPI(EchoService.class);
        servlet.setHome(new EchoServiceImpl());
        context.addServlet(new ServletHolder(servlet), "/echo");
        server.setHandler(context);
        server.start();
        // The URL is kept without a scheme, and the factory accepts it in that form.
        url = "127.0.0.1:" + connector.getLocalPort() + "/echo";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Reads the target URL from the Hessian invocation handler behind the dynamic proxy.
     */
    private static String target(EchoService service) {
        return ((HessianProxy) Proxy.getInvocationHandler(service)).getURL().toString();
    }

    /**
     * Monitor records arrive in the background, so this polls up to 100 times at 100 ms, about 10
     * seconds in all, until the first record under the service key has the wanted status.
     */
    private static MonitorInfo awaitStatus(String status) throws InterruptedException {
        String prefix = MonitorInfo.SERVICE_STATUS_TYPE + "_testapp_http://" + url;
        for (int i = 0; i < 100; i++) {
            List<MonitorInfo> records = MonitorHandler.queryList(prefix);
            if (!records.isEmpty() && records.get(0).getStatus().equals(status)) {
                return records.get(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + status + " record for " + prefix);
    }

    @Test
    public void callsTheServiceAndReportsEachOutcome() throws Exception {
        EchoService service = HessianClientManager.createHessianService(EchoService.class, url);
        assertTrue(Proxy.getInvocationHandler(service) instanceof NewHessianProxy);
        assertEquals("https://" + url, target(HessianClientManager.createHessianService(EchoService.class, "https://" + url)));
        assertEquals("echo:hi", service.echo("hi"));
        awaitStatus(MonitorInfo.NORMAL_STATUS);
        try {
            service.fail();
            fail();
        } catch (Exception expected) {
            // The server-side message reaches the client inside the thrown exception.
            assertTrue(expected.getMessage(), expected.getMessage().contains("service failure"));
        }
        // The error record carries the stack trace under "ExceptionStack".
        assertTrue(awaitStatus(MonitorInfo.ERROR_STATUS).getDetails().get("ExceptionStack").contains("service failure"));
    }

    @Test
    public void withoutStatusReportTheClientIsAPlainHessianProxy() {
        // Reporting is off only while this proxy is built; the finally turns it back on so other
        // tests still get reporting proxies.
        ConfigReaderManager.getSimpleReader().setValue("ServiceStatusReport", "false");
        EchoService service;
        try {
            service = HessianClientManager.createHessianService(EchoService.class, "http://" + url, new HessianInput(true, 3000, 1000));
        } finally {
            ConfigReaderManager.getSimpleReader().setValue("ServiceStatusReport", "true");
        }
        assertFalse(Proxy.getInvocationHandler(service) instanceof NewHessianProxy);
        assertTrue(Proxy.getInvocationHandler(service) instanceof HessianProxy);
        assertEquals("echo:x", service.echo("x"));
        // The plain proxy with a default HessianInput follows the same https rule.
        assertEquals("https://" + url, target(HessianClientManager.createHessianService(EchoService.class, "https://" + url, new HessianInput())));
    }
}
