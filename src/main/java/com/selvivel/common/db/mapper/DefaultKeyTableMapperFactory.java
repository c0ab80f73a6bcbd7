/*
 * Builds a new DefaultKeyTableMapper on each call; the facade falls back to this factory.
 */
package com.selvivel.common.db.mapper;

class DefaultKeyTableMapperFactory implements KeyTableMapperFactory {
	@Override
	public KeyTableMapperStrategy createKeyTableMapper() {
		return new DefaultKeyTableMapper();
	}
}
