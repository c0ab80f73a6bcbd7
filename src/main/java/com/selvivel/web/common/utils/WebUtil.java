/*
 * Lenient integer parsing: the text is trimmed, and null, non-numeric or out-of-int-range text
 * gives the default.
 */
package com.selvivel.web.common.utils;

public class WebUtil {

	/**
	 * 转为整数，为null或不是数字时返回默认值
	 */
	public static int toInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
