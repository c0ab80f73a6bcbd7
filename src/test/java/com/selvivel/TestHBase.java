package com.selvivel;

import org.apache.hadoop.hbase.HBaseTestingUtility;

/**
 * One in-process HBase (with ZooKeeper on the port test-config.xml names, and HDFS) per test JVM,
 * for every test whose code reaches MonitorHandler.
 */
public final class TestHBase {

    private static HBaseTestingUtility util;

    public static synchronized HBaseTestingUtility start() throws Exception {
        TestEnv.init();
        if (util == null) {
            HBaseTestingUtility starting = new HBaseTestingUtility();
            // This must match the ZooKeeper port in test-config.xml so the code under test finds
            // the cluster.
            starting.getConfiguration().setInt("test.hbase.zookeeper.property.clientPort", 21818);
            // no master web UI: its fixed port 60010 lies in the ephemeral range, where the tests' own connections may hold it
            starting.getConfiguration().setInt("hbase.master.info.port", -1);
            starting.startMiniCluster();
            // Assigned only after startMiniCluster succeeds, so a failed start is retried.
            util = starting;
        }
        return util;
    }

    private TestHBase() {
    }
}
