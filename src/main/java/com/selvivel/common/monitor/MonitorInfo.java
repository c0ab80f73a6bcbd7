/*
 * Monitoring record whose fields all live in one MapData under the string key constants, so every
 * getter and setter only reads or writes a map entry. Callers set type, app name, target and
 * server id, then status, report count and details, and checkParam checks the required ones.
 * getKey joins type, app name, target and server id, so one monitored target on one server keeps
 * the same key across repeated reports while status and count change.
 */
package com.selvivel.common.monitor;

import com.selvivel.common.data.MapData;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.time.FastDateFormat;

public class MonitorInfo {

    /**
     * Values stored under Status; ServiceStateManager writes the error and normal ones.
     */
    public static final String ERROR_STATUS = "error";
    public static final String NORMAL_STATUS = "normal";
    public static final String WARNING_STATUS = "warn";
    /*
     * 监控类型
     */
    public static final int SERVICE_STATUS_TYPE = 1;
    public static final int AUTO_RUN_TYPE = 2;
    public static final int HTTP_REQUEST_TYPE = 3;
    public static final int JOB_TYPE = 4;

    public static final String NormalInfoFamily = "normalInfo";
    public static final String DetailInfoFamily = "detailInfo";

    /**
     * Map keys for the fields; each accessor reads or writes data under one of these.
     */
    public static final String Type = "type";
    public static final String Target = "target";
    public static final String ServerId = "serverId";
    public static final String AppName = "appName";
    public static final String Status = "status";
    public static final String ReportCount = "reportCount";
    public static final String ReportTime = "reportTime";
    public static final String Details = "details";

    public static final String TableName = "DC_Monitor";

    /**
     * Thread-safe, so this one instance is shared by every MonitorInfo.
     */
    private static final FastDateFormat YmdHmFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm");

    private MapData data = new MapData();
    
    /**
     * Longest detail value addDetails keeps, in chars; a 6000-char stack trace is cut to its first
     * 5000.
     */
    private final static int maxValueLength = 5000;

    /**
     * Passes the current time, formatted to the minute, as the default for an unset report time.
     */
    public String getReportTime() {
        return data.getString(ReportTime, YmdHmFormat.format(new Date()));
    }

    public void setReportTime(String reportTime) {
        data.put(ReportTime, reportTime);
    }

    public void setReportTime(Date reportTime) {
        setReportTime(YmdHmFormat.format(reportTime));
    }

    /**
     * Requires app name, target, server id and status to be set and the report count to be
     * non-negative; type and details are not checked.
     */
    public void checkParam() {
        if (getAppName() == null) {
            throw new IllegalStateException("AppName is null!");
        }

        if (getTarget() == null) {
            throw new IllegalStateException("Target is null!");
        }
        if (getServerId() == null) {
            throw new IllegalStateException("ServerId is null!");
        }
        if (getStatus() == null) {
            throw new IllegalStateException("Status is null!");
        }

        if (getReportCount() < 0) {
            throw new IllegalStateException("ReportCount=" + getReportCount());
        }
    }
    
    public MonitorInfo(int type, String appName, String target, String serverId, String status, int reportCount, Map<String, String> details) {
        this.setType(type);
        this.setAppName(appName);
        this.setTarget(target);
        this.setServerId(serverId);
        this.setStatus(status);
        this.setReportCount(reportCount);
        this.setDetails(details);
    }
    
    public MonitorInfo(){
        
    }

    /**
     * Example: type 1, app shop, target orderSvc and server s1 give 1_shop_orderSvc_s1. Status and
     * count are left out, so an error report and a later normal report for one service share a
     * key.
     */
    public String getKey() {
        return String.format("%s_%s_%s_%s", getType(), getAppName(), getTarget(), getServerId());
    }

    public String getTarget() {
        return data.getString(Target);
    }

    public void setTarget(String target) {
        data.put(Target, target);
    }

    public String getServerId() {
        return data.getString(ServerId);
    }

    public void setServerId(String serverId) {
        data.put(ServerId, serverId);
    }

    public String getAppName() {
        return data.getString(AppName);
    }

    public void setAppName(String appName) {
        data.put(AppName, appName);
    }

    public String getStatus() {
        return data.getString(Status);
    }

    public void setStatus(String status) {
        data.put(Status, status);
    }

    public int getType() {
        return data.getInt(Type);
    }

    public void setType(int type) {
        data.put(Type, type);
    }

    /**
     * Unchecked cast: whatever was stored under Details comes back typed as a string map.
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getDetails() {
        return (Map<String, String>) data.get(Details);
    }

    public void setDetails(Map<String, String> details) {
        data.put(Details, details);
    }

    /**
     * Reuses the stored map or creates one, puts the value only under a non-null key, then stores
     * the map back so a newly created map is kept; a null key still stores the possibly empty map.
     */
    public void addDetails(String key, String value) {
        Map<String, String> details = getDetails();
        if (details == null) {
            details = new HashMap<String, String>();
        }
        
        if(key != null){
            if(value.length() > maxValueLength){
                // value is too long, truncate it
                value = value.substring(0, maxValueLength);
            }
            details.put(key, value);
        }
        setDetails(details);
    }

    public int getReportCount() {
        return data.getInt(ReportCount);
    }

    public void setReportCount(int reportCount) {
        data.put(ReportCount, reportCount);
    }

    public String toString() {
        return String.format("%s=%s", getKey(), data.toString());
    }
}
