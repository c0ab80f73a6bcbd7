package com.selvivel.config.reader;

import java.util.Properties;

/**
 * Properties对象接口
 * 
 * 
 */
public interface Propertyable {

	/**
	 * 返回Properties对象
	 * 
	 * @return .
	 */
	Properties getConfigToProperties();
}
