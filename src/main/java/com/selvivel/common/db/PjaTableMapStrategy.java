/*
 * Contract for picking a database manager and table name from an id and a table prefix.
 */
package com.selvivel.common.db;

@Deprecated
public interface PjaTableMapStrategy {
	PjaDbManager mapDb(int id,String tablePrefix);
	String mapTable(int id,String tablePrefix);
}
