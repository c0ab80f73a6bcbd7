/*
 * Renders each java.util.logging record as one line of local time, level and the
 * parameter-substituted message, followed by the stack trace when a throwable is attached.
 */
package com.selvivel.common.job;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 任务日志的格式：时间、级别、消息及异常堆栈
 */
public class LogFileFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		// A new SimpleDateFormat per call, so concurrent format calls never share one.
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.getMillis())));
		sb.append(' ').append(record.getLevel()).append(' ').append(formatMessage(record));
		sb.append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
