package com.selvivel.common.job;

import com.selvivel.common.config.PjaDefaultConfigInitializer;

public class CustomStarter {
	public static void main(String[] args) {
		// [0]configPath; [1]jobDisplayName; [2]jobClassName; [3~]jobArgs
		if (args == null || args.length < 3) {
			int size = args == null ? 0 : args.length;
			StringBuilder sb = null;
			for (int i = 0; i < size; i++) {
				if (sb == null)
					sb = new StringBuilder();
				else
					sb.append(", ");
				sb.append("[").append(i).append("]").append(args[i]);
			}
			throw new IllegalArgumentException("job参数错误,至少需要3个参数:configPath,"
					+ " jobDisplayName, jobClassName!当前参数是：" + sb);
		}

		String configPath = args[0];
		String jobDisplayName = args[1];
		String jobClassName = args[2];
		// Everything from index 3 on is passed to the job; with exactly three arguments this is an
		// empty array.
		String[] jobArgs = new String[args.length - 3];
		for (int i = 3; i < args.length; i++) {
			jobArgs[i - 3] = args[i];
		}

		// Config is loaded before the runner starts. A failure here is only logged, to the console
		// as the job logger is not set up yet, and the job still runs.
		init(configPath);

		JobRunner<JobBase> jobRunner = new SimpleJobRunner(jobDisplayName,
				jobClassName, jobArgs);
		jobRunner.start();

		// Not reached if start() throws, so config is then left undestroyed.
		destroy();
	}

	private static void init(String configPath) {
		try {
			PjaDefaultConfigInitializer.init(configPath);
		} catch (Throwable e) {
			e.printStackTrace();
			JobLogger.log(e.getMessage(), e);
		}
	}

	private static void destroy() {
		try {
			PjaDefaultConfigInitializer.destroy();
		} catch (Throwable e) {
			e.printStackTrace();
			JobLogger.log(e.getMessage(), e);
		}
	}
}
