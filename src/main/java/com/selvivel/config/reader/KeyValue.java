/*
 * Immutable key and value pair, the element type of prefix lookups.
 */
package com.selvivel.config.reader;

/**
 * 配置项的键值对
 */
public class KeyValue {

	private final String key;

	private final Object value;

	public KeyValue(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
