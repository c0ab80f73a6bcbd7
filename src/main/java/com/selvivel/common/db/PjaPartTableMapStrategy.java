/*
 * Maps an integer id to a partitioned database and table by integer division: with dbPartUnit 1000
 * and a table unit of 100, id 2345 goes to database prefix2 and table index 23.
 */
package com.selvivel.common.db;

import java.util.Map;

/**
 * 按id区间分库分表：库序号为 id / dbPartUnit，表序号为 id / 表的分表单元（未配置时用默认值）
 */
@Deprecated
public class PjaPartTableMapStrategy implements PjaTableMapStrategy {
	private final String partDbPrefix;
	private final int dbPartUnit;
	private final Map<String, Integer> tablePartUnitConfig;
	private final int defaultTablePartUnit;

	public PjaPartTableMapStrategy(String partDbPrefix, int dbPartUnit, Map<String, Integer> tablePartUnitConfig, int defaultTablePartUnit) {
		this.partDbPrefix = partDbPrefix;
		this.dbPartUnit = dbPartUnit;
		this.tablePartUnitConfig = tablePartUnitConfig;
		this.defaultTablePartUnit = defaultTablePartUnit;
	}

	@Override
	public PjaDbManager mapDb(int id, String tablePrefix) {
		return PjaDbManager.getDb(partDbPrefix + id / dbPartUnit);
	}

	@Override
	public String mapTable(int id, String tablePrefix) {
		return tablePrefix + mapTableIndex(id, tablePrefix);
	}

	public int mapTableIndex(int id, String tablePrefix) {
		return id / getTablePartUnit(tablePrefix);
	}

	public PjaDbManager mapDbByTableIndex(int tableIndex, String tablePrefix) {
		// The product is computed in long; table index 23 with unit 100 gives 2300, the first id
		// of that table, whose database mapDb then returns.
		return mapDb((int) ((long) tableIndex * getTablePartUnit(tablePrefix)), tablePrefix);
	}

	/**
	 * 所有分库中该表的分表总数
	 */
	public int getTableCount(String tablePrefix) {
		// Tables per database times the number of consecutive registered databases: dbPartUnit
		// 1000 over unit 100, with three databases, gives 30.
		return PjaDbManager.getPartDbCount(partDbPrefix) * (dbPartUnit / getTablePartUnit(tablePrefix));
	}

	private int getTablePartUnit(String tablePrefix) {
		Integer unit = tablePartUnitConfig == null ? null : tablePartUnitConfig.get(tablePrefix);
		return unit == null ? defaultTablePartUnit : unit;
	}
}
