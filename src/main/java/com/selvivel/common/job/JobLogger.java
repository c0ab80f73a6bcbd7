/*
 * Writes job logs to a java.util.logging logger and to database tables. init swaps the static
 * logger for one named after the trimmed job name and attaches a rotating file handler in a
 * per-job directory. writeDbLog and writeJobLogInfo insert rows through the work database and
 * report any failure through log instead of throwing it.
 */
package com.selvivel.common.job;

import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaDbManager;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging for jobs: until init runs, log() writes to the default java.util.logging console.
 */
public class JobLogger {
	private static Logger logger = Logger.getLogger(JobLogger.class.getName());

	private static final String INSERT_JOB_LOG = "Insert Into"
			+ " l_JobLogs(JobName, LogTime, Level, Message)" + " Values"
			+ " (?, Now(),'info',?);";

	private static final String INSERT_JOB_LOG_INFO = " Insert Into"
			+ " l_JobLogInfo(JobName, JobClass, HostName, IPAddress, CurPath, UsedTime, LogTime)"
			+ "  Values(?, ?, ?, ?, ?, ?, now())";

	public static void init(String jobName) {
		// A null job name throws NullPointerException here.
		jobName = jobName.trim();
		FileHandler fh = null;
		logger = Logger.getLogger(jobName);
		try {
			String logDir = "/home/logs/job/" + jobName + "/";
			File f = new File(logDir);
			if (!f.exists()) {
				// mkdir creates only the last directory, so /home/logs/job/ must already exist or
				// opening the FileHandler fails and the process exits.
				f.mkdir();
			}
			String logFilePath = logDir + jobName + ".%g.log";
			// Rotates over up to 100 files of about 200,000,000 bytes each, where %g is the
			// generation number and "name.0.log" is the newest.
			fh = new FileHandler(logFilePath, 200000000, 100);
		} catch (Exception e) {
			System.out.print("Error while initing ConsoleHandler/FileHandler");
			e.printStackTrace();
			// Exiting here is what guarantees fh is non-null below.
			System.exit(1);
		}
		fh.setLevel(Level.FINE);
		fh.setFormatter(new LogFileFormatter());
		logger.addHandler(fh);
	}

	public static void log(String msg) {
		logger.log(Level.INFO, msg);
	}

	/**
	 * The stack trace goes to stderr as well as to the logger at WARNING level.
	 */
	public static void log(String msg, Throwable t) {
		t.printStackTrace();
		logger.log(Level.WARNING, msg, t);
	}

	public static void writeDbLog(String jobName, String msg) {
		try {
			// The two parameters fill JobName and Message, while LogTime comes from Now() and
			// Level is fixed to 'info'.
			PjaDbManager.getWorkDb().executeCommand(INSERT_JOB_LOG,
					new Object[] { jobName, msg });
		} catch (DbException e) {
			log(e.getMessage(), e);
			e.printStackTrace();
		}
	}

	public static void writeJobLogInfo(JobLogInfo jobLogInfo) {
		try {
			PjaDbManager.getWorkDb().executeCommand(
					INSERT_JOB_LOG_INFO,
					new Object[] { jobLogInfo.getJobName(),
							jobLogInfo.getJobClass(), jobLogInfo.getHostName(),
							jobLogInfo.getIpAddress(), jobLogInfo.getCurPath(),
							jobLogInfo.getUsedTime() });
		} catch (Exception e) {
			log(e.getMessage(), e);
			e.printStackTrace();
		}
	}

}
