/*
 * Looks up alert recipients in the MonitorEmails table for one app name and error type, turning
 * each row into a MonitorEmailInfo through EMAIL_BUILDER.
 */
package com.selvivel.common.monitor;

import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.ResultObjectBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class MonitorEmailDao {
	private static final PjaDbManager db = PjaDbManager.getDb("pja");
	
	private static final String SELECT_EMAILS_BY_APPNAME_AND_ERRORTYPE = "select AppName, Email, ErrorType from MonitorEmails where AppName = ? and ErrorType = ?;";
	
	public static List<MonitorEmailInfo> selectEmailsByAppName(String appName, int errorType) throws DbException {
		return db.executeQuery_ObjectList(SELECT_EMAILS_BY_APPNAME_AND_ERRORTYPE, new Object[]{appName, errorType}, EMAIL_BUILDER);
	}
	
	/**
	 * Maps one row by column name; the query selects exactly these three columns.
	 */
	public static final ResultObjectBuilder<MonitorEmailInfo> EMAIL_BUILDER = new ResultObjectBuilder<MonitorEmailInfo>() {
		
		public MonitorEmailInfo build(ResultSet rs) throws SQLException {
			MonitorEmailInfo info = new MonitorEmailInfo();
			info.setAppName(rs.getString("AppName"));
			info.setEmail(rs.getString("Email"));
			info.setErrorType(rs.getInt("ErrorType"));
			return info;
		}
	};
}
