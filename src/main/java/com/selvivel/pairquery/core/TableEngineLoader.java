package com.selvivel.pairquery.core;

import com.selvivel.common.data.SimpleProperties;

/**
 * 表引擎加载
 */
public interface TableEngineLoader{

	/**
	 * 获取表引擎
	 */
	public PairQueryer loadTableStrategy(SimpleProperties tableConfig);

}
