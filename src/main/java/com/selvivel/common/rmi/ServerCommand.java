/*
 * Serializable command passed to remote servers over RMI. It carries an id, the app name that
 * ServerCommandHelper uses to choose target servers, and a MapData of parameters, and has no
 * behaviour beyond its accessors.
 */
package com.selvivel.common.rmi;

import com.selvivel.common.data.MapData;

import java.io.Serializable;

public class ServerCommand implements Serializable {
	private static final long serialVersionUID = -1836691134476560976L;

	private int id;
	private String appName;
	private MapData params;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public MapData getParams() {
		return params;
	}

	public void setParams(MapData params) {
		this.params = params;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
