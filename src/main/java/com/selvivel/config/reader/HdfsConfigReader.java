/*
 * Builds a Hadoop Configuration from the default resources plus hbase-site.xml. Where those files
 * leave the file system local or the ZooKeeper quorum or port blank, it fills them in from the
 * simple config reader. The add*LibToConf methods read a comma-separated jar list from the same
 * reader and put each jar, found under a configured HDFS directory, on the job classpath through
 * DistributedCache. Jar paths are built from the passed conf's fs.default.name, so that conf
 * should already carry the cluster address, as getConf gives it.
 */
package com.selvivel.config.reader;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.filecache.DistributedCache;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * 根据hadoop/hbase默认配置生成Configuration，如果其中没有fs.default.name或zookeeper相关参数，
 * 则根据本地config的配置设置
 * 
 * 
 */
public class HdfsConfigReader {

	static {
		// Registered in the static initializer, so every Configuration created afterwards,
		// including the one in getConf, also loads hbase-site.xml.
		Configuration.addDefaultResource("hbase-site.xml");
	}

	private static final String FS_DEFAULT_NAME = "fs.default.name";

	private static final String HB_ZK_QUORUM = "hbase.zookeeper.quorum";

	private static final String HB_ZK_QUORUM_PORT = "hbase.zookeeper.property.clientPort";

	/**
	 * 将hdfs的相关属性读取到Configuration中
	 * 
	 * @return .
	 */
	public static Configuration getConf() {
		Configuration conf = new Configuration();
		String fsname = conf.get(FS_DEFAULT_NAME);
		// A value starting with file: means the Hadoop files point at the local file system, so
		// the name from config replaces it. If config lacks the key too, the value becomes the
		// empty string.
		if (fsname.startsWith("file:")) {
			conf.set(FS_DEFAULT_NAME, getFsNameFromConfig());
		}
		String quorum = conf.get(HB_ZK_QUORUM);
		// Only a blank value is replaced; one already set in the Hadoop files is kept.
		if (quorum == null || quorum.length() == 0) {
			conf.set(HB_ZK_QUORUM, getZkQuorumFromConfig());
		}
		String zkport = conf.get(HB_ZK_QUORUM_PORT);
		if (zkport == null || zkport.length() == 0) {
			conf.set(HB_ZK_QUORUM_PORT, getZkPortFromConfig());
		}
		return conf;
	}

	/**
	 * 获取mrjob要使用到的hbase部分全部jar包，并加入到DistributedCache中
	 * 
	 * @param conf
	 */
	public static void addHbaseLibToConf(Configuration conf) throws IOException {
		ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		String hbaseLibs = reader.getValueStr("MrHbaseLibs",
				"zookeeper.jar,protobuf.jar,hbase.jar");
		// The default list splits into three names: zookeeper.jar, protobuf.jar and hbase.jar. A
		// space after a comma stays part of the next name.
		String[] libs = hbaseLibs.split(",");
		addLibToConf(conf, libs);
	}

	/**
	 * 把给定的lib加到conf配置的classpath里面
	 * 
	 * @param conf
	 * @param libs
	 * @throws IOException
	 *             .
	 */
	public static void addLibToConf(Configuration conf, String[] libs)
			throws IOException {
		ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		String libdir = reader.getValueStr("HdfsLibDir", "/pja/classpath/pja-lib/");
		String fsname = conf.get(FS_DEFAULT_NAME);
		FileSystem fs = FileSystem.get(conf);

		for (String lib : libs) {
			DistributedCache.addFileToClassPath(new Path(fsname + libdir + lib), conf, fs);
		}
	}

	/**
	 * 获取mrjob要使用到的数据库部分全部jar包，并加入到DistributedCache中
	 * 
	 * @param conf
	 * @throws IOException
	 *             .
	 */
	public static void addDbLibToConf(Configuration conf) throws IOException {
		ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		String dblibs = reader.getValueStr("DbLibs",
				"pja_common.jar,c3p0-0.9.1.2.jar,mysql-connector-java-5.0.4-bin.jar,commons-lang3-3.0.jar");
		String[] libs = dblibs.split(",");
		addLibToConf(conf, libs);
	}

	/**
	 * 获得fs.default.name的字符串
	 * 
	 * @return fs.default.name内容
	 */
	private static String getFsNameFromConfig() {
		ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		return reader.getValueStr(FS_DEFAULT_NAME, "");
	}

	/**
	 * 获得hbase.zookeeper.quorum的配置字符串
	 * 
	 * @return hbase.zookeeper.quorum配置
	 */
	private static String getZkQuorumFromConfig() {
		ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		return reader.getValueStr(HB_ZK_QUORUM, "");
	}

	/**
	 * 获取hbase.zookeeper.property.clientPort的字符串
	 * 
	 * @return hbase.zookeeper.property.clientPort的字符串
	 */
	private static String getZkPortFromConfig() {
		ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		return reader.getValueStr(HB_ZK_QUORUM_PORT, "");
	}
}
