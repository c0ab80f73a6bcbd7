/*
 * Locates the database and table for a partitioned data set by passing each call straight to the
 * wrapped PjaPartTableMapper, with no logic of its own. The four shared instances come from
 * PjaTableMapperFactory. That factory caches by prefix and units, so any other caller using
 * identical arguments gets the same object.
 */
package com.selvivel.common.db;

@Deprecated
public class PjaTableMapper {
	/**
	 * These initializers read the two unit constants declared below. That works because they are
	 * compile-time int constants, inlined rather than read from a not-yet-initialized field.
	 */
	public static final PjaTableMapper WENDA = PjaTableMapperFactory.createTableMapper("wenda", PjaTableMapper.DB_PARTITION_UNIT,PjaTableMapper.DEFAULT_TABLE_PARTITION_UNIT);
	public static final PjaTableMapper TTQ = PjaTableMapperFactory.createTableMapper("ttq", PjaTableMapper.DB_PARTITION_UNIT,PjaTableMapper.DEFAULT_TABLE_PARTITION_UNIT);
	public static final  PjaTableMapper MAIN = PjaTableMapperFactory.createTableMapper("pja", PjaTableMapper.DB_PARTITION_UNIT,PjaTableMapper.DEFAULT_TABLE_PARTITION_UNIT);
	public static final  PjaTableMapper SNSGAME = PjaTableMapperFactory.createTableMapper("snsgame", PjaTableMapper.DB_PARTITION_UNIT,PjaTableMapper.DEFAULT_TABLE_PARTITION_UNIT);
	
	/**
	 * With these values one database-sized range spans ten table-sized ranges (10000000 /
	 * 1000000).
	 */
	public static final int DEFAULT_TABLE_PARTITION_UNIT = 1000000;
	public static final int DB_PARTITION_UNIT = 10000000;
	
	private final PjaPartTableMapper partTableMapper;

	public PjaTableMapper(PjaPartTableMapper partTableMapper) {
		this.partTableMapper = partTableMapper;
	}

	/**
	 * 定位数据库连接和表
	 */
	public PjaTableMapOutput map(String table,String sql, int id) {
        return this.partTableMapper.map(table,sql, id);
	}
	
	public PjaTableMapOutput map(int id,String sql, String ...tables){
		return this.partTableMapper.map(id, sql, tables);
	}
	
	public String mapTable(String table, int id){
		return this.partTableMapper.mapTable(table, id);
	}
	
	public String mapSql(String table,String sql, int id){
		return this.partTableMapper.mapSql(table,sql, id);
	}
	
	public int getTableCount(String tablePrefix){
		return this.partTableMapper.getTableCount(tablePrefix);
	}
	
	public PjaTableMapOutput mapWithTableIndex(String table,int tableIndex, String sql) {
        return this.partTableMapper.mapWithTableIndex(table, tableIndex, sql);
	}
	
}
