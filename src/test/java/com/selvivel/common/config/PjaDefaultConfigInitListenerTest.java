/*
 * Drives the servlet context listener through a full start and stop against a mock servlet
 * context. Startup must load both listed config files, start the scheduled tasks found in the
 * given package, and register one RMI server row for port 19992. Shutdown must destroy those tasks
 * once and remove that row again.
 */
package com.selvivel.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestHBase;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.scheduled.tasks.Tasks;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class PjaDefaultConfigInitListenerTest {

    /**
     * Counts RMI_Server rows for port 19992 in the "pja" database; the test expects 1 while
     * running and 0 after shutdown.
     */
    private static int servers() throws Exception {
        return PjaDbManager.getDb("pja").executeScalarInt("select count(*) from RMI_Server where ServerPort = 19992", new Object[0]);
    }

    @Test
    public void startsConfigTasksAndCommandServiceAndStopsThem() throws Exception {
        TestHBase.start();
        MockServletContext context = new MockServletContext();
        // Several config files are given as one value, separated by semicolons.
        context.addInitParameter("ConfigInitFilePath", "classpath:test-config.xml;classpath:listener-config.xml");
        context.addInitParameter("AutoRunPackageName", "com.selvivel.common.scheduled.tasks");
        PjaDefaultConfigInitListener listener = new PjaDefaultConfigInitListener();

        listener.contextInitialized(new ServletContextEvent(context));
        // Gives the scheduled tasks time to tick at least once before the count is checked.
        Thread.sleep(1500);
        assertTrue(Tasks.ticks.get() >= 1);
        assertEquals(1, servers());

        listener.contextDestroyed(new ServletContextEvent(context));
        assertEquals(1, Tasks.destroyed.get());
        assertEquals(0, servers());
    }
}
