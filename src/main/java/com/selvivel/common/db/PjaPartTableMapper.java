/*
 * Formats SQL templates with table indexes from one strategy and pairs the SQL with the database
 * found for the same id, returning a PjaTableMapOutput ready to execute.
 */
package com.selvivel.common.db;

/**
 * 根据策略定位id所在的库和表；SQL中的%s替换为表序号
 */
@Deprecated
public class PjaPartTableMapper {
	private final PjaPartTableMapStrategy strategy;

	public PjaPartTableMapper(PjaPartTableMapStrategy strategy) {
		this.strategy = strategy;
	}

	public PjaTableMapOutput map(String table, String sql, int id) {
		return new PjaTableMapOutput(mapSql(table, sql, id), strategy.mapDb(id, table));
	}

	/**
	 * SQL中的每个%s依次替换为对应表的序号，库按第一个表定位
	 */
	public PjaTableMapOutput map(int id, String sql, String... tables) {
		Object[] indexes = new Object[tables.length];
		for (int i = 0; i < tables.length; i++) {
			indexes[i] = strategy.mapTableIndex(id, tables[i]);
		}
		// With tables a and b, a template with two %s receives each table's own index; an empty
		// tables array throws at tables[0].
		return new PjaTableMapOutput(String.format(sql, indexes), strategy.mapDb(id, tables[0]));
	}

	public String mapTable(String table, int id) {
		return strategy.mapTable(id, table);
	}

	public String mapSql(String table, String sql, int id) {
		return String.format(sql, strategy.mapTableIndex(id, table));
	}

	public int getTableCount(String tablePrefix) {
		return strategy.getTableCount(tablePrefix);
	}

	public PjaTableMapOutput mapWithTableIndex(String table, int tableIndex, String sql) {
		// The index is given directly instead of being derived from an id.
		return new PjaTableMapOutput(String.format(sql, tableIndex), strategy.mapDbByTableIndex(tableIndex, table));
	}
}
