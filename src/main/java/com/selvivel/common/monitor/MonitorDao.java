/*
 * Stores MonitorInfo records in one HBase table keyed by MonitorInfo.getKey(). Fixed fields are
 * columns in the normal family, and each detail entry is a column in the detail family. The single
 * instance creates the table if needed, then serves insert, bulk delete, prefix scan and
 * single-row lookup through a table pool, returning each borrowed table in finally. build reverses
 * genPutData, turning a row back into a MonitorInfo.
 */
package com.selvivel.common.monitor;

import com.selvivel.config.reader.HdfsConfigReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.HTablePool;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.PrefixFilter;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监控hbase存储服务类.
 */
class MonitorDao {

	private static Logger logger = LoggerFactory.getLogger(MonitorDao.class);

	/**
	 * Pool keeping at most one idle table handle per table name; closed by the shutdown hook.
	 */
	private HTablePool pool;

	/**
	 * ReportCount and Type are parsed with Integer.valueOf, so a row missing either column or
	 * holding non-numeric text makes this throw NumberFormatException. Every column of the detail
	 * family becomes one detail entry, column name to value.
	 */
	public MonitorInfo build(Result result) {
		MonitorInfo monitorInfo = new MonitorInfo();
		monitorInfo.setAppName(getNormalString(result, MonitorInfo.AppName));
		monitorInfo.setReportCount(Integer.valueOf(getNormalString(result, MonitorInfo.ReportCount)));
		monitorInfo.setStatus(getNormalString(result, MonitorInfo.Status));
		monitorInfo.setServerId(getNormalString(result, MonitorInfo.ServerId));
		monitorInfo.setType(Integer.valueOf(getNormalString(result, MonitorInfo.Type)));
		monitorInfo.setTarget(getNormalString(result, MonitorInfo.Target));
		monitorInfo.setReportTime(getNormalString(result, MonitorInfo.ReportTime));
		
		Map<byte[], byte[]> detailResult = result.getFamilyMap(Bytes.toBytes(MonitorInfo.DetailInfoFamily));
		for(byte [] keyByte : detailResult.keySet()) {
			String key = Bytes.toString(keyByte);
			String value = Bytes.toString(detailResult.get(keyByte));
			monitorInfo.addDetails(key, value);
		}
		
		return monitorInfo;
	}
	
	private static String getString(Result result, String field, String family) {
		// Bytes are decoded as UTF-8; a missing column gives null.
		return Bytes.toString(result.getValue(Bytes.toBytes(family), Bytes.toBytes(field)));
	}

	private static String getNormalString(Result result, String field) {
		return getString(result, field, MonitorInfo.NormalInfoFamily);
	}

	/**
	 * volatile lets the double-checked getInstance see a fully built instance.
	 */
	private static volatile MonitorDao instance = null;

	/**
	 * Double-checked lazy init.
	 */
	public static MonitorDao getInstance() {
		if (instance == null) {
			synchronized (MonitorDao.class) {
				if (instance == null) {
					instance = new MonitorDao();
				}
			}
		}
		return instance;
	}

	/**
	 * Creates the table with both families when it is absent. An IOException here is only logged
	 * and the pool is created anyway, so later calls fail when they use the table.
	 */
	private MonitorDao() {
		Configuration config = HdfsConfigReader.getConf();
		try (HBaseAdmin admin = new HBaseAdmin(config)) {
			if (!admin.tableExists(MonitorInfo.TableName)) {
				HTableDescriptor webDes = new HTableDescriptor(MonitorInfo.TableName);
				webDes.addFamily(new HColumnDescriptor(Bytes.toBytes(MonitorInfo.NormalInfoFamily)));
				webDes.addFamily(new HColumnDescriptor(Bytes.toBytes(MonitorInfo.DetailInfoFamily)));
				admin.createTable(webDes);
			}
		} catch (IOException e) {
			logger.error("", e);
		}

		pool = new HTablePool(config, 1);
		
		// Closes the pool when the JVM shuts down.
		Runtime.getRuntime().addShutdownHook(new Thread(){
			@Override
			public void run() {
				if(pool != null) {
					try {
						pool.close();
					} catch (IOException e) {
						logger.error("", e);
					}
				}
			}
		});
	}

