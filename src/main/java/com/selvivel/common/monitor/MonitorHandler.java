/*
 * Static front to MonitorDao that stores, deletes, lists and checks monitor reports, optionally
 * emailing after a store. If the DAO cannot be built when the class loads, it stays null, and add,
 * remove and queryList then do nothing or return an empty list.
 */
package com.selvivel.common.monitor;

import com.selvivel.common.monitor.sendEmail.SendEmailStrategy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监控统计模块.
 */
public class MonitorHandler {

  private static Logger logger = LoggerFactory.getLogger(MonitorHandler.class);

  private static MonitorDao monitorDao;

  static {
    // Catches Throwable so that missing HBase classes, which surface as errors, are logged instead
    // of stopping class loading.
    try {
      monitorDao = MonitorDao.getInstance();
    } catch (Throwable ta) {
      String message = ". WARN: 构造monitorDao失败,请检查hadoop,hbase,zookeeper,probuf,common-configuration包是否存在";
      logger.error(ta.getMessage() + message, ta);
    }
  }

  public static void addMonitorInfo(MonitorInfo info) {
	addMonitorInfo(info, null);
  }
  public static void addMonitorInfo(MonitorInfo info, SendEmailStrategy sendEmail) {
	 if(monitorDao == null) {
		 return;
	 }

    // Runs outside the try, so anything it throws reaches the caller.
    info.checkParam();

    try {
      monitorDao.insert(info);

      // Email is tried only after the insert succeeds; a failure in either step is logged and not
      // rethrown.
      if(sendEmail != null) {
    	sendEmail.send(info);
      }
    } catch (Exception e) {
    	//忽略，不能影响主流程
      logger.error(e.getMessage(), e);
    }
  }

  public static void remove(List<String> keys) {
	if(monitorDao == null) {
		return;
	}
	try {
		monitorDao.deleteByKeys(keys);
	} catch (IOException e) {
		logger.error("", e);
	}
  }
  public static List<MonitorInfo> queryList(String queryPrefix) {
    if(monitorDao == null) {
		return new ArrayList<MonitorInfo>();
	}

    List<MonitorInfo> monitorInfoList = null;
    try {
      monitorInfoList = monitorDao.selectList(queryPrefix);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
    // Null when the query fails, unlike the empty list returned when there is no DAO.
    return monitorInfoList;
  }
  
  public static boolean exist(String key) {
	  try {
		// With no DAO the call throws inside the try, so the result is false.
		return monitorDao.selectByKey(key) != null;
	} catch (Exception e) {
		logger.error(e.getMessage(), e);
		return false;
	}
  }
  
}
