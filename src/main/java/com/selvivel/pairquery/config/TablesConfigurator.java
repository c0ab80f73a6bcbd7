/*
 * Builds one PairQueryer per configured table. doConfigure first maps engine names and table-info
 * loader names to instances created from init/engines/engineType and
 * init/tableInfoLoadors/tableInfoLoador. It then picks the loader named by
 * init/tablesConfigLocation, reads its TableInfo entries, and asks the engine loader named in each
 * entry to build that table's PairQueryer. Both maps are rebuilt on every call and must be filled
 * before the lookups, which is why the two load methods run first.
 */
package com.selvivel.pairquery.config;

import com.selvivel.pairquery.core.Configurator;
import com.selvivel.pairquery.core.PairQueryer;
import com.selvivel.pairquery.core.TableEngineLoader;
import com.selvivel.pairquery.core.TableInfo;
import com.selvivel.pairquery.core.TableInfoLoador;
import com.selvivel.pairquery.xmlparser.TreeNode;
import com.selvivel.pairquery.xmlparser.TreeNodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TablesConfigurator implements Configurator {

	/**
	 * 引擎类型与实现类映射表<br>
	 * key：Enginge类型名称<br>
	 * value：TableEngineLoader具体实现类
	 */
	private Map<String, TableEngineLoader> engineLoaders;
	private Map<String, TableInfoLoador> tableLoadors;	
	
	@Override
	public List<PairQueryer> doConfigure(TreeNode configRootNode) throws PairQueryConfigurationException {
		loadEngineLoadorsClazz(configRootNode);
		loadTableLoadorsClazz(configRootNode);
		
		
		//根据tablesConfigLocation选择tableLoador实现类
		String tablesConfigLocation = TreeNodeUtils.findNodeByExpression(configRootNode, 
				"init/tablesConfigLocation").getBody();
		// Example: a tablesConfigLocation body of "xml" needs a tableInfoLoador node whose name
		// attribute is "xml". An unmatched value stops configuration with a RuntimeException.
		TableInfoLoador tableInfoLoador = this.tableLoadors.get(tablesConfigLocation);
		if(tableInfoLoador == null){
			throw new RuntimeException("不存在的tablesConfigLocation:" + tablesConfigLocation);
		}
		
		//加载表配置
		Iterator<TableInfo> tableInfoIterator = tableInfoLoador.loadTableIterator();
		List<PairQueryer> pairQueryers = new ArrayList<PairQueryer>();
		while(tableInfoIterator.hasNext()){
			TableInfo tableInfo = tableInfoIterator.next();
			String tableName = tableInfo.getTableName();
			String engineName = tableInfo.getEngine();
			TableEngineLoader eLoader = this.engineLoaders.get(engineName);
			if(eLoader == null){
				throw new RuntimeException("不存在的EngineName:" + engineName);
			}
			// The engine loader builds the queryer from the table's properties, and the table name
			// is set on it afterwards.
			PairQueryer queryerStrategy = eLoader.loadTableStrategy(tableInfo.getSimpleProperties());
            queryerStrategy.setTableName(tableName);
            pairQueryers.add(queryerStrategy);
		}
		return pairQueryers;
	}
	
	/**
	 * 加载存储引擎加载实现类
	 * @throws PairQueryConfigurationException 
	 */
	private void loadEngineLoadorsClazz(TreeNode configRootNode) throws PairQueryConfigurationException {
		//加载存储引擎加载实现类
		this.engineLoaders = new HashMap<String, TableEngineLoader>();
		Iterator<TreeNode> engineTypeIterator =  TreeNodeUtils.findNodesByExpression(
				configRootNode, "init/engines/engineType");
		// Each engineType node supplies name and class attributes. A later node with the same name
		// replaces the earlier instance in the map.
		while(engineTypeIterator.hasNext()){
			TreeNode engineType = engineTypeIterator.next();
			String engineName = engineType.findAttribute("name");
			String clazz = engineType.findAttribute("class");
			TableEngineLoader eLoader;
			try{
				eLoader = PairQueryConfigLoader.newInstance(TableEngineLoader.class, clazz);
			}catch(Exception e){
				throw new PairQueryConfigurationException("错误的class包路径配置！" + engineType, e);
			}
			engineLoaders.put(engineName, eLoader);
		}
	}

	/**
	 * 加载tableLoador实现类
	 * @throws PairQueryConfigurationException 
	 */
	private void loadTableLoadorsClazz(TreeNode configRootNode) throws PairQueryConfigurationException {
		//加载tableLoador实现类
		this.tableLoadors = new HashMap<String, TableInfoLoador>();
		Iterator<TreeNode> tableLoadorIterator =  TreeNodeUtils.findNodesByExpression(
				configRootNode, "init/tableInfoLoadors/tableInfoLoador");
		// Same rules as for engines: one instance per node, keyed by its name attribute, with
		// later duplicates replacing earlier ones.
		while(tableLoadorIterator.hasNext()){
			TreeNode tableLoadNode = tableLoadorIterator.next();
			String tableLoadorName = tableLoadNode.findAttribute("name");
			String clazz = tableLoadNode.findAttribute("class");
			TableInfoLoador tableLoador;
			try{
				tableLoador = PairQueryConfigLoader.newInstance(TableInfoLoador.class, clazz);
			}catch(Exception e){
				throw new PairQueryConfigurationException("错误的class包路径配置！" + tableLoadNode, e);
			}
			tableLoadors.put(tableLoadorName, tableLoador);
		}
	}
	
}
