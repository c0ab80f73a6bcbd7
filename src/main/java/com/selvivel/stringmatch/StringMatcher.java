/*
 * Shared front end for keyword matchers: subclasses supply the non-overlapping match ranges and
 * the omit-character test, and the public methods read, highlight or mask those ranges.
 * Highlighting and replacement both go through filter, which copies the text between matches
 * unchanged and hands each range to a callback that appends its own version.
 */
package com.selvivel.stringmatch;

import java.util.List;

/**
 * 关键字匹配：查找、高亮或替换文本中的关键字。
 * omitChars为true时匹配跳过可忽略字符，输出中保留它们。构造后可被多个线程共用
 */
public abstract class StringMatcher {

	/**
	 * 文本中互不重叠的匹配，按位置排列；每个元素为{start, end}（end不含）
	 */
	protected abstract List<int[]> findMatches(String text, boolean omitChars);

	protected abstract boolean isOmitChar(char c);

	/**
	 * 依次把匹配之间的文本原样写入，把每个匹配交给handler处理；null和""原样返回
	 */
	private String filter(String text, boolean omitChars, TextHandlerWhenMatch handler) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		int last = 0;
		for (int[] m : findMatches(text, omitChars)) {
			// This needs matches sorted and non-overlapping, because the text from last up to the
			// next start is copied.
			sb.append(text, last, m[0]);
			handler.appendTextWhenmatch(sb, text, m[0], m[1]);
			last = m[1];
		}
		return sb.append(text, last, text.length()).toString();
	}

	public boolean containKeyWord(String text, boolean omitChars) {
		// Runs a full match pass and keeps only whether any match was found.
		return getContainKeyWord(text, omitChars) != null;
	}

	/**
	 * 文本中第一个关键字（原文），没有时为null
	 */
	public String getContainKeyWord(String text, boolean omitChars) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		List<int[]> matches = findMatches(text, omitChars);
		// The first match has the earliest start; with omission on, the returned text includes
		// omitted characters inside it, such as "a*b".
		return matches.isEmpty() ? null : text.substring(matches.get(0)[0], matches.get(0)[1]);
	}

	public String filterTextWithHighlighting(String text, boolean omitChars, final String preTag, final String postTag) {
		return filter(text, omitChars, new TextHandlerWhenMatch() {
			@Override
			public boolean appendTextWhenmatch(StringBuilder m, String text, int start, int end) {
				// Tags wrap the original span, including any omitted characters inside it.
				m.append(preTag).append(text, start, end).append(postTag);
				return true;
			}
		});
	}

	/**
	 * 关键字的每个字符替换为replacement，其中的可忽略字符保留
	 */
	public String filterTextWithReplacement(String text, final boolean omitChars, final String replacement) {
		return filter(text, omitChars, new TextHandlerWhenMatch() {
			@Override
			public boolean appendTextWhenmatch(StringBuilder m, String text, int start, int end) {
				for (int i = start; i < end; i++) {
					char c = text.charAt(i);
					// With keyword "ab", '*' omitted and replacement "#", "a*b" becomes "#*#";
					// with omitChars false every character in the span is replaced.
					if (omitChars && isOmitChar(c)) {
						m.append(c);
					} else {
						m.append(replacement);
					}
				}
				return true;
			}
		});
	}
}
