/*
 * Per-type hook that DataOutput runs on each record just before it is written.
 */
package com.selvivel.dc.tools;

import java.util.Map;

/**
 * 数据发送前的修正：返回false时丢弃该条数据，也可以修改数据
 */
public interface DataFix {
	boolean fixDataBeforeOutput(Map<String, String> data);
}
