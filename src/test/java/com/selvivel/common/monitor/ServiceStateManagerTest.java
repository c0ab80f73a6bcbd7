/*
 * Drives ServiceStateManager with a threshold of 2 and reads the resulting monitor records back
 * from HBase. It checks when an error record appears and that clearing the count rewrites that
 * record with the normal status.
 */
package com.selvivel.common.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selvivel.TestEnv;
import com.selvivel.TestHBase;
import com.selvivel.config.reader.ConfigReaderManager;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceStateManagerTest {

    @BeforeClass
    public static void start() throws Exception {
        TestHBase.start();
    }

    @Test
    public void writesAnErrorRecordOnEveryNthErrorAndANormalOneOnRecovery() {
        // A URL unique to each run keeps records from earlier runs out of the prefix query.
        String url = "http://127.0.0.1/svc-" + System.nanoTime();
        String prefix = "1_testapp_" + url;
        ServiceStateManager manager = new ServiceStateManager(2);
        manager.incServiceExceptionCount(url, new IllegalStateException("down"));
        // After one exception, which is below the threshold, no record exists yet for this
        // server's key.
        assertFalse(MonitorHandler.exist(prefix + "_" + TestEnv.SERVER_ID));
        manager.incServiceExceptionCount(url, new IllegalStateException("down"));
        List<MonitorInfo> records = MonitorHandler.queryList(prefix);
        assertEquals(1, records.size());
        assertEquals(MonitorInfo.ERROR_STATUS, records.get(0).getStatus());
        assertEquals(ConfigReaderManager.getSimpleReader().getServerId(), records.get(0).getServerId());

        manager.clearServiceExceptionCount(url);
        // The same record, found under the same prefix, now carries the normal status.
        assertEquals(MonitorInfo.NORMAL_STATUS, MonitorHandler.queryList(prefix).get(0).getStatus());
    }
}
