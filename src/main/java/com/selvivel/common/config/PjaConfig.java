package com.selvivel.common.config;

import com.selvivel.common.db.DbInfo;
import com.selvivel.config.reader.ConfigReaderManager;

import java.util.Map;
import java.util.Properties;

/**
 * <pre>
 * 类 <strong>PjaConfig</strong> 用于存储整个web项目所有相关的配置信息
 * 其目前已包含信息如下：
 * 	数据库配置  PjaConfig.getDbConfig()
 * 	memcached配置 PjaConfig.getMcConfig()
 * 	tokyoTyrant配置 PjaConfig.getTtConfig()
 * 	redis配置 PjaConfig.getRedisConfig()
 * 	分表大小配置 PjaConfig.getTablePartUnitConfig()
 * </pre>
 *
 */
public class PjaConfig
{
	private  Map<String, DbInfo>     dbs;
	private  Map<String, String>     mcs;
	private  Map<String, String>     tts;
	/**
	 * These maps are filled once in the constructor and handed out as is by the getters.
	 */
	private	 Map<String, String> 	 redises;
	private  Map<String, Integer> 	 tablePartUnitConfig;

	public PjaConfig(Properties properties)
	{
		loadConfigValues(properties);
	}
	
	/**
	 * 加载配置
	 * @param properties
	 */
	private void loadConfigValues(Properties properties)
	{
		ConfigReader reader = ConfReaderFactory.createConfigReader(properties);
		// The factory gets the properties to choose the reader type, and setConfigElement then
		// hands it the same object to read from.
		reader.setConfigElement(properties);
		
		dbs = reader.loadDbConfig();
		mcs = reader.loadMcConfig();
		tts = reader.loadTtConfig();
		this.redises = reader.loadRedisConfig();
		// The readers configure no part units, so the defaults apply.
		tablePartUnitConfig = reader.loadTablePartUnit();
	}

	
	/**
	 * 从ConfigReader中获取配置值
	 * <r/>
	 * 
	 * @param key
	 * @return
	 * @deprecated
	 *     请使用 {@link ConfigStaticFunctionsTag#getProperty(String)} 来取代。
	 */
	@Deprecated
	public String getProperty(String key)
	{
		// This reads through the global simple reader, not the Properties given to the
		// constructor.
		return ConfigReaderManager.getSimpleReader().getValueStr(key);
	}
	
	
	/**
	 * 从ConfigReader中获取配置值
	 * <r/>
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 * @deprecated
	 *     请使用 {@link ConfigStaticFunctionsTag#getProperty(String, String)} 来取代。
	 */
	@Deprecated
	public String getProperty(String key, String defaultValue)
	{
		return ConfigReaderManager.getSimpleReader().getValueStr(key,defaultValue);
	}
	
	public Map<String, Integer> getTablePartUnitConfig()
	{
		return tablePartUnitConfig;
	}
	
	public Map<String, DbInfo> getDbConfig()
	{
		return dbs;
	}

	public Map<String, String> getMcConfig()
	{
		return mcs;
	}

	public Map<String, String> getTtConfig()
	{
		return tts;
	}
	
	public Map<String, String> getRedisConfig()
	{
		return redises;
	}
}
