/*
 * Creates the strategy the facade caches per table prefix.
 */
package com.selvivel.common.db.mapper;

public interface KeyTableMapperFactory {
	KeyTableMapperStrategy createKeyTableMapper();
}
