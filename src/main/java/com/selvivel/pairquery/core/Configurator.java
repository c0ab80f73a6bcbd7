package com.selvivel.pairquery.core;

import com.selvivel.pairquery.config.PairQueryConfigurationException;
import com.selvivel.pairquery.xmlparser.TreeNode;

import java.util.List;

/**
 * 配置加载者
 */
public interface Configurator {

	/**
	 * 执行配置加载
	 * @param root
	 * @throws PairQueryConfigurationException
	 */
	public List<PairQueryer> doConfigure(TreeNode root) throws PairQueryConfigurationException;

}
