/*
 * Throttles alert emails per monitor key with a growing wait. Instances are shared per triple of
 * report threshold, step minutes and reset minutes. send emails only once the report count reaches
 * the threshold, and keeps, for each MonitorInfo key, a send count and the last send time that
 * together set how long the next email must wait.
 */
package com.selvivel.common.monitor.sendEmail;

import com.selvivel.common.data.MapData;
import com.selvivel.common.monitor.MonitorEmailClient;
import com.selvivel.common.monitor.MonitorInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DefaultSendEmailStrategy implements SendEmailStrategy {

    /**
     * Read outside the lock; only creation is synchronized.
     */
    private static final Map<String, DefaultSendEmailStrategy> Instances = new ConcurrentHashMap<String, DefaultSendEmailStrategy>();
    /**
     * Per MonitorInfo key: sendCount and preSendTime, the latter in epoch millis.
     */
    private final Map<String, MapData> monitorInfo2KeySendState = new ConcurrentHashMap<String, MapData>();
    // 报警次数触发
    private final int sendEmailReportCount;
    // 每次增加的时间，单位:分钟
    private final int addTime;
    // 清空发送次数的时间间隔，如果超过这个时间，会清理这个次数的累加。单位:分钟
    private final int clearSendCountTimeInterval;

    private DefaultSendEmailStrategy(int sendEmailReportCount, int addTime, int clearSendCountTimeInterval) {
        this.sendEmailReportCount = sendEmailReportCount;
        this.addTime = addTime;
        this.clearSendCountTimeInterval = clearSendCountTimeInterval;
    }

    public static DefaultSendEmailStrategy getInstance(int sendEmailReportCount) {
        return getInstance(sendEmailReportCount, 10);
    }

    public static DefaultSendEmailStrategy getInstance(int sendEmailReportCount, int addTime) {
        return getInstance(sendEmailReportCount, addTime, 60);
    }

    public static DefaultSendEmailStrategy getInstance(int sendEmailReportCount, int addTime,
            int clearSendCountTimeInterval) {
        // Example: getInstance(30) gives key 30_10_60, so every caller passing those values shares
        // one instance and its send state.
        String strategyKey = String.format("%s_%s_%s", sendEmailReportCount, addTime, clearSendCountTimeInterval);
        DefaultSendEmailStrategy instance = Instances.get(strategyKey);
        if (instance == null) {
            synchronized (DefaultSendEmailStrategy.class) {
                instance = Instances.get(strategyKey);
                if (instance == null) {
                    instance = new DefaultSendEmailStrategy(sendEmailReportCount, addTime, clearSendCountTimeInterval);
                    Instances.put(strategyKey, instance);
                }
            }
        }
        return instance;
    }

    @Override
    public void send(MonitorInfo info) {
        // 超过发送邮件的报警次数
        if (info.getReportCount() >= sendEmailReportCount) {
            String infokey = info.getKey();
            long curTime = System.currentTimeMillis();

            MapData sendState = monitorInfo2KeySendState.get(infokey);
            if (sendState == null) {
                sendState = new MapData();
            }

            int sendCount = sendState.getInt("sendCount");
            // With addTime 10 and interval 60, the wait after each send grows through 10, 20 and
            // on to 50 minutes. Once sendCount reaches 6, 10*6 >= 60 resets it to 0, which allows
            // the next email with no wait and restarts the count at 1.
            sendCount = (addTime * sendCount) >= clearSendCountTimeInterval ? 0 : sendCount;

            // 可以发送邮件的条件： 上一次发送时间 + N分钟 <= 当前时间
            if (TimeUnit.MINUTES.toMillis(addTime * sendCount) + sendState.getlong("preSendTime") <= curTime) {
                sendState.put("sendCount", sendCount + 1);
                sendState.put("preSendTime", curTime);
                // 发送邮件
                MonitorEmailClient.getInstance().sendErrorMsg(info);
                // State is stored only when an email goes out, so a report that is held back
                // changes nothing.
                monitorInfo2KeySendState.put(infokey, sendState);
            }
        }
    }
}
