/*
 * Holds queryers in a HashMap keyed by each queryer's table name. Lookups of unknown tables return
 * null. Adding a second queryer for a table already present throws RuntimeException and keeps the
 * first one.
 */
package com.selvivel.pairquery.core;

import java.util.HashMap;
import java.util.Map;

public class DefaultPairQueryerContainer implements PairQueryerContainer {

	private Map<String, PairQueryer> table2PairQueryers = new HashMap<String, PairQueryer>();
	
	public DefaultPairQueryerContainer(){
		
	}

	@Override
	public PairQueryer getQueryer(String table) {
		return table2PairQueryers.get(table);
	}
	
	@Override
	public void addPairQueryer(PairQueryer queryer) {
		String table = queryer.getTableName();
		if(!table2PairQueryers.containsKey(table)){
			table2PairQueryers.put(table, queryer);
		}else{
			throw new RuntimeException("Error, addPairQueryer duplicate pairQuery, table=" + table);
		}
	}

}
