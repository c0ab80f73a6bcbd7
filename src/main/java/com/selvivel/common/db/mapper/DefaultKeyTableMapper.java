/*
 * Maps a positive numeric key to a database postfix and a table postfix by integer division
 * against per-prefix split units from SimpleTablePartition, and lists every partition table of a
 * prefix. Both public methods build their results through createMapperResult, which writes each
 * index as a decimal string.
 */
package com.selvivel.common.db.mapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 通用型拆表拆库
 * 
 *
 */
class DefaultKeyTableMapper implements KeyTableMapperStrategy {
	@Override
	public KeyTableMapperResult mapKey(String key, String tablePrefix) {
		// isDigits is false for null, empty, signed or decimal keys, so these get
		// IllegalArgumentException; an all-digit key beyond int range still fails in parseInt with
		// NumberFormatException.
		if (!NumberUtils.isDigits(key)) {
			throw new IllegalArgumentException(String.format("key[%s] can't cast to Integer!", key));
		}

		int id = Integer.parseInt(key);
		if (id <= 0) {
			throw new IllegalArgumentException(String.format("id[%s] should >=0!", id));
		}

		// With the default units (table 1,000,000, database 10,000,000), id 2,500,000 gives
		// database 0 and table 2.
		int partDbIndex = id / SimpleTablePartition.getInstance().getDbPartUnit(tablePrefix);
		int tableIndex = id / SimpleTablePartition.getInstance().getTablePartUnit(tablePrefix);

		return createMapperResult(tablePrefix, partDbIndex, tableIndex);
	}

	@Override
	public List<KeyTableMapperResult> getAllPartTable(String partDbPrefix, String tablePrefix) {
		List<KeyTableMapperResult> results = new ArrayList<KeyTableMapperResult>();

		int tableCount = SimpleTablePartition.getInstance().getTableCount(partDbPrefix, tablePrefix);
		for (int tableIndex = 0; tableIndex < tableCount; tableIndex++) {
			// The database index comes from tableIndex * tableUnit / dbUnit; with the defaults,
			// table 12 gives 12,000,000 / 10,000,000 = 1.
			int partDbIndex = SimpleTablePartition.getInstance().mapPartDbIndex(tablePrefix, tableIndex);
			results.add(createMapperResult(tablePrefix, partDbIndex, tableIndex));
		}

		return results;
	}

	private KeyTableMapperResult createMapperResult(String tablePrefix, int partDbIndex, int tableIndex) {
		KeyTableMapperResult mapperResult = new KeyTableMapperResult(tablePrefix);
		mapperResult.setDbPostfix(String.valueOf(partDbIndex));
		mapperResult.setTablePostfix(String.valueOf(tableIndex));
		return mapperResult;
	}
}
