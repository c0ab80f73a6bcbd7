/*
 * Counts exceptions per service URL and turns them into SERVICE_STATUS_TYPE monitor records handed
 * to MonitorHandler. incServiceExceptionCount bumps a shared AtomicInteger per URL and reports an
 * error on every Nth exception, while clearServiceExceptionCount resets the counter and reports
 * normal. Both go through saveStatus, which reads the count back from the map, so the map must be
 * updated before it is called. When the UseMonitor setting is false both calls do nothing.
 */
package com.selvivel.common.monitor;

import com.selvivel.common.monitor.sendEmail.DefaultSendEmailStrategy;
import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.config.reader.ConfigSimpleReader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务的状态管理，用户具备两个功能 1. 根据服务异常信息， 更新当前的服务异常次数 2. 根据服务运行状态， 清除当前服务的异常信息
 * 
 */
public class ServiceStateManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceStateManager.class);

    public ServiceStateManager() {
        this(1);
    }

    /**
     * A threshold of zero or less keeps the default of 1, so the modulo in
     * incServiceExceptionCount never divides by zero.
     */
    public ServiceStateManager(int exceptionNumsForSaveStatus) {
        if (exceptionNumsForSaveStatus > 0) {
            this.exceptionNumsForSaveStatus = exceptionNumsForSaveStatus;
        }
        useMonitor = ConfigReaderManager.getSimpleReader().getValueBoolean("UseMonitor", true);
    }

    private int exceptionNumsForSaveStatus = 1;
    private boolean useMonitor = true;

    private ConcurrentHashMap<String, AtomicInteger> service2ExceptionCountMap = new ConcurrentHashMap<String, AtomicInteger>();

    @Deprecated
    public void incServiceExceptionCount(String serviceUrl) {
        incServiceExceptionCount(serviceUrl, null);
    }

    public void incServiceExceptionCount(String serviceUrl, Throwable ta) {
        if (!useMonitor) {
            return;
        }

        // putIfAbsent, so two first errors racing on one URL share one counter.
        AtomicInteger exceptionCount = service2ExceptionCountMap.get(serviceUrl);
        if (exceptionCount == null) {
            service2ExceptionCountMap.putIfAbsent(serviceUrl, new AtomicInteger(0));
            exceptionCount = service2ExceptionCountMap.get(serviceUrl);
        }

        // With a threshold of 3, counts 3, 6 and 9 report; with 1, every exception reports.
        if (exceptionCount.incrementAndGet() % exceptionNumsForSaveStatus == 0) {
            saveStatus(serviceUrl, ta);
        }

    }

    public void clearServiceExceptionCount(String serviceUrl) {
        if (!useMonitor) {
            return;
        }
        AtomicInteger exceptionCount = service2ExceptionCountMap.get(serviceUrl);
        // An unseen URL or a non-zero counter is replaced by a zero counter and reported normal
        // once; a counter already at zero is left alone, so repeated successes send nothing.
        if (exceptionCount == null || exceptionCount.get() > 0) {
            exceptionCount = new AtomicInteger(0);
            service2ExceptionCountMap.put(serviceUrl, exceptionCount);
            saveStatus(serviceUrl, null);
        }
    }

    private void saveStatus(String serviceUrl, Throwable ta) {
        if (!service2ExceptionCountMap.containsKey(serviceUrl)) {
            return;
        }
        int exceptionCount = service2ExceptionCountMap.get(serviceUrl).get();

        ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
        String serverId = reader.getServerId();
        String appName = reader.getAppName();
        MonitorInfo info = new MonitorInfo();
        info.setAppName(appName);
        info.setServerId(serverId);
        info.setType(MonitorInfo.SERVICE_STATUS_TYPE);
        info.setTarget(serviceUrl);

        try {
            if (exceptionCount > 0) {
                // When MonitorHandler holds no record under this key, the count restarts at 1 in
                // both the report and the counter, so the reported count only grows while a record
                // exists.
                boolean cacheExceptExist = MonitorHandler.exist(info.getKey());
                if (!cacheExceptExist) {
                    exceptionCount = 1;
                    service2ExceptionCountMap.put(serviceUrl, new AtomicInteger(exceptionCount));
                }
                info.setReportCount(exceptionCount);
                info.setStatus(MonitorInfo.ERROR_STATUS);
                if (ta != null) {
                    StringWriter sWriter = new StringWriter();
                    PrintWriter pWriter = new PrintWriter(sWriter);
                    ta.printStackTrace(pWriter);
                    info.addDetails("ExceptionStack", sWriter.toString());
                }
                // Error reports carry an email strategy whose threshold is the
                // serviceInvokeSendEmailCount setting, with 30 passed as the default.
                MonitorHandler
                        .addMonitorInfo(
                                info,
                                DefaultSendEmailStrategy.getInstance(
                                        reader.getValueInt("serviceInvokeSendEmailCount", 30)));
            } else {
                // A normal report overwrites the stack trace detail with an empty string and is
                // sent without an email strategy.
                info.setStatus(MonitorInfo.NORMAL_STATUS);
                info.addDetails("ExceptionStack", "");
                MonitorHandler.addMonitorInfo(info);
            }
        } catch (Throwable e) {
            // Any failure while reporting is logged, not thrown, so monitoring never interrupts
            // the callers of the count methods.
            LOGGER.error(e.getMessage(), e);
        }
    }
}
