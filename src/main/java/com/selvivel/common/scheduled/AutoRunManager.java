/*
 * run scans the package's classes on the context class loader, keeps concrete AutoRunable
 * subclasses carrying @RunAuto, filters them by server id and expiry, calls beforeRun, and
 * schedules each on a two-thread executor. Each run goes through a TaskCommand, which also
 * schedules a watchdog on that executor to report a MonitorInfo if the task is still running after
 * timeoutSecs. stop shuts the executor down and then calls beforeDestory on each task that passed
 * beforeRun.
 */
package com.selvivel.common.scheduled;

import com.selvivel.common.DateUtils;
import com.selvivel.common.monitor.MonitorHandler;
import com.selvivel.common.monitor.MonitorInfo;
import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.config.reader.ConfigSimpleReader;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自动运行任务管理：找出包中带@RunAuto的AutoRunable子类，从beginTime起每periodSecs秒运行一次，
 * 运行超过timeoutSecs时报告监控记录
 */
public class AutoRunManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(AutoRunManager.class);

	private final String packageName;

	private final List<AutoRunable> tasks = new ArrayList<AutoRunable>();

	private ScheduledExecutorService executor;

	public AutoRunManager(String packageName) {
		this.packageName = packageName;
	}

	public void run() throws Exception {
		// A blank package name leaves executor null and schedules nothing; stop checks for that.
		if (StringUtils.isBlank(packageName)) {
			return;
		}
		ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Two threads are shared by all tasks and watchdogs, so at most two of them run at the
		// same moment.
		executor = Executors.newScheduledThreadPool(2);
		for (Class<?> clazz : findClasses(packageName)) {
			RunAuto runAuto = clazz.getAnnotation(RunAuto.class);
			// Abstract classes are skipped as well, since newInstance cannot create them.
			if (runAuto == null || !AutoRunable.class.isAssignableFrom(clazz)
					|| java.lang.reflect.Modifier.isAbstract(clazz.getModifiers())) {
				continue;
			}
			// An empty runServerId means any server; otherwise it must equal this server's id.
			if (runAuto.runServerId().length() > 0 && !runAuto.runServerId().equals(reader.getServerId())) {
				continue;
			}
			long now = System.currentTimeMillis();
			// A malformed expireTime throws ParseException out of run, stopping the scan of the
			// remaining classes.
			if (runAuto.expireTime().length() > 0 && format.parse(runAuto.expireTime()).getTime() < now) {
				continue;
			}
			AutoRunable task = (AutoRunable) clazz.newInstance();
			// A beforeRun exception means the task declines to run: it is logged at info level and
			// neither kept nor scheduled.
			try {
				task.beforeRun();
			} catch (Exception e) {
				LOGGER.info(clazz.getName() + " will not run: " + e.getMessage());
				continue;
			}
			tasks.add(task);
			long periodMillis = runAuto.periodSecs() * 1000;
			long delay = format.parse(runAuto.beginTime()).getTime() - now;
			// Example with a 60 s period: beginTime 10:00:00 and now 10:02:30 give delay -150000,
			// and floorMod(-150000, 60000) = 30000, so the first run is at 10:03:00, on
			// beginTime's grid. A one-shot task whose time has passed runs at once.
			if (delay < 0) {
				// 首次运行时间已过：等到下一个周期点，不重复补跑
				delay = periodMillis > 0 ? Math.floorMod(delay, periodMillis) : 0;
			}
			Runnable command = new TaskCommand(task, runAuto.timeoutSecs(), reader);
			// Fixed rate keeps later runs on the grid; a run lasting longer than the period delays
			// the next one rather than overlapping it.
			if (periodMillis > 0) {
				executor.scheduleAtFixedRate(command, delay, periodMillis, TimeUnit.MILLISECONDS);
			} else {
				executor.schedule(command, delay, TimeUnit.MILLISECONDS);
			}
			LOGGER.info("auto run " + clazz.getName() + ": " + runAuto.desc());
		}
	}

	public void stop() throws Exception {
		if (executor != null) {
			// shutdownNow interrupts running tasks and drops pending runs and watchdogs before the
			// beforeDestory calls.
			executor.shutdownNow();
		}
		for (AutoRunable task : tasks) {
			try {
				task.beforeDestory();
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		tasks.clear();
	}

	private class TaskCommand implements Runnable {
		private final AutoRunable task;
		private final long timeoutSecs;
		private final ConfigSimpleReader reader;

		TaskCommand(AutoRunable task, long timeoutSecs, ConfigSimpleReader reader) {
			this.task = task;
			this.timeoutSecs = timeoutSecs;
			this.reader = reader;
		}

		@Override
		public void run() {
			final long beginTime = System.currentTimeMillis();
			final Thread runner = Thread.currentThread();
			// The one-element array is both the flag and the lock, so a watchdog check and the
			// finally block's update cannot interleave.
			final boolean[] finished = new boolean[1];
			// The watchdog is not cancelled when the task ends; it still fires after timeoutSecs
			// and finds finished true, reporting nothing.
			executor.schedule(new Runnable() {
				@Override
				public void run() {
					synchronized (finished) {
						if (!finished[0]) {
							reportTimeout(beginTime, runner);
						}
					}
				}
			}, timeoutSecs, TimeUnit.SECONDS);
			// Catching Throwable keeps the fixed-rate schedule alive, since a run that throws
			// would stop all later runs of it.
			try {
				task.run();
			} catch (Throwable t) {
				LOGGER.error(task.getClass().getName() + " failed", t);
			} finally {
				synchronized (finished) {
					finished[0] = true;
				}
			}
		}

		private void reportTimeout(long beginTime, Thread runner) {
			MonitorInfo info = new MonitorInfo();
			info.setType(MonitorInfo.AUTO_RUN_TYPE);
			info.setAppName(reader.getAppName());
			info.setServerId(reader.getServerId());
			info.setReportTime(new Date());
			info.setTarget(task.getClass().getName());
			info.setStatus(MonitorInfo.ERROR_STATUS);
			info.addDetails("beginTime", DateUtils.formatDateTime(new Date(beginTime)));
			info.addDetails("expectedTime", timeoutSecs + "(s)");
			MonitorHandler.addMonitorInfo(info);
		}
	}

	/**
	 * 包中的类（目录或jar中）
	 */
	private static List<Class<?>> findClasses(String packageName) throws Exception {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		String path = packageName.replace('.', '/');
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Enumeration<URL> urls = loader.getResources(path);
		List<String> classNames = new ArrayList<String>();
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if ("file".equals(url.getProtocol())) {
				addClassNames(new File(URLDecoder.decode(url.getFile(), "UTF-8")), packageName, classNames);
			} else if ("jar".equals(url.getProtocol())) {
				JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
				for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
					String name = entries.nextElement().getName();
					// Subpackages are included, and the trailing .class (6 characters) is cut:
					// com/x/A.class becomes com.x.A.
					if (name.startsWith(path + "/") && name.endsWith(".class")) {
						classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
					}
				}
			}
		}
		for (String className : classNames) {
			// Initialization is requested, so static initializers run for every class found, not
			// only annotated ones.
			classes.add(Class.forName(className, true, loader));
		}
		return classes;
	}

	private static void addClassNames(File dir, String packageName, List<String> classNames) {
		File[] files = dir.listFiles();
		// listFiles gives null when the path is not a readable directory; that root is then
		// skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addClassNames(file, packageName + "." + file.getName(), classNames);
			} else if (file.getName().endsWith(".class")) {
				classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
			}
		}
	}
}
