/*
 * Maps a positive numeric key to a table index supplied by DynamicIdMapper, then derives the
 * database index from that table index. The database index is the table index divided by the
 * number of tables per database. getAllPartTable walks every table index up to the prefix's table
 * count and applies that same division. Results carry both postfixes as decimal strings.
 */
package com.selvivel.common.db.mapper;

import com.selvivel.common.db.dynamic.DynamicIdMapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 通用型拆表拆库
 * 
 *
 */
class DynamicKeyTableMapper implements KeyTableMapperStrategy {
	@Override
	public KeyTableMapperResult mapKey(String key, String tablePrefix) {
		// Null, empty or non-digit keys are rejected here; digit strings too large for int fail in
		// parseInt.
		if (!NumberUtils.isDigits(key)) {
			throw new IllegalArgumentException(String.format("key[%s] can't cast to Integer!", key));
		}

		int id = Integer.parseInt(key);
		if (id <= 0) {
			throw new IllegalArgumentException(String.format("id[%s] should >=0!", id));
		}

		int tableIndex = DynamicIdMapper.getInstance().mapTableIndex(id, tablePrefix);
		// With the default units there are 10 tables per database, so table 23 lands in database
		// 2.
		int partDbIndex = tableIndex / SimpleTablePartition.getInstance().getTableCountPerPartDb(tablePrefix);

		return createMapperResult(tablePrefix, partDbIndex, tableIndex);
	}

	@Override
	public List<KeyTableMapperResult> getAllPartTable(String partDbPrefix, String tablePrefix) {
		List<KeyTableMapperResult> results = new ArrayList<KeyTableMapperResult>();

		int tableCount = SimpleTablePartition.getInstance().getTableCount(partDbPrefix, tablePrefix);
		for (int tableIndex = 0; tableIndex < tableCount; tableIndex++) {
			// The same division as in mapKey, so listed tables lie in the databases mapKey picks.
			int partDbIndex = tableIndex / SimpleTablePartition.getInstance().getTableCountPerPartDb(tablePrefix);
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
