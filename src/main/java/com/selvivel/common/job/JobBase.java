/*
 * Base class for job implementations: subclasses put their work in doJob, and the log helpers
 * forward to the static JobLogger.
 */
package com.selvivel.common.job;

public abstract class JobBase {
	protected String jobDisplayName;

	public void setJobInfo(String jobDisplayName) {
		this.jobDisplayName = jobDisplayName;
	}

	public abstract void doJob(String[] args) throws Exception;

	protected void log(String msg) {
		JobLogger.log(msg);
	}

	protected void log(String msg, Throwable t) {
		JobLogger.log(msg, t);
	}
}
