/*
 * Each table node yields a TableInfo whose name comes from its name attribute and whose engine
 * name and properties come from its engine child. The file is parsed on every loadTableIterator
 * call, and the returned iterator converts nodes lazily.
 */
package com.selvivel.pairquery.config;

import com.selvivel.common.data.SimpleProperties;
import com.selvivel.pairquery.core.TableInfo;
import com.selvivel.pairquery.core.TableInfoLoador;
import com.selvivel.pairquery.xmlparser.TreeNode;
import com.selvivel.pairquery.xmlparser.TreeNodeUtils;

import java.util.Iterator;

/**
 * Reads table definitions from "pairscheme.xml" on the classpath, one per tables/table node.
 */
public class XmlTableInfoLoador implements TableInfoLoador{
	private final static String configFilename = "classpath:pairscheme.xml";
	private Iterator<TreeNode> xmlTableIterator;
	
	@Override
	public Iterator<TableInfo> loadTableIterator() throws PairQueryConfigurationException {
		TreeNode configRootNode;
		try{
			configRootNode = TreeNodeUtils.readXml(configFilename);
		}catch(Exception e){
			throw new PairQueryConfigurationException(e.getMessage(), e);
		}
		xmlTableIterator = TreeNodeUtils.findNodesByExpression(configRootNode, "tables/table");
		
		Iterator<TableInfo> tableInfoIterator = new Iterator<TableInfo>(){

			@Override
			public boolean hasNext() {
				return xmlTableIterator.hasNext();
			}

			@Override
			public TableInfo next() {
				TreeNode table = xmlTableIterator.next();
				String tableName = table.findAttribute("name");
				TreeNode engine =  table.findChild("engine");
				// This check runs when next is called, not when the iterator is made. A table
				// without an engine node therefore fails only when iteration reaches it, after
				// earlier tables have been returned.
				if(engine == null){
					throw new RuntimeException("table结点配置错误，缺少engine结点！ table:\n" + table);
				}
				String engineName = engine.findAttribute("name");
				return new TableInfo(
							tableName, engineName, 
							new SimpleProperties(TreeNodeUtils.findNodeProperties(engine)));
			}

			@Override
			public void remove() {
				xmlTableIterator.remove();
			}
        };
        return tableInfoIterator;
	}

}
