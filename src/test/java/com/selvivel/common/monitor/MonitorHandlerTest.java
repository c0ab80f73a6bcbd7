/*
 * Runs one MonitorInfo record through its life in HBase on the mini cluster that TestHBase starts:
 * addMonitorInfo stores it, exist and queryList find it by key and by key prefix, and remove
 * deletes it.
 */
package com.selvivel.common.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestHBase;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class MonitorHandlerTest {

    @BeforeClass
    public static void start() throws Exception {
        TestHBase.start();
    }

    @Test
    public void storesQueriesAndRemovesRecordsInHBase() throws Exception {
        MonitorInfo info = new MonitorInfo(MonitorInfo.JOB_TYPE, "testapp", "handlerTarget", "s1", MonitorInfo.ERROR_STATUS, 3,
                new java.util.HashMap<String, String>());
        info.addDetails("why", "because");
        MonitorHandler.addMonitorInfo(info);
        assertTrue(MonitorHandler.exist(info.getKey()));
        // The table named by MonitorInfo.TableName must exist after the first write.
        assertTrue(TestHBase.start().getHBaseAdmin().tableExists(MonitorInfo.TableName));

        // The prefix matches this record's key, and removing the record at the end keeps a later
        // run from finding two.
        List<MonitorInfo> found = MonitorHandler.queryList("4_testapp_handlerTarget");
        assertEquals(1, found.size());
        assertEquals(3, found.get(0).getReportCount());
        assertEquals("because", found.get(0).getDetails().get("why"));

        MonitorHandler.remove(Collections.singletonList(info.getKey()));
        assertFalse(MonitorHandler.exist(info.getKey()));
    }
}
