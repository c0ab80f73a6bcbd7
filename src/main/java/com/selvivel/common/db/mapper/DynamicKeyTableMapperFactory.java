/*
 * Builds a new DynamicKeyTableMapper on each call, chosen by class name.
 */
package com.selvivel.common.db.mapper;

class DynamicKeyTableMapperFactory implements KeyTableMapperFactory {
	@Override
	public KeyTableMapperStrategy createKeyTableMapper() {
		return new DynamicKeyTableMapper();
	}
}
