/*
 * Sends one ServerCommand to every server registered for the command's app name. It looks each
 * server up in its RMI registry by server ID and collects one result per server.
 */
package com.selvivel.common.rmi;

import com.selvivel.common.data.MapData;
import com.selvivel.common.result.Result;
import com.selvivel.common.result.ResultCode;

import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

public class ServerCommandHelper {

	private static ServerCommandHelper instance;

	/**
	 * Lazily creates one shared helper on the first call, checking again inside the class lock
	 * before creating it.
	 */
	public static ServerCommandHelper getInstace() {
		if (instance == null) {
			synchronized (ServerCommandHelper.class) {
				if (instance == null) {
					instance = new ServerCommandHelper();
				}
			}
		}
		return instance;
	}

	public List<Result<MapData>> execute(ServerCommand command) {
		try {
			// A database failure in this lookup returns an empty list, the same result as when no
			// servers are registered for the app.
			List<ServerConfig> configs = ServerConfigDao.selectByAppName(command.getAppName());
			List<Result<MapData>> results = new ArrayList<>();
			for (ServerConfig serverConfig : configs) {
				// Servers are called one after another, so a slow server delays the rest. A
				// failing server adds an EXCEPTION result in its place instead of stopping the
				// loop.
				results.add(remote(command, serverConfig));
			}
			return results;
		} catch (Exception e) {
			LoggerFactory.getLogger(ServerCommandHelper.class).error("", e);
		}
		return Collections.emptyList();
	}

	private Result<MapData> remote(ServerCommand command, ServerConfig config) {
		try {
			ServerCommandService server = (ServerCommandService) LocateRegistry
					.getRegistry(config.getServerIp(), config.getServerPort()).lookup(config.getServerId());

			return server.executeCommand(command);
		} catch (Exception e) {
			LoggerFactory.getLogger(ServerCommandHelper.class).error("remote command error: " + config, e);
			return new Result<MapData>(ResultCode.EXCEPTION);
		}
	}
}
