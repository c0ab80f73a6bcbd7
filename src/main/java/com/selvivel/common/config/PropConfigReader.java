/*
 * Reads connection settings from a flat Properties object passed to setConfigElement, which must
 * be called before any load method. Each list key holds comma-separated names, and each name's
 * value sits under a suffixed key: name "a" in mc_list reads "a_mc", in tt_list "a_tt", in
 * redis_list "a_redis". Database entries cover the names in name_db_list plus generated
 * part0..partN names, and all share one pool setup read from the c3p0_* keys. Values are trimmed,
 * and a missing key yields null.
 */
package com.selvivel.common.config;

import com.selvivel.common.db.DbConnectionInfo;
import com.selvivel.common.db.DbInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * Properties类型的配置加载类，已弃用
 *
 */
@Deprecated
class PropConfigReader implements ConfigReader
{
	
	private Properties configProperties;
	
	@Override
	public Map<String, DbInfo> loadDbConfig()
	{
		// Each c3p0 integer key is required, since Integer.parseInt(null) throws
		// NumberFormatException. A missing testConnectionOnCheckin reads as false.
		String  driver                   =  getPropValue("c3p0_driver");
		int     poolMin                   =  getIntPropValue("c3p0_poolMin");
		int     checkoutTimeout          =  getIntPropValue("c3p0_checkoutTimeout");
		int     maxIdleTime              =  getIntPropValue("c3p0_maxIdleTime");
		int     idleConnectionTestPeriod =  getIntPropValue("c3p0_idleConnectionTestPeriod");
		String  preferredTestQuery 	     =  getPropValue("c3p0_preferredTestQuery");
		boolean testConnectionOnCheckin  =  Boolean.parseBoolean(getPropValue("c3p0_testConnectionOnCheckin"));

		// 除了动态分库，以下则为（静态）可用的数据库名称列表
		String  nameDbList  =  getPropValue("name_db_list");
		// name_db_list is required; when it is absent, getPropValue returns null and split throws
		// NullPointerException. The same holds for mc_list.
		String[] dbNameList = nameDbList.split(",");
		
		return buildDbInfo(
				dbNameList,
				driver,
				poolMin,
				checkoutTimeout,
				maxIdleTime,
				idleConnectionTestPeriod,
				preferredTestQuery,
				testConnectionOnCheckin
				);
	}

	@Override
	public Map<String, String> loadMcConfig()
	{
		HashMap<String, String> mcs = new HashMap<String, String>();
		
		String mcList = getPropValue("mc_list");
		String[] mcNameList = mcList.split(",");
		for(String mcName : mcNameList)
		{
			mcs.put(mcName.trim(), getPropValue(mcName.trim() + "_mc"));
		}
		
		return mcs;
	}

	@Override
	public Map<String, String> loadTtConfig()
	{
		HashMap<String, String> tts = new HashMap<String, String>();
		
		String ttList = getPropValue("tt_list");
		
		// tt_list is optional: without it the map is empty, and the same holds for redis_list.
		if(ttList != null)
		{
			String[] ttNameList = ttList.split(",");
			for(String ttName : ttNameList)
			{
				tts.put(ttName.trim(), getPropValue(ttName.trim() + "_tt"));
			}
		}
		
		return tts;
	}

	@Override
	public void setConfigElement(Object configElement)
	{
		configProperties = (Properties) configElement;
	}

