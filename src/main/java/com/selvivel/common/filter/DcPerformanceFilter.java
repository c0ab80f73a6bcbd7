/*
 * Times each request through the rest of the chain and, unless the status is 404, sends the
 * request URL and elapsed milliseconds to the data collector set up in init. A request at or above
 * the slow threshold also queues a task on a one-thread executor. That task counts slow hits per
 * normalized URL in time buckets and reports the total to MonitorHandler. Bucket state is touched
 * only by that single worker thread, so its plain HashMaps are never accessed from two threads at
 * once.
 */
package com.selvivel.common.filter;

import com.selvivel.common.DateUtils;
import com.selvivel.common.monitor.MonitorHandler;
import com.selvivel.common.monitor.MonitorInfo;
import com.selvivel.common.monitor.sendEmail.DefaultSendEmailStrategy;
import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.config.reader.ConfigSimpleReader;
import com.selvivel.dc.tools.DataFix;
import com.selvivel.dc.tools.DataObj;
import com.selvivel.dc.tools.DataOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DcPerformanceFilter implements Filter {

	private static final Logger logger = Logger.getLogger(DcPerformanceFilter.class);
	/**
	 * Starts at 1 and is replaced by the id that registerProxy returns in init; every DataObj is
	 * tagged with it.
	 */
	private static int filterDataObjTypeId =1;
	private static final String filterDataObjName = "性能监控日志数据";
	public void destroy() {
		// shutdown lets queued slow-action tasks finish but refuses new ones. A later execute
		// throws, and doFilter catches that.
		DataOutput.instance.close();
		SlowActionMonitorService.shutdown();
	}

	public void doFilter(ServletRequest req, ServletResponse rsp, FilterChain chain)
			throws IOException, ServletException {
        long startTime = System.currentTimeMillis();
        chain.doFilter(req, rsp);
        // Read after the chain returns so the final status is seen. A 404 response is neither
        // recorded nor counted as slow.
        int status = ((HttpServletResponse) rsp).getStatus();
        if (status == 404) return;
        long executeTime = System.currentTimeMillis() - startTime;
        try {
			Map<String, String> dataMap = genPerformanceMap(executeTime, req);
			addSlowActionMonitorInfo(Long.valueOf(dataMap.get("ExecuteTime")), String.valueOf(dataMap.get("PerformanceUrl")));
			DataObj obj = new DataObj(dataMap, filterDataObjTypeId);
			DataOutput.instance.output(obj);
		} catch (Exception e) {
		}
	}
	private static final class AddSlowActionMonitorRun implements Runnable{
		private static final ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		private static long Minute = TimeUnit.MINUTES.toMillis(1);
		/**
		 * Bucket width and the window kept per URL. They are configured in minutes and held in
		 * milliseconds; the defaults of 10 and 60 minutes become 600000 and 3600000 ms.
		 */
		private static long Interval = reader.getValueLong("RecoredActionIntervalMinute", 10) * Minute;
		private static long TotalInterval = reader.getValueLong("TotalRecoredActionIntervalMinute", 60) * Minute;
//		被记录慢Action是在哪个时间间隔内超过多少次
		private static Map<String, LinkedHashMap<Long, Integer>> Url2TimeoutCount = new HashMap<String, LinkedHashMap<Long, Integer>>();
		/**
		 * The window total at which a report turns from warning to error. With the default of 20,
		 * 19 hits give a warning and 20 give an error.
		 */
		private static long WarnCount = reader.getValueLong("SlowActionWarnCount", 20);
		private static int SendEmailCount = reader.getValueInt("SlowActionSendEmailCount", 200);
	
		private String url;
		/**
		 * Normalizing here lets the same page with a different query or fragment share one set of
		 * buckets.
		 */
		private AddSlowActionMonitorRun(String url){
			this.url = normalizeUrl(url);
		}
		public void run() {
			try {
				MonitorInfo info = new MonitorInfo();
				info.setType(MonitorInfo.HTTP_REQUEST_TYPE);
				info.setAppName(reader.getAppName());
				info.setServerId(reader.getServerId());
				info.setReportTime(new Date());
				info.setTarget(url);
				if(!MonitorHandler.exist(info.getKey())){
//					如果MonitorHandler中不存在这个key，同步删除该url对应的超时信息
					removeTimeoutCount(url);
				}
				// The current hit is recorded before the total is taken, so the report always
				// includes it.
				initTimeoutCount(url);
				int totalTimeOutCount = getTimeoutTotalCount(url);
				info.setStatus(totalTimeOutCount >= WarnCount ? MonitorInfo.ERROR_STATUS : MonitorInfo.WARNING_STATUS);
				info.setReportCount(totalTimeOutCount);
				Map<Long, Integer> timeoutCounts = Url2TimeoutCount.get(url);
				StringBuilder details = new StringBuilder();
				for(Map.Entry<Long, Integer> e : timeoutCounts.entrySet()){
					Long btime = e.getKey();
					// Adds one line per bucket with its start, its start plus Interval, and its
					// count.
					details.append(String.format("<br/>[%s----%s]=%s", DateUtils.formatDateTime(new Date(btime)), DateUtils.formatDateTime(new Date(btime+Interval)),e.getValue()));
				}
				details.append("<br/>");
				info.addDetails("每段时间超时的次数", details.toString());
				MonitorHandler.addMonitorInfo(info, DefaultSendEmailStrategy.getInstance(SendEmailCount));
			} catch (Exception e) {
			}
		}
		/**
		 * 得到url超时的总次数
		 */
		private int getTimeoutTotalCount(String url){
			int totalCount = 0;
			LinkedHashMap<Long, Integer> time2IntervalCount = Url2TimeoutCount.get(url);
			if(time2IntervalCount != null){
				for(Integer intervalCount : time2IntervalCount.values()){
					totalCount+= intervalCount;
				}
			}
			return totalCount;
		}
		/**
		 *删除某个url的超时信息 
		 */
		private static void removeTimeoutCount(String url){
			Url2TimeoutCount.remove(url);
		}
		/**
		 * 初始化某个url的慢Action统计
		 */
		private static void initTimeoutCount(String url){
			LinkedHashMap<Long, Integer> time2IntervalCount = Url2TimeoutCount.get(url);
			long now = System.currentTimeMillis();
			if(time2IntervalCount == null){
				time2IntervalCount = new LinkedHashMap<Long, Integer>();
			}
			if(time2IntervalCount.size() == 0){
				time2IntervalCount.put(now, 1);
			}else{
				List<Long> removeKeys = new ArrayList<Long>();
				boolean addNewTime = true;
				// Trace with the default widths and buckets at minutes 0 and 12. At minute 15,
				// bucket 0 is 15 old, neither expired nor under 10, so it is passed; bucket 12 is
				// 3 old and takes the hit. At minute 65, bucket 0 is over 60 old and is queued for
				// removal, bucket 12 is 53 old, and a new bucket starts at 65.
				for(Map.Entry<Long,Integer> e : time2IntervalCount.entrySet()){
					long time = e.getKey();
					if(now -time > TotalInterval){
						removeKeys.add(time);
						continue;
					}
					if(now - time < Interval){
						e.setValue(e.getValue()+1);
						addNewTime = false;
						// Stopping at the first live bucket is enough because buckets are added in
						// time order, so every expired bucket comes before it.
						break;
					}
				}
				if(addNewTime){
					time2IntervalCount.put(now, 1);
				}
				// Removal waits until after the loop, because removing during the entry iteration
				// would throw ConcurrentModificationException.
				for(Long removeKey : removeKeys){
					time2IntervalCount.remove(removeKey);
				}
			}
			
			Url2TimeoutCount.put(url, time2IntervalCount);
		}
		
		private static String normalizeUrl(String url){
			boolean startHttp = url.startsWith("http://");
			boolean startHttps = url.startsWith("https://");
			url = startHttp ? url.substring("http://".length()) : url;
			url = startHttps ? url.substring("https://".length()) : url;
			int paramIndex = url.indexOf('?');
			url = paramIndex == -1 ? url : url.substring(0,paramIndex);
			int mdIndex = url.indexOf('#');
			url = mdIndex == -1 ? url : url.substring(0, mdIndex);
			return url;
		}
	}
	private static final ExecutorService SlowActionMonitorService = Executors.newFixedThreadPool(1);
	/**
	 * 如果该url的请求很耗时，把该条SlowActionMonitorInfo添加到监控中。
	 */
	@SuppressWarnings("resource")
	private static void addSlowActionMonitorInfo( long executeTime,String url) {
		ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		// The threshold comes from the config reader on every call, with a default of 300 ms. A
		// slower request queues one task, and doFilter does not wait for it.
		if(executeTime >= reader.getValueLong("SlowActionExecuteTime", 300)){
			SlowActionMonitorService.execute(new AddSlowActionMonitorRun(url));
		}
	}
	
	private Map<String, String> genPerformanceMap(long executeTime,ServletRequest req){
		HttpServletRequest httpReq = (HttpServletRequest) req;
		Map<String, String> performanceInfoMap = new HashMap<String, String>();
		performanceInfoMap.put("PerformanceUrl", httpReq.getRequestURL().toString());
		performanceInfoMap.put("ExecuteTime", String.valueOf(executeTime));
		return  performanceInfoMap;
	}


	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			System.out.println("DcPerformanceFilter init...");
			ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
			int dataSendPerSize = Integer.valueOf(reader.getValueStr("DataSendPerSize", "1"));
			// With no DcMasterPort set, parsing the empty default throws; the error is logged and
			// the data collector is never started.
			int port = Integer.valueOf(reader.getValueStr("DcMasterPort", ""));
			String ip = reader.getValueStr("DcMasterIp", "");
			filterDataObjTypeId = DataOutput.registerProxy(filterDataObjName,getDataFix());
			DataOutput.init(logger, dataSendPerSize, ip, port);
			DataOutput.instance.start();
		} catch (Exception e) {
			logger.error("DcPerformanceFilter init error:", e);
		}
	}
	
	/**
	 * Subclasses can override this to register a different DataFix.
	 */
	protected DataFix getDataFix() {
		return new PerformanceDataFix();
	}
	
}
