package com.selvivel.stringmatch;

/**
 * Callback run for each segment of the text between search key matches.
 */
public interface TextHandlerWhenMatch {
	/**
	 * 处理整个文本被search key分隔后的一段文本
	 * @param start 这段文本的起始index
	 * @param end 这段文本的结束index
	 * @return 这段文本是否被归入任何一个分类
	 */
	boolean appendTextWhenmatch(StringBuilder m, String text, int start, int end);
}
