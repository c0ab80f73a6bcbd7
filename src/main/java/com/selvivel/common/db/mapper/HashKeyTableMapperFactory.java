/*
 * Builds a new HashKeyTableMapper on each call, chosen by class name.
 */
package com.selvivel.common.db.mapper;

class HashKeyTableMapperFactory implements KeyTableMapperFactory {
	@Override
	public KeyTableMapperStrategy createKeyTableMapper() {
		return new HashKeyTableMapper();
	}
}
