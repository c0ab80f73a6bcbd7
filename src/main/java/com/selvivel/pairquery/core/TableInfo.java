/*
 * Holds a table's name, its engine string and its properties as final fields set once by the
 * constructor. There are no setters, and the fields can also be read directly within the package.
 */
package com.selvivel.pairquery.core;

import com.selvivel.common.data.SimpleProperties;

public class TableInfo {

	final String tableName;
	
	final String engine;
	
	final SimpleProperties  simpleProperties;
	
	public TableInfo(String tableName, String engine, SimpleProperties  simpleProperties ){
		this.tableName = tableName;
		this.engine = engine;
		this.simpleProperties = simpleProperties;
	}

	public String getTableName() {
		return tableName;
	}

	public String getEngine() {
		return engine;
	}

	public SimpleProperties getSimpleProperties() {
		return simpleProperties;
	}

}
