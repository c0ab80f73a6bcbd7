/*
 * Static lookups of configuration values from the reader registered as "config-simple" in
 * ConfigReaderManager, fetched on first use and cached in a static field; the Long variant parses
 * the String lookup.
 */
package com.selvivel.common.config;

import com.selvivel.config.reader.ConfigReaderManager;

public class ConfigStaticFunctionsTag
{
	private static com.selvivel.config.reader.ConfigReader simpleReader = null;
	/**
	 * 读取配置值
	 * <r/>
	 * @param key
	 * @return
	 */
	public final static String getProperty(String key)
	{
		return getProperty(key, null);
	}
	
	/**
	 * 读取配置值
	 * <r/>
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public final static String getProperty(String key, String defaultValue)
	{
		// If no reader is found, defaultValue is returned and the next call tries the lookup
		// again.
		if(simpleReader == null)
		{
			init();
		}
		if(simpleReader != null)
		{
			Object val = simpleReader.getValue(key, defaultValue);
			return val == null ? null : val.toString();
		}
		else
		{
			return defaultValue;
		}
	}

	
	/**
	 * 读取配置长整型值
	 * <r/>
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public final static Long getPropertyAsLong(String key, Long defaultValue)
	{
		String value = getProperty(key);
		if(value == null)
			return defaultValue;
		try
		{
			// Any value containing "0x" is read as hex once the first "0x" is removed: "0x1F"
			// becomes "1F" and parses to 31; a parse failure returns defaultValue.
			if(value.contains("0x"))
			{
				value = value.replaceFirst("0x", "");
				return Long.parseLong(value, 16);
			}
			else
				return Long.valueOf(value);
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}

	
	private static void init()
	{
		if(simpleReader == null)
		{
			simpleReader = ConfigReaderManager.getReaderByName("config-simple");
		}
	}
}
