/*
 * Stand-in for the maker's monitor client, which can't be had: it is not part of this library and
 * is kept out of its jar. It delivers an alert message by HTTP POST (form fields system, appName,
 * emails, msg) to the monitor URL given to init, and answers whether the server accepted it (2xx).
 */
package com.baitian.monitor.client;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class MonitorClient {

	public static final MonitorClient instance = new MonitorClient();

	private String system;
	private String appName;
	private String monitorUrl;

	public void init(String system, String appName, String monitorUrl) {
		this.system = system;
		this.appName = appName;
		this.monitorUrl = monitorUrl;
	}

	public boolean sendErrorMsg(List<String> emails, String htmlMsg) {
		if (monitorUrl == null) {
			return false;
		}
		try {
			String body = "system=" + URLEncoder.encode(system, "UTF-8") + "&appName=" + URLEncoder.encode(appName, "UTF-8")
					+ "&emails=" + URLEncoder.encode(String.join(",", emails), "UTF-8") + "&msg=" + URLEncoder.encode(htmlMsg, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(monitorUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			int status = conn.getResponseCode();
			conn.disconnect();
			return status >= 200 && status < 300;
		} catch (Exception e) {
			return false;
		}
	}
}
