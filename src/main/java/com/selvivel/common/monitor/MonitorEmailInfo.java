/*
 * Plain bean with getters and setters for one monitoring e-mail recipient: an application name, an
 * address and an int error type.
 */
package com.selvivel.common.monitor;

/**
 * 监控邮件的收件人：应用名、邮箱、错误类型（MonitorEmails表的一行）
 */
public class MonitorEmailInfo {
	private String appName;
	private String email;
	private int errorType;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}
}