	/**
	 * All fields are added before a table is borrowed, so a null field throws
	 * IllegalArgumentException and nothing is written.
	 */
	public void insert(MonitorInfo info)
			throws IOException {
		String rowKey = info.getKey();
		Put put = new Put(Bytes.toBytes(rowKey));
		genPutData(put, info);
		HTableInterface tb = pool.getTable(MonitorInfo.TableName);
		try {
			tb.put(put);
		} finally {
			release(tb, null);
		}
	}
	/**
	 * All keys are removed in one batch delete call.
	 */
	public void deleteByKeys(List<String> rowkeys) throws IOException {
		HTableInterface tb = pool.getTable(MonitorInfo.TableName);
		try {
			List<Delete> deletes = new ArrayList<Delete>();
			for(String rowkey : rowkeys) {
				deletes.add(new Delete(Bytes.toBytes(rowkey)));
			}
			tb.delete(deletes);
		} finally {
			release(tb, null);
		}
	}
	
	/**
	 * Scans the whole table, keeping rows whose key begins with queryPrefix. All results are
	 * loaded into memory before the scanner is closed.
	 */
	public List<MonitorInfo> selectList(
			String queryPrefix) throws Exception {
		List<Scan> scans = new ArrayList<Scan>();
		Scan scan = new Scan();
		// Matches every row whose key starts with the prefix, in UTF-8 bytes like the row keys.
		PrefixFilter filter = new PrefixFilter(Bytes.toBytes(queryPrefix));
		scan.setFilter(filter);

		scans.add(scan);
		HTableInterface tb = pool.getTable(MonitorInfo.TableName);
		ResultScanner rs = null;
		try {
			rs = tb.getScanner(scan);
			List<MonitorInfo> monitorInfoList = new ArrayList<MonitorInfo>();
			if (rs != null) {
				for (Result result : rs) {
					monitorInfoList.add(build(result));
				}
			}
			return monitorInfoList;
		} finally {
			release(tb, rs);
		}
	}

	/**
	 * Close errors are ignored, so a failing close cannot replace the result or the exception
	 * already in flight. Setting the parameters to null has no effect outside this method.
	 */
	private void release(HTableInterface tb, ResultScanner rs) {
		try {
			if (tb != null) {
				tb.close();
				tb = null;
			}
		} catch (Throwable ex) {
		}
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (Throwable ex) {
		}
	}
	public MonitorInfo selectByKey(String key) throws Exception {
		HTableInterface tb = pool.getTable(MonitorInfo.TableName);
		try {
			Result rs = tb.get(new Get(Bytes.toBytes(key)));
			// A missing row gives null rather than an empty MonitorInfo.
			if(rs == null || rs.isEmpty()) {
				return null;
			}
			return build(rs);
		} finally {
			release(tb, null);
		}
	}
	/**
	 * Type and ReportCount go through String.valueOf and are never null; the other five fields and
	 * every detail value must be non-null.
	 */
	private void genPutData(Put put, MonitorInfo info) {
		genPutData(put, MonitorInfo.Target, info.getTarget());
		genPutData(put, MonitorInfo.ServerId, info.getServerId());
		genPutData(put, MonitorInfo.AppName, info.getAppName());
		genPutData(put, MonitorInfo.Status, info.getStatus());
		genPutData(put, MonitorInfo.Type, String.valueOf(info.getType()));
		genPutData(put, MonitorInfo.ReportTime, info.getReportTime());
		genPutData(put, MonitorInfo.ReportCount, String.valueOf(info.getReportCount()));
		genDetailPutData(put, info.getDetails());
	}
	
	private void genDetailPutData(Put put, Map<String, String> details) {
		for(String key : details.keySet()) {
			genPutData(put, key, details.get(key), MonitorInfo.DetailInfoFamily);
		}
	}
	private void genPutData(Put put, String qualifier, String value) {
		genPutData(put, qualifier, value, MonitorInfo.NormalInfoFamily);
	}
	private void genPutData(Put put, String qualifier, String value, String family) {
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}
		put.add(Bytes.toBytes(family), Bytes.toBytes(qualifier),
				Bytes.toBytes(value));
	}

}
