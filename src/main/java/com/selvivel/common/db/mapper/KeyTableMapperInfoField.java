/*
 * Column names of Pja_KeyTableMapperInfo, read by the facade.
 */
package com.selvivel.common.db.mapper;

class KeyTableMapperInfoField {
	public static final String TablePrefix = "TablePrefix";
	public static final String MapStrategyFactoryClass = "MapStrategyFactoryClass";
}
