/*
 * Plain bean holding, through getters and setters only, the job's name and class, the host name,
 * IP address and working path of the process that ran it, and the run's used time as a long.
 */
package com.selvivel.common.job;

/**
 * 一次任务运行的主机信息（l_JobLogInfo表的一行）
 */
public class JobLogInfo {
	private String jobName;
	private String jobClass;
	private String hostName;
	private String ipAddress;
	private String curPath;
	private long usedTime;

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobClass() {
		return jobClass;
	}

	public void setJobClass(String jobClass) {
		this.jobClass = jobClass;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getCurPath() {
		return curPath;
	}

	public void setCurPath(String curPath) {
		this.curPath = curPath;
	}

	public long getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(long usedTime) {
		this.usedTime = usedTime;
	}
}
