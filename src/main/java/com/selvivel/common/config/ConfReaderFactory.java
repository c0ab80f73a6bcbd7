/*
 * Builds configuration readers; each call returns a new PropConfigReader instance.
 */
package com.selvivel.common.config;

import java.util.Properties;

/**
 * 根据配置来源创建ConfigReader
 */
public class ConfReaderFactory
{
	@SuppressWarnings("deprecation")
	public static ConfigReader createConfigReader(Properties properties)
	{
		return new PropConfigReader();
	}
}
