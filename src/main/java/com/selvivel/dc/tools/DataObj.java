/*
 * One queued DataOutput record: its field map, held as given without a copy, and the type id from
 * registerProxy.
 */
package com.selvivel.dc.tools;

import java.util.Map;

/**
 * 一条发往DC master的数据及其类型
 */
public class DataObj {
	private final Map<String, String> data;
	private final int typeId;

	public DataObj(Map<String, String> data, int typeId) {
		this.data = data;
		this.typeId = typeId;
	}

	public Map<String, String> getData() {
		return data;
	}

	public int getTypeId() {
		return typeId;
	}
}
