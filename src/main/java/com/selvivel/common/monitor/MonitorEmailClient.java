/*
 * Sends alert emails for monitor reports through an external monitor client, provided its class is
 * found when this class loads. Recipients come from MonitorEmailDao by app name and report type,
 * and the message is a short HTML summary of the report.
 */
package com.selvivel.common.monitor;

import com.selvivel.common.db.DbException;
import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.config.reader.ConfigSimpleReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用的方法是：
 * 在配置中指定 monitorUrl
 *
 * 收件邮箱按 AppName 和 ErrorType 从 MonitorEmails 表中查询
 */
public class MonitorEmailClient {

	private static final Logger logger = LoggerFactory.getLogger(MonitorEmailClient.class);
	/**
	 * Set only when the client class is found and init returns; while false, sendErrorMsg returns
	 * false.
	 */
	private static boolean classLoaded = false;
	static {
		// Runs once at class load, before instance below is created, since static initializers run
		// in textual order. monitorUrl and the app name are passed to the client's init.
		ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		String monitorUrl = reader.getValueStr("monitorUrl");
		try {
			Class.forName("com.baitian.monitor.client.MonitorClient");
			com.baitian.monitor.client.MonitorClient.instance.init("pja", reader.getAppName(), monitorUrl);
			classLoaded = true;
		} catch (ClassNotFoundException e) {
			logger.error("找不到baitian-monitor.jar", e);
		}
	}
	

	private static final MonitorEmailClient instance = new MonitorEmailClient();
	
	/**
	 * Returns false when the client is absent or no recipients are found; otherwise it returns the
	 * client's own result.
	 */
	public boolean sendErrorMsg(MonitorInfo info) {
		if (!classLoaded) {
			return false;
		}
		List<String> emails = getEmailList(info);
		String msg = buildErrorMsg(info);
		if(emails.size() == 0) {
			return false;
		}
		return com.baitian.monitor.client.MonitorClient.instance.sendErrorMsg(emails, msg);
	}
	
	private List<String> getEmailList(MonitorInfo info) {
		List<MonitorEmailInfo> emailInfos = null;
		// A database error is logged and treated like having no recipients.
		try {
			emailInfos = MonitorEmailDao.selectEmailsByAppName(info.getAppName(), info.getType());
		} catch (DbException e) {
			logger.error("getEmailList error! appName is " + info.getAppName() + "errorType is " + info.getType(), e);
		}
		if(emailInfos == null) {
			return Collections.emptyList();
		}
		List<String> emails = new ArrayList<String>();
		for(MonitorEmailInfo monitorEmailInfo : emailInfos) {
			emails.add(monitorEmailInfo.getEmail());
		}
		return emails;
	}
	
	/**
	 * Each field sits on its own line ending in <br/>, for example appName: shop<br/>; type,
	 * status and details are left out.
	 */
	private String buildErrorMsg(MonitorInfo info) {
		StringBuilder builder = new StringBuilder();
		builder.append("appName: ");
		builder.append(info.getAppName());
		builder.append("<br/>");
		
		builder.append("target: ");
		builder.append(info.getTarget());
		builder.append("<br/>");
		
		builder.append("serverId: ");
		builder.append(info.getServerId());
		builder.append("<br/>");
		
		builder.append("reportCount: ");
		builder.append(info.getReportCount());
		builder.append("<br/>");
		
		builder.append("reportTime: ");
		builder.append(info.getReportTime());
		builder.append("<br/>");
		
		return builder.toString();
	}
	
	public static MonitorEmailClient getInstance() {
		return instance;
	}
	
}
