/*
 * Checks that HdfsConfigReader builds a Hadoop Configuration from the simple config, with the file
 * system taken from the HDFS of the HBase mini cluster. It also checks that the lib helpers add
 * the HBase and database jars under /pja/classpath/pja-lib to the job classpath.
 */
package com.selvivel.config.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestHBase;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.junit.Test;

public class HdfsConfigReaderTest {

    @Test
    public void fillsHadoopSettingsFromTheConfigAndPutsLibJarsOnTheJobClasspath() throws Exception {
        HBaseTestingUtility util = TestHBase.start();
        FileSystem dfs = util.getDFSCluster().getFileSystem();
        ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
        // Pointing fs.default.name at the mini cluster's HDFS means getConf must copy this value
        // and not a fixed one.
        reader.setValue("fs.default.name", dfs.getUri().toString());
        reader.setValue("DbLibs", "db.jar");
        for (String jar : new String[] { "zookeeper.jar", "protobuf.jar", "hbase.jar", "db.jar" }) {
            // Empty files are enough here; creating them before the lib helpers run means each jar
            // path exists on HDFS.
            dfs.create(new Path("/pja/classpath/pja-lib/" + jar)).close();
        }

        Configuration conf = HdfsConfigReader.getConf();
        assertEquals(dfs.getUri().toString(), conf.get("fs.default.name"));
        // The quorum and client port are expected to come from the test config.
        assertEquals("127.0.0.1", conf.get("hbase.zookeeper.quorum"));
        assertEquals("21818", conf.get("hbase.zookeeper.property.clientPort"));

        HdfsConfigReader.addHbaseLibToConf(conf);
        HdfsConfigReader.addDbLibToConf(conf);
        // Both helpers add to the same classpath key, so every jar path must appear in this one
        // value.
        String classpath = conf.get("mapreduce.job.classpath.files");
        for (String jar : new String[] { "zookeeper.jar", "protobuf.jar", "hbase.jar", "db.jar" }) {
            assertTrue(classpath, classpath.contains("/pja/classpath/pja-lib/" + jar));
        }
    }
}
