/*
 * Base type for configuration readers: a subclass is filled from one XML element through
 * initConfig, and then answers key and prefix lookups.
 */
package com.selvivel.config.reader;

import org.w3c.dom.Node;

/**
 * 配置读取器基类：由ConfigReaderManager按配置文件中的标记名创建，并用该标记节点初始化
 */
public abstract class ConfigReader implements Valueable, Propertyable {

	/**
	 * 初始化时读取的配置标记名
	 */
	public static final String CONFIG_INIT_READER_NAME = "config-simple";

	public ConfigReader() {
	}

	/**
	 * 用配置文件中的标记节点初始化配置值
	 */
	protected abstract void initConfig(Node rootNode);

	/**
	 * 匹配前缀的key的值，返回列表
	 */
	public abstract KeyValue[] getValues_Prefix(String keyPrefix);
}
