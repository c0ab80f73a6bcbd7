/*
 * Spreads string keys over a fixed set of 100 tables by hashing the lowercased key. It never sets
 * a database postfix, so every result keeps the empty one. partDbPrefix is ignored when listing
 * tables.
 */
package com.selvivel.common.db.mapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 标准拆表策略
 * 
 *
 */
class HashKeyTableMapper implements KeyTableMapperStrategy {
	private static final int USER_NAME_TABLE_COUNT = 100;

	@Override
	public KeyTableMapperResult mapKey(String key, String tablePrefix) {
		// Taking the remainder first keeps it within -99..99, so abs always yields 0..99;
		// lowercasing sends keys that differ only in case to the same table. A null key throws
		// NullPointerException.
		int tableIndex = Math.abs(key.toLowerCase().hashCode() % USER_NAME_TABLE_COUNT);
		return createMapperResult(tablePrefix, tableIndex);
	}

	@Override
	public List<KeyTableMapperResult> getAllPartTable(String partDbPrefix, String tablePrefix) {
		List<KeyTableMapperResult> results = new ArrayList<KeyTableMapperResult>();

		// Always yields exactly 100 results, numbered 0 to 99.
		for (int tableIndex = 0; tableIndex < USER_NAME_TABLE_COUNT; tableIndex++) {
			results.add(createMapperResult(tablePrefix, tableIndex));
		}

		return results;
	}

	private KeyTableMapperResult createMapperResult(String tablePrefix, int tableIndex) {
		KeyTableMapperResult mapperResult = new KeyTableMapperResult(tablePrefix);
		mapperResult.setTablePostfix(String.valueOf(tableIndex));
		return mapperResult;
	}
}
