/*
 * Public entry point to the id-to-part mapping: a lazily created singleton wrapping one
 * DynamicIdMapBaseDao, whose methods log any failure and rethrow it as a RuntimeException.
 * Creating it loads all mapping configuration and registers a shutdown hook that writes the local
 * count increases back to the database.
 */
package com.selvivel.common.db.dynamic;

import com.selvivel.common.config.PjaDefaultConfigInitializer;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicIdMapper {

	private static final Logger logger = LoggerFactory.getLogger(DynamicIdMapper.class);

	private static volatile DynamicIdMapper instance;

	private DynamicIdMapBaseDao dynamicIdMapBaseDao;

	public static DynamicIdMapper  getInstance() {
		// Double-checked locking on a volatile field; if the constructor throws, the error is
		// logged, null is returned, and the next call tries again.
		if (instance == null) {
			synchronized (DynamicIdMapper.class) {
				if (instance == null) {
					try {
						instance = new DynamicIdMapper();
					} catch (Exception e) {
						logger.error("DynamicIdMapper初始化失败, " + e.getMessage(), e);
					}
				}
			}
		}
		return instance;
	}

	private DynamicIdMapper() throws Exception {

		this.dynamicIdMapBaseDao = new DynamicIdMapBaseDao();

		//给PjaDefaultConfigInitializer加一个关机钩子，执行回调函数，把IDCount的值更新到数据库.
		PjaDefaultConfigInitializer.addShutdownHook(new Runnable() {
			@Override
			public void run() {
				try {
					DynamicIdMapper.this.writeDynamicIdIncreaseToDb();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 通过Id获得分表的Index，没有映射时按IDCount最少的分表新建映射。
	 *
	 * @param id
	 * @param tablePrefix
	 * @return
	 */
	public int mapTableIndex(int id, String tablePrefix) {
		try {
			return dynamicIdMapBaseDao.mapTableIndex(id, tablePrefix);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 把本地IDCount的增量回写到数据库。
	 */
	public void writeDynamicIdIncreaseToDb() {
		try {
			dynamicIdMapBaseDao.writeIncreaseBackToDb();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 通过idlist获得tableIndex list，先查询缓存，再查db。
	 * @param idList
	 * @param tablePrefix
	 * @return
	 */
	public Map<Integer, Integer> mapTableIndexs(List<Integer> idList, String tablePrefix) {
		try {
			return dynamicIdMapBaseDao.mapTableIndexs(idList, tablePrefix);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

}
