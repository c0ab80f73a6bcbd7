package com.selvivel.common.config;

import com.selvivel.common.db.DbInfo;

import java.util.Map;

/**
 *
 * <pre>
 * <strong>配置加载类接口</strong>
 * 
 * 调用顺序如下：
 * 1. 调用 PjaConfig中 ConfReaderFactory.createConfigReader(properties) 实例化 ConfigReader
 * 2. 调用 ConfigReader.setConfigElement
 * 3. 调用 ConfigReader.loadDbConfig() 加载DB配置
 * 4. 调用 ConfigReader.loadMcConfig() 加载memcached配置
 * 5. 调用 ConfigReader.loadTtConfig() 加载tokyotyrant配置
 *
 * 备注：
 * 	保留以Propertites为实例的配置加载实体类（PropConfigReader）。上述第二步需传入Properties实例，之后的操作均为操作该实例，不必再次传参
 * </pre>
 *
 */
public interface ConfigReader
{
	/**
	 * Receives the raw configuration source; the loaders read only this stored element. The
	 * properties reader casts it to Properties, the XML reader to a DOM Element. It must be called
	 * before any load method.
	 */
	void setConfigElement(Object configElement);
	
	/**
	 * 加载数据库配置
	 * @return
	 */
	Map<String, DbInfo> loadDbConfig();
	
	/**
	 * 加载memcached配置
	 * @return
	 */
	Map<String, String> loadMcConfig();
	
	/**
	 * 加载tokyotyrant配置
	 * @return
	 */
	Map<String, String> loadTtConfig();
	
	
	/**
	 * Returns a map of redis node name to its server string. Both readers return an empty map when
	 * no redis section is configured.
	 */
	Map<String, String> loadRedisConfig();
	
	
	/**
	 * 加载其他配置
	 * @return
	 */
	@Deprecated
	Map<String, String> loadOtherConfig();
	
	/**
	 * 加载分表大小配置
	 * @return
	 */
	@Deprecated
	Map<String, Integer> loadTablePartUnit();
	
	/**
	 * 加载uc配置
	 * @return
	 */
	@Deprecated
	String loadUcConfig();
}