	// 除静态库名外，按 part_count 追加 part0..partN 分库
	private Map<String, DbInfo> buildDbInfo(String[] names,
			String driver,
			int poolMin,
			int checkoutTimeout,
			int maxIdleTime,
			int idleConnectionTestPeriod,
			String preferredTestQuery,
			boolean testConnectionOnCheckin)
	{
		Map<String, DbInfo> dbs = new HashMap<String, DbInfo>();
		// part_db_count, part_db_poolMax and part_db_startRound are required. A count of 3 appends
		// part0, part1 and part2 after the static names; 0 appends none.
		int part_count = Integer.parseInt(getPropValue("part_db_count")); // part表纵向切割分表的单元格数
		int part_poolMax = Integer.parseInt(getPropValue("part_db_poolMax"));// part表纵向切割分表的连接池最大连接数
		int part_startRound = Integer.parseInt(getPropValue("part_db_startRound"));
		
		ArrayList<String> allDbNames = new ArrayList<String>();
		for(String name : names)
		{
			allDbNames.add(name.trim());
		}
		
		for(int i = 0; i < part_count; i++)
		{
			allDbNames.add("part"+i);
		}
		
		for(String name : allDbNames)
		{
			// Any name starting with "part", including a static one, takes the part pool size and
			// the part start round.
			boolean isPartDb = name.startsWith("part");
			
			// name_db_nodes holds slash-separated keys, and each key names a property that holds
			// one connection string. For example, "main_db_nodes=m1/m2" yields two connections
			// read from m1 and m2.
			String[] connStrKeyArray = getPropValue(name + "_db_nodes").split("/");
			
			int poolMax = isPartDb ? part_poolMax : Integer.parseInt(getPropValue(name + "_db_poolMax"));
			String startRoundStr = getPropValue(name + "_db_startRound");
			// A per-name _db_startRound wins. Otherwise part databases use part_db_startRound and
			// static ones use 0.
			int startRound = StringUtils.isNotEmpty(startRoundStr) ? Integer.parseInt(startRoundStr) : (isPartDb ? part_startRound : 0);
			
			ArrayList<DbConnectionInfo> connList = new ArrayList<DbConnectionInfo>();
			for(String connStrKey : connStrKeyArray)
			{
				DbConnectionInfo connInfo = new DbConnectionInfo();
				connInfo.connectionString         = getPropValue(connStrKey);
				connInfo.driver                   = driver;
				connInfo.poolMin                   = poolMin;
				connInfo.poolMax                   = poolMax;
				connInfo.checkoutTimeout          = checkoutTimeout;
				connInfo.idleConnectionTestPeriod = idleConnectionTestPeriod; 
				connInfo.maxIdleTime              = maxIdleTime;
				connInfo.preferredTestQuery       = preferredTestQuery;
				connInfo.testConnectionOnCheckin  = testConnectionOnCheckin;
				
				connList.add(connInfo);
			}
			
			// A repeated name replaces the earlier entry in the map.
			dbs.put(name, new DbInfo(startRound, connList));
		}
		
		return dbs;
	}
	
	private int getIntPropValue(String key)
	{
		return Integer.parseInt(getPropValue(key));
	}
	
	private String getPropValue(String key)
	{
		return getPropValue(key, true);
	}
	
	private String getPropValue(String key, boolean trim)
	{
		// containsKey sees only entries stored directly in this Properties object, so a key
		// present only in its defaults returns null here.
		if(configProperties.containsKey(key))
		{
			String val = configProperties.getProperty(key);
			return trim ? val.trim() : val;
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public Map<String, String> loadOtherConfig()
	{
		throw new UnsupportedOperationException("Deprecated ConfigReader");
	}

	@Override
	public Map<String, Integer> loadTablePartUnit()
	{
		// Always an empty map, so no table part units come from this reader.
		return new HashMap<String, Integer>();
	}

	@Override
	public Map<String, String> loadRedisConfig()
	{
		HashMap<String, String> redises = new HashMap<String, String>();
		
		String redisList = getPropValue("redis_list");
		
		if(redisList != null)
		{
			String[] redisNameList = redisList.split(",");
			for(String redisName : redisNameList)
			{
				redises.put(redisName.trim(), getPropValue(redisName.trim() + "_redis"));
			}
		}
		
		return redises;
	}

	@Override
	public String loadUcConfig()
	{
		throw new UnsupportedOperationException();
	}

}
