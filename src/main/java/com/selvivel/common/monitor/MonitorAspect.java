/*
 * Times controller and action methods woven in by AspectJ and reports each call's duration in two
 * ways. Every call is sent as a data record through DataOutput. Calls at or above the slow
 * threshold are also queued as slow-action reports. The constructor starts the DataOutput sender
 * and registers a shutdown hook that closes it and the slow-action executor. Slow reports run on
 * one background thread, which keeps per-target slow-call counts in time buckets in a static map
 * and stores a MonitorInfo through MonitorHandler, letting DefaultSendEmailStrategy decide on
 * email.
 */
package com.selvivel.common.monitor;

import com.selvivel.common.DateUtils;
import com.selvivel.common.config.PjaDefaultConfigInitializer;
import com.selvivel.common.monitor.sendEmail.DefaultSendEmailStrategy;
import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.config.reader.ConfigSimpleReader;
import com.selvivel.dc.tools.DataFix;
import com.selvivel.dc.tools.DataObj;
import com.selvivel.dc.tools.DataOutput;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.web.bind.annotation.RequestMapping;

@Aspect
public class MonitorAspect {
	private final Logger logger = Logger.getLogger(MonitorAspect.class);
	
	/**
	 * Field initializers such as reader and filterDataObjTypeId run before this body, so startDc
	 * can read config and overwrite the type id. The hook is registered even when startDc fails.
	 */
	public MonitorAspect() {
		System.out.println("MonitorAspect init...");
		startDc();
		addDestroyDcShutdownHook();
	}
	/**
	 * 有注解RequestMapping才生效
	 */
	@Around("@target(org.springframework.stereotype.Controller)&&@annotation(org.springframework.web.bind.annotation.RequestMapping)&&@annotation(methodRm)")
	public Object aroundController(ProceedingJoinPoint pjp, RequestMapping methodRm) throws Throwable {
		long startTime = System.currentTimeMillis();
		// Only normal returns are timed: if proceed throws, the exception propagates and nothing
		// is recorded or sent.
		Object result = pjp.proceed();

		long executeTime = System.currentTimeMillis() - startTime; // 执行时间(ms)

		// The target is the app name plus the join point signature in short form; the same string
		// keys the slow-action counts.
		String performanceUrl = reader.getAppName() + "/" + getMethodStr(pjp);

		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("PerformanceUrl", performanceUrl);
		dataMap.put("ExecuteTime", String.valueOf(executeTime));//执行时间
		// The duration goes into the map as a string and is parsed back. The slow check runs
		// before the record is handed to the sender.
		addSlowActionMonitorInfo(Long.valueOf(dataMap.get("ExecuteTime")), String.valueOf(dataMap.get("PerformanceUrl")));
		sendDcData(dataMap);
		
		return result;
	}

	/**
	 * 所有action里的方法都拦截(getter/setter除外)
	 */
	@Around("within(com..*.action.*Action)&&!execution(* *get*())&&!execution(* *set*(*))")
	public Object aroundAction(ProceedingJoinPoint pjp) throws Throwable {
		long startTime = System.currentTimeMillis();
		Object result = pjp.proceed();

		long executeTime = System.currentTimeMillis() - startTime; // 执行时间(ms)

		String performanceUrl = reader.getAppName() + "/" + getMethodStr(pjp);

		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("PerformanceUrl", performanceUrl);
		dataMap.put("ExecuteTime", String.valueOf(executeTime));//执行时间
		addSlowActionMonitorInfo(Long.valueOf(dataMap.get("ExecuteTime")), String.valueOf(dataMap.get("PerformanceUrl")));
		sendDcData(dataMap);
		
		return result;
	}


	/**
	 * Every timed call goes out here, slow or not, tagged with the type id from startDc.
	 */
	private void sendDcData(Map<String, String> dataMap) {
		DataOutput.instance.output(new DataObj(dataMap, filterDataObjTypeId));
	}

	public String getMethodStr(ProceedingJoinPoint pjp) {
		return pjp.getSignature().toShortString();
	}
	
	/**
	 * Stays 1 when startDc throws before registerProxy returns.
	 */
	private int filterDataObjTypeId = 1;
	private ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();

