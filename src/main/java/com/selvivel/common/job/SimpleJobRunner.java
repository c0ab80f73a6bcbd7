/*
 * Runs one JobBase instance and reports its outcome to MonitorHandler. A normal finish within two
 * hours is reported with normal status, a longer one as an "end-timeout" warning, and any
 * throwable as an error carrying its stack trace after setError marks the run failed.
 * getMonitorInfo fills in the app name and server id from config, uses the job class as target,
 * and adds begin and end times with expected and actual seconds.
 */
package com.selvivel.common.job;

import com.selvivel.common.DateUtils;
import com.selvivel.common.monitor.MonitorHandler;
import com.selvivel.common.monitor.MonitorInfo;
import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.config.reader.ConfigSimpleReader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class SimpleJobRunner extends JobRunner<JobBase> {
	// timeout secs, 默认2小时
	private static final long DEFAULT_TIMEOUT_SECS = 2 * 60 * 60;

	protected SimpleJobRunner(String jobDisplayName, String jobClassName,
			String[] jobArgs) {
		super(jobDisplayName, jobClassName, jobArgs);
	}

	@Override
	protected void runJob(String[] args) {
		// This is a fresh instance, separate from the one start built as a test.
		JobBase job = createJobInstance();

		long beginTime = System.currentTimeMillis();
		long timeoutSecs = DEFAULT_TIMEOUT_SECS;
		Class<?> clazz = job.getClass();

		try {
			job.doJob(args);

			// 正常结束，判断执行时长是否超时
			long endTime = System.currentTimeMillis();
			long executeTime = (endTime - beginTime) / 1000;
			// The comparison is strict and uses truncated seconds, so 7,200,999 ms counts as 7200
			// s and is still normal, while 7201 s is a warning.
			if (timeoutSecs < executeTime) {
				MonitorInfo info = getMonitorInfo(clazz, beginTime, endTime,
						"end-timeout", MonitorInfo.WARNING_STATUS,
						timeoutSecs, null);
				MonitorHandler.addMonitorInfo(info);
			} else {
				MonitorInfo info = getMonitorInfo(clazz, beginTime, endTime,
						"end", MonitorInfo.NORMAL_STATUS, timeoutSecs, null);
				MonitorHandler.addMonitorInfo(info);
			}
		} catch (Throwable e) {
			// 异常结束，生成监控信息
			setError();
			JobLogger.log("do simple job error", e);

			// The stack trace is captured as text for the ExceptionStack detail.
			StringWriter sWriter = new StringWriter();
			PrintWriter pWriter = new PrintWriter(sWriter);
			e.printStackTrace(pWriter);

			// The end time here is taken when the throwable is caught.
			MonitorInfo info = getMonitorInfo(clazz, beginTime,
					System.currentTimeMillis(), "exception",
					MonitorInfo.ERROR_STATUS, timeoutSecs, sWriter
					.getBuffer().toString());
			MonitorHandler.addMonitorInfo(info);
		}
	}

	private MonitorInfo getMonitorInfo(Class<?> clazz, long beginTime,
			long endTime, String jobStatus, String monitorStatus,
			long timeoutSecs, String stackInfo) {
		ConfigSimpleReader simpleReader = ConfigReaderManager.getSimpleReader();
		MonitorInfo info = new MonitorInfo();
		info.setType(MonitorInfo.JOB_TYPE);// 简单任务类型
		info.setAppName(simpleReader.getAppName());
		info.setServerId(simpleReader.getServerId());
		info.setReportTime(new Date());
		info.setTarget(clazz.toString());
		info.setStatus(monitorStatus);

		info.addDetails("beginTime", DateUtils
				.formatDateTime(new Date(beginTime)));
		info.addDetails("endTime", DateUtils.formatDateTime(new Date(endTime)));
		info.addDetails("JobStatus", jobStatus);
		info.addDetails("expectedTime", String.valueOf(timeoutSecs) + "(s)");
		// Recomputed with the same truncation, for example 4500 ms gives "4(s)".
		info.addDetails("executeTime", String.valueOf((endTime - beginTime)
				/ 1000)
				+ "(s)");
		// Only the exception path passes a stack, so normal and timeout reports have no
		// ExceptionStack entry.
		if (stackInfo != null) {
			info.addDetails("ExceptionStack", stackInfo);
		}

		return info;
	}
}
