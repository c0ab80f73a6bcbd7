package com.selvivel.bigpipe.tag;

import java.io.CharArrayWriter;

/**
 * 生产用来定义javascript中的变量的值（字符串）
 * 
 */
class JavaScriptValueCharFilter implements CharArrayBufferedResponseWrapper.CharFilter {

	/**
	 * 生产用来定义javascript中的变量的值（字符串）
	 */
	@Override
	public char[] filterBuffer(CharArrayWriter sourceBuffer) {
		// Backslashes and quotes are backslash-escaped and CR/LF become spaces, so the result fits
		// in a quoted JavaScript string on one line; e.g. a"b then newline becomes a\"b and a space.
		StringBuilder sb = new StringBuilder();
		char[] charArray = sourceBuffer.toCharArray();
		if (charArray != null) {
			for (char c : charArray) {
				if ('\\' == c) {
					sb.append("\\\\");
				} else if ('\'' == c) {
					sb.append("\\'");
				} else if ('\"' == c) {
					sb.append("\\\"");
				} else if ('\n' == c) {
					sb.append(" ");
				} else if ('\r' == c) {
					sb.append(" ");
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString().toCharArray();
	}
}