	/**
	 * Reads batch size (default 1), master ip and port from config, then registers the record type
	 * with a fixup that accepts each record unchanged. It then initializes and starts the shared
	 * DataOutput instance. Any exception is logged and leaves the sender unstarted.
	 */
	private void startDc() {
		try {
			System.out.println("start dc!");
			// DcMasterPort defaults to an empty string, so an unset port makes Integer.valueOf
			// throw; the error is logged and dc stays unstarted.
			int dataSendPerSize = Integer.valueOf(reader.getValueStr("DataSendPerSize", "1"));
			int port = Integer.valueOf(reader.getValueStr("DcMasterPort", ""));
			String ip = reader.getValueStr("DcMasterIp", "");
			filterDataObjTypeId = DataOutput.registerProxy("性能监控日志数据", new DataFix() {
				public boolean fixDataBeforeOutput(Map<String, String> data) {
					return true;
				}
			});
			DataOutput.init(logger, dataSendPerSize, ip, port);
			DataOutput.instance.start();
		} catch (Exception e) {
			logger.error("start dc error:", e);
		}
	}

	private void addDestroyDcShutdownHook() {
		// At shutdown the sender is closed first, then the executor stops taking new slow-action
		// tasks; tasks already queued can still run.
		PjaDefaultConfigInitializer.addShutdownHook(new Runnable() {
			@Override
			public void run() {
				System.out.println("close dc!");
				DataOutput.instance.close();
				SlowActionMonitorService.shutdown();
			}
		});
	}

	/**
	 * One queued slow-call report for a target. Its static fields are read once from config when
	 * the class loads and are shared by all tasks. Tasks run only on the single-thread executor,
	 * so the count map is touched by one thread at a time.
	 */
	private static final class AddSlowActionMonitorRun implements Runnable {

		private static final ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		private static long Minute = TimeUnit.MINUTES.toMillis(1);
		/**
		 * Bucket width; with the default 10 minutes this is 600000 ms.
		 */
		private static long Interval = reader.getValueLong("RecoredActionIntervalMinute", 10) * Minute;
		/**
		 * Buckets started longer ago than this, 60 minutes by default, are dropped.
		 */
		private static long TotalInterval = reader.getValueLong("TotalRecoredActionIntervalMinute", 60) * Minute;
		/**
		 * Per target, bucket start time in ms mapped to the number of slow calls in that bucket,
		 * kept in insertion order, which is also time order.
		 */
		private static Map<String, LinkedHashMap<Long, Integer>> Url2TimeoutCount = new HashMap<String, LinkedHashMap<Long, Integer>>();
		/**
		 * A total at or above this marks the report as an error instead of a warning.
		 */
		private static long WarnCount = reader.getValueLong("SlowActionWarnCount", 20);
		private static int SendEmailCount = reader.getValueInt("SlowActionSendEmailCount", 200);
		private String url;

		private AddSlowActionMonitorRun(String url) {
			this.url = normalizeUrl(url);
		}

		@Override
		public void run() {
			try{
				MonitorInfo info = new MonitorInfo();
				info.setType(MonitorInfo.HTTP_REQUEST_TYPE);
				info.setAppName(reader.getAppName());
				info.setServerId(reader.getServerId());
				info.setReportTime(new Date());
				info.setTarget(this.url);

				//只保留有效时间的超时次数
				if (!MonitorHandler.exist(info.getKey())) {
					removeTimeoutCount(this.url);
				}
				initTimeoutCount(this.url);
				int totalTimeOutCount = getTimeoutTotalCount(this.url);
				// Example with WarnCount 20: bucket counts 12 and 9 total 21, giving ERROR; 12 and
				// 7 total 19, giving WARNING.
				info.setStatus(totalTimeOutCount >= WarnCount ? MonitorInfo.ERROR_STATUS : MonitorInfo.WARNING_STATUS);
				info.setReportCount(totalTimeOutCount);
				Map<Long, Integer> timeoutCounts = Url2TimeoutCount.get(this.url);
				StringBuilder details = new StringBuilder();
				for (Map.Entry<Long, Integer> e : timeoutCounts.entrySet()) {
					Long btime = e.getKey();
					// Each bucket becomes a line such as [start----start+Interval]=count, with
					// times formatted by DateUtils.
					details.append(String.format("<br/>[%s----%s]=%s", DateUtils.formatDateTime(new Date(btime)), DateUtils.formatDateTime(new Date(btime + Interval)), e.getValue()));
				}
				details.append("<br/>");
				info.addDetails("每段时间超时的次数", details.toString());
				// Stores the report and lets the strategy built with SendEmailCount (default 200)
				// decide whether to email.
				MonitorHandler.addMonitorInfo(info, DefaultSendEmailStrategy.getInstance(SendEmailCount));
			} catch (Exception ee) {
			}
		}

