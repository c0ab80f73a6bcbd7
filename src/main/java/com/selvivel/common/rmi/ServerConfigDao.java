/*
 * Reads and writes rows of the RMI_Server table in the pja database through one single-table query
 * executor, one row per registered command server. Each query builds a filter with a single
 * required equality condition. The builder turns row maps back into ServerConfig objects.
 */
package com.selvivel.common.rmi;

import com.selvivel.common.data.MapData;
import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.ResultBuilder;
import com.selvivel.query.db.BasicFilter;
import com.selvivel.query.db.BooleanFilter;
import com.selvivel.query.db.SingleTableDbQueryExecutor;

import java.util.List;

/**
 * 操作RMI数据访问类
 */
public class ServerConfigDao {

	/**
	 * Created once when the class loads and shared by every method.
	 */
	private static PjaDbManager db = PjaDbManager.getDb("pja");

	private final static SingleTableDbQueryExecutor executor = new SingleTableDbQueryExecutor(db, "RMI_Server");

	private final static ResultBuilder<ServerConfig> builder = new ResultBuilder<ServerConfig>() {
		@Override
		public ServerConfig parse(MapData mapData) {
			return new ServerConfig(mapData);
		}
	};

	/**
	 * Counts the rows with this IP; the starter adds the count to its default port.
	 */
	public static long selectCount(String serverIp) throws DbException {
		BooleanFilter filter = new BooleanFilter();
		filter.add(new BasicFilter("ServerIp", BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, serverIp),
				BooleanFilter.Occur.MUST);
		return executor.selectCount(filter);
	}

	public static List<ServerConfig> selectByAppName(String appName) throws DbException {
		BooleanFilter filter = new BooleanFilter();
		filter.add(new BasicFilter("AppName", BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, appName),
				BooleanFilter.Occur.MUST);
		// Offset 0 with Integer.MAX_VALUE as the limit fetches every matching row.
		return executor.selectList(filter, 0, Integer.MAX_VALUE, builder);
	}

	public static boolean insert(ServerConfig serverConfig) throws DbException {
		// True only when at least one row was written. The starter treats false as a port clash
		// and retries with the next port.
		return executor.insert(serverConfig.toMap(), true) > 0;
	}

	public static boolean delete(String serverId) throws DbException {
		BooleanFilter filter = new BooleanFilter();
		filter.add(new BasicFilter("ServerId", BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, serverId),
				BooleanFilter.Occur.MUST);
		// False when no row matched; the starter ignores this result in both of its calls.
		return executor.delete(filter) > 0;
	}
}
