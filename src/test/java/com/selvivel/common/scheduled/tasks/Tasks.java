/*
 * Holds the task classes that AutoRunManagerTest finds by package. Each is marked with RunAuto and
 * records what happens to it in a shared static counter that the test reads.
 */
package com.selvivel.common.scheduled.tasks;

import com.selvivel.common.scheduled.AutoRunable;
import com.selvivel.common.scheduled.RunAuto;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scheduled tasks for AutoRunManager's test: each counts its runs.
 */
public class Tasks {

    /**
     * The counters are atomic because the tasks run on the manager's threads while the test reads
     * them from its own thread.
     */
    public static final AtomicInteger ticks = new AtomicInteger();
    public static final AtomicInteger otherServerRuns = new AtomicInteger();
    public static final AtomicInteger expiredRuns = new AtomicInteger();
    public static final AtomicInteger refusedRuns = new AtomicInteger();
    public static final AtomicInteger destroyed = new AtomicInteger();

    @RunAuto(periodSecs = 1)
    public static class Tick extends AutoRunable {
        @Override
        public void run() {
            ticks.incrementAndGet();
        }

        @Override
        public void beforeDestory() {
            destroyed.incrementAndGet();
        }
    }

    /**
     * Its runServerId names a server other than this one, so the test expects it never to run
     * here.
     */
    @RunAuto(runServerId = "another-server")
    public static class OtherServer extends AutoRunable {
        @Override
        public void run() {
            otherServerRuns.incrementAndGet();
        }
    }

    /**
     * Its expireTime has already passed, so the test expects no run.
     */
    @RunAuto(expireTime = "2013-01-01 00:00:00")
    public static class Expired extends AutoRunable {
        @Override
        public void run() {
            expiredRuns.incrementAndGet();
        }
    }

    @RunAuto
    public static class Refused extends AutoRunable {
        /**
         * Throwing here is expected to keep run from being called.
         */
        @Override
        public void beforeRun() throws Exception {
            throw new Exception("not now");
        }

        @Override
        public void run() {
            refusedRuns.incrementAndGet();
        }
    }

    /**
     * Sleeps 1.5 seconds against a one-second timeout.
     */
    @RunAuto(timeoutSecs = 1)
    public static class Slow extends AutoRunable {
        @Override
        public void run() throws Exception {
            Thread.sleep(1500);
        }
    }
}