		/**
		 * Sums all bucket counts for the target; 0 when it has none.
		 */
		private int getTimeoutTotalCount(String url) {
			int totalCount = 0;
			LinkedHashMap<Long, Integer> time2IntervalCount = Url2TimeoutCount.get(url);
			if (time2IntervalCount != null) {
				for (Integer intervalCount : time2IntervalCount.values()) {
					totalCount += intervalCount;
				}
			}
			return totalCount;
		}

		private static void removeTimeoutCount(String url) {
			Url2TimeoutCount.remove(url);
		}

		/**
		 * Adds one slow call for the target. A missing or empty bucket list starts a bucket at now
		 * with count 1. Otherwise buckets are walked oldest first: those older than TotalInterval
		 * are queued for removal, and the first one started less than Interval ago is incremented
		 * and ends the walk. If none matched, a new bucket starts at now.
		 */
		private static void initTimeoutCount(String url) {
			LinkedHashMap<Long, Integer> time2IntervalCount = Url2TimeoutCount.get(url);

			long now = System.currentTimeMillis();
			if (time2IntervalCount == null) {
				time2IntervalCount = new LinkedHashMap<Long, Integer>();
			}
			if (time2IntervalCount.size() == 0) {
				time2IntervalCount.put(now, 1);
			} else {
				List<Long> removeKeys = new ArrayList<Long>();

				boolean addNewTime = true;
				// With defaults and buckets at 0 and 15 min, a call at 20 min increments the
				// 15-min bucket; a call at 80 min removes both and opens a bucket at 80.
				for (Map.Entry<Long, Integer> e : time2IntervalCount.entrySet()) {
					long time = e.getKey();
					if(now - time > TotalInterval) {
						removeKeys.add(time);
						continue;
					}
					if (now - time < Interval) {
						e.setValue(e.getValue() + 1);
						addNewTime = false;
						break;
					}
				}
				if(addNewTime) {
					time2IntervalCount.put(now, 1);
				}
				// Removal happens after the loop because removing from the map while iterating its
				// entrySet would throw ConcurrentModificationException.
				for(Long removeKey : removeKeys) {
					time2IntervalCount.remove(removeKey);
				}
			}
			Url2TimeoutCount.put(url, time2IntervalCount);
		}
		
		private static String normalizeUrl(String url) {
			String HttpPre = "http://";
			String HttpsPre = "https://";
			String Question = "?";
			String MarkDown = "#";
			boolean startHttp = url.startsWith(HttpPre);
			boolean startHttps = url.startsWith(HttpsPre);
			url = startHttp ? url.substring(HttpPre.length()) : url;
			url = startHttps ? url.substring(HttpsPre.length()) : url;
			
			int paramIndex = url.indexOf(Question);
			url = paramIndex == -1 ? url : url.substring(0, paramIndex);
			
			int mdIndex = url.indexOf(MarkDown);
			url = mdIndex == -1 ? url : url.substring(0, mdIndex);
			return url;
		}
		
	}

	/**
	 * One worker thread, so slow reports are handled in submit order.
	 */
	private static final ExecutorService SlowActionMonitorService = Executors.newFixedThreadPool(1);

	private static void addSlowActionMonitorInfo(long executeTime, String url) {
		ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		// Threshold in ms from config, default 300, read again on each call.
		if (executeTime >= reader.getValueLong("SlowActionExecuteTime", 300)) {
			SlowActionMonitorService.execute(new AddSlowActionMonitorRun(url));
		}
	}

}
