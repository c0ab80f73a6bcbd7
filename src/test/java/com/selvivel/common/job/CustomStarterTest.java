/*
 * Runs jobs through CustomStarter.main with a config file, a unique job name, a class reference
 * written as a class directory, '@' and a class name, and then job arguments. It checks what each
 * run leaves behind: start and end or error rows in l_JobLogs, the job class in l_JobLogInfo, a
 * log file under /home/logs/job, and a monitor record.
 */
package com.selvivel.common.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestHBase;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.ScalarResultBuilder;
import com.selvivel.common.monitor.MonitorHandler;
import com.selvivel.common.monitor.MonitorInfo;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CustomStarterTest {

    @BeforeClass
    public static void start() throws Exception {
        TestHBase.start();
        // Creates the job log directory that the log file assertions read from.
        new File("/home/logs/job").mkdirs();
    }

    /**
     * True if eth0 or eth1 has an IPv4 address; the l_JobLogInfo check runs only then, so hosts
     * without those interfaces skip it.
     */
    private static boolean hasEthAddress() throws Exception {
        for (String name : new String[] { "eth0", "eth1" }) {
            NetworkInterface ni = NetworkInterface.getByName(name);
            if (ni != null) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the Message column of the job's log rows in Id order.
     */
    private static List<String> levels(String job) throws Exception {
        return PjaDbManager.getWorkDb().executeQuery_ObjectList("select Message from l_JobLogs where JobName = ? order by Id",
                new Object[] { job }, ScalarResultBuilder.stringResultBuilder);
    }

    @Test
    public void runsAJobAndLeavesItsRowsLogAndMonitorRecord() throws Exception {
        // The nanoTime suffix gives each run its own name, so rows and log files from earlier runs
        // are not read.
        String job = "sampleJob" + System.nanoTime();
        CustomStarter.main(new String[] { "classpath:test-config.xml", job, "target/test-classes@" + SampleJob.class.getName(), "a", "b" });

        assertEquals(Arrays.asList("start", "end"), levels(job));
        if (hasEthAddress()) {
            assertEquals("target/test-classes@" + SampleJob.class.getName(), PjaDbManager.getWorkDb().executeScalarString(
                    "select JobClass from l_JobLogInfo where JobName = ?", new Object[] { job }));
        }
        // The log file path is /home/logs/job/<job>/<job>.0.log.
        String log = new String(Files.readAllBytes(new File("/home/logs/job/" + job + "/" + job + ".0.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("INFO sample job ran with a,b"));
        // Concatenating the Class object adds its toString, so the key contains "class " before
        // the class name.
        List<MonitorInfo> records = MonitorHandler.queryList(MonitorInfo.JOB_TYPE + "_testapp_" + SampleJob.class);
        assertEquals("normal", records.get(0).getStatus());
    }

    @Test
    public void aFailingJobIsLoggedAsAnErrorWithItsStackTrace() throws Exception {
        String job = "failingJob" + System.nanoTime();
        // The argument "fail" makes the job throw, as the logged IllegalStateException below
        // shows.
        CustomStarter.main(new String[] { "classpath:test-config.xml", job, "target/test-classes@" + SampleJob.class.getName(), "fail" });
        assertEquals(Arrays.asList("start", "error"), levels(job));
        String log = new String(Files.readAllBytes(new File("/home/logs/job/" + job + "/" + job + ".0.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("java.lang.IllegalStateException: asked to fail"));
    }
}
