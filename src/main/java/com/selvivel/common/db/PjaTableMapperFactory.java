/*
 * Builds PjaTableMapper instances over a PjaPartTableMapStrategy and caches them in a static map,
 * so repeat requests with the same prefix and units share one mapper.
 */
package com.selvivel.common.db;

import com.selvivel.common.config.PjaDefaultConfigInitializer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class PjaTableMapperFactory{
	public static final int DEFAULT_PART_TABLE_UNIT = 1000000;
	
	public static final int DEFAULT_PART_DB_UNIT = 10000000;
	
	/**
	 * 创建分库分表的数据库映射器，相同参数的映射器只创建一次
	 * @param partDbPrefix 分库前缀,如wenda
	 * @param dbPartUnit 一个数据库包含的数据元素数量(如1000w)
	 * @param defaultTablePartUnit 默认一个数据表包含的数据元素数量(如100w)
	 * @return
	 */
	public static  PjaTableMapper createTableMapper(String partDbPrefix, int dbPartUnit,int defaultTablePartUnit){
		// The key is plain concatenation: "wenda" with 10000000 and 1000000 gives
		// "wenda100000001000000".
		String tmKey = partDbPrefix + dbPartUnit + defaultTablePartUnit;
		PjaTableMapper mapper = tableMapperMap.get(tmKey);
		if(mapper == null){
			// The per-table unit settings are fetched from the global config when the mapper is
			// first built for this key.
			PjaPartTableMapStrategy strategy = new PjaPartTableMapStrategy(partDbPrefix, 
					dbPartUnit,PjaDefaultConfigInitializer.getPjaConfig().getTablePartUnitConfig(), defaultTablePartUnit);
			mapper = new PjaTableMapper(new PjaPartTableMapper(strategy));
			tableMapperMap.put(tmKey, mapper);
		}
		return mapper;
	}
	private static Map<String /* PartDbPrefixDbPartUnitTablePartUnit */, PjaTableMapper> tableMapperMap = new ConcurrentHashMap<String, PjaTableMapper>();
	
	
}
