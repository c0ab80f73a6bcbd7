/*
 * Describes one running command server (its ID, IP, port and app name) stored in a
 * SimpleProperties map. ServerConfigDao filters on the same key strings, inserts this map as a row
 * and rebuilds instances from query rows, so the key constants must match the RMI_Server columns.
 */
package com.selvivel.common.rmi;

import com.selvivel.common.data.MapData;
import com.selvivel.common.data.SimpleProperties;

import java.io.Serializable;

public class ServerConfig implements Serializable {
	private static final long serialVersionUID = -4576000218162278466L;

	private final SimpleProperties simpleProperties;

	public ServerConfig() {
		simpleProperties = new SimpleProperties();
	}

	public ServerConfig(MapData mapData) {
		simpleProperties = new SimpleProperties(mapData);
	}

	public ServerConfig(ServerConfig serverConfig) {
		this.simpleProperties = new SimpleProperties(serverConfig.simpleProperties);
	}

	/**
	 * Returns the backing map itself, so changing it changes this config.
	 */
	public SimpleProperties toMap() {
		return simpleProperties;
	}

	/**
	 * ServerConfigDao uses the same string when it deletes rows by server ID.
	 */
	public static final String ServerIdField = "ServerId";

	public String getServerId() {
		return simpleProperties.getString(ServerIdField);
	}

	public void setServerId(String serverId) {
		simpleProperties.put(ServerIdField, serverId);
	}

	public static final String ServerIpField = "ServerIp";

	public String getServerIp() {
		return simpleProperties.getString(ServerIpField);
	}

	public void setServerIp(String serverIp) {
		simpleProperties.put(ServerIpField, serverIp);
	}

	public static final String ServerPortField = "ServerPort";

	public int getServerPort() {
		return simpleProperties.getInt(ServerPortField);
	}

	public void setServerPort(int serverPort) {
		simpleProperties.put(ServerPortField, serverPort);
	}

	public static final String AppNameField = "AppName";

	public String getAppName() {
		return simpleProperties.getString(AppNameField);
	}

	public void setAppName(String appName) {
		simpleProperties.put(AppNameField, appName);
	}

	@Override
	public String toString() {
		return simpleProperties.toString();
	}
}
