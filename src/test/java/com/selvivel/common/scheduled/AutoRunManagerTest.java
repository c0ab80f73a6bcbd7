/*
 * Runs AutoRunManager over the task classes in the tasks package for about 2.6 seconds. It then
 * reads their counters to check which tasks ran and which were skipped, and that stopping ends the
 * schedule.
 */
package com.selvivel.common.scheduled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestHBase;
import com.selvivel.common.monitor.MonitorHandler;
import com.selvivel.common.monitor.MonitorInfo;
import com.selvivel.common.scheduled.tasks.Tasks;

import org.junit.BeforeClass;
import org.junit.Test;

public class AutoRunManagerTest {

    @BeforeClass
    public static void start() throws Exception {
        TestHBase.start();
    }

    @Test
    public void runsThePackagesDueTasksPeriodicallyAndReportsTimeouts() throws Exception {
        AutoRunManager manager = new AutoRunManager("com.selvivel.common.scheduled.tasks");
        manager.run();
        Thread.sleep(2600);
        manager.stop();
        int ticks = Tasks.ticks.get();
        // Tick runs every second, so 2.6 seconds allows at least two runs.
        assertTrue("ticks " + ticks, ticks >= 2);
        assertEquals(0, Tasks.otherServerRuns.get());
        assertEquals(0, Tasks.expiredRuns.get());
        assertEquals(0, Tasks.refusedRuns.get());
        assertEquals(1, Tasks.destroyed.get());
        // Slow sleeps past its one-second timeout, which should leave one auto-run record keyed by
        // its class name.
        assertEquals(1, MonitorHandler.queryList(MonitorInfo.AUTO_RUN_TYPE + "_testapp_" + Tasks.Slow.class.getName()).size());
        Thread.sleep(1200);
        // No tick happens after stop, which shows the schedule was cancelled.
        assertEquals(ticks, Tasks.ticks.get());
    }
}
