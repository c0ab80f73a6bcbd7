package com.selvivel.pairquery.core;

import com.selvivel.pairquery.config.PairQueryConfigurationException;

import java.util.Iterator;

/**
 * 表信息加载
 */
public interface TableInfoLoador {

	/**
	 *  获取所有表包含的信息
	 * @throws PairQueryConfigurationException 
	 */
	public Iterator<TableInfo> loadTableIterator() throws PairQueryConfigurationException;

}
