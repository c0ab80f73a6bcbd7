/*
 * Drops Unicode noncharacters from a string, walking by code point so a surrogate pair is kept or
 * removed whole; null stays null.
 */
package com.selvivel.common.utils;

public class UTF8Utils {

	/**
	 * 去掉Unicode非字符（U+FDD0..U+FDEF，以及每个平面最后的两个码点xxFFFE、xxFFFF）
	 */
	public static String stripNonCharCodepoints(String input) {
		if (input == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(input.length());
		for (int i = 0; i < input.length();) {
			int cp = input.codePointAt(i);
			// Masking off the low bit makes both 0x1FFFE and 0x1FFFF equal 0xFFFE.
			if (!((cp >= 0xFDD0 && cp <= 0xFDEF) || (cp & 0xFFFE) == 0xFFFE)) {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}
}
