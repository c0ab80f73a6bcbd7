/*
 * Starts an RMI endpoint for server commands on a background thread. It creates the service class
 * named by the ServerCommandService setting, works out this host's IP, ID, app name and port, and
 * records them as a row through ServerConfigDao. It then creates a registry on that port and binds
 * the service under the server ID. The state lives in static fields written by start's thread and
 * read by shutDown, which does nothing until a registry exists. Startup failures are logged on the
 * background thread and never reach the caller of start.
 */
package com.selvivel.common.rmi;

import com.selvivel.common.db.DbException;
import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.config.reader.ConfigSimpleReader;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 指令服务启动类
 */
public class ServerCommanServiceStarter {

	private static Registry registry;
	private static ServerConfig serverConfig;

	private static final int DEFAULT_SERVER_PORT = 9991;

	private static ServerCommandService serverCommandService;

	public static void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// False means no service class is configured or it could not be created, so
					// startup stops without writing a row or binding a port.
					if (!initService()) {
						return;
					}
					// Must run before bindPort, which reads the IP, port and ID filled in here.
					initServerConfig();
					bindPort();
				} catch (RemoteException re) {
					getLogger().error("Create app remote error", re);
				} catch (AlreadyBoundException ae) {
					getLogger().error("Already bind exception:" + ae);
				} catch (DbException e) {
					getLogger().error("", e);
				} catch (UnknownHostException e) {
					getLogger().error("获取本地ip错误", e);
				} catch (Exception e) {
					getLogger().error("Unknow exception", e);
				}
			}
		}).start();
	}

	private static void initServerConfig() throws DbException, UnknownHostException {
		ConfigSimpleReader configSimpleReader = ConfigReaderManager.getSimpleReader();

		serverConfig = new ServerConfig();
		serverConfig.setServerIp(InetAddress.getLocalHost().getHostAddress());
		serverConfig.setServerId(configSimpleReader.getServerId());
		serverConfig.setAppName(configSimpleReader.getAppName());

		// An explicit ServerPort setting wins. Otherwise the default port is offset by the number
		// of rows already stored for this IP; for example, two rows give 9991 + 2 = 9993.
		Integer port = configSimpleReader.getValueInt("ServerPort");
		if (port != null) {
			serverConfig.setServerPort(port);
		} else {
			// The count is taken before the delete below, so a row left earlier by this same
			// server ID is included in the offset.
			long startServerCount = ServerConfigDao.selectCount(serverConfig.getServerIp());
			port = (int) (DEFAULT_SERVER_PORT + startServerCount);
			serverConfig.setServerPort(port);
		}

		// 删除同ServerId历史数据
		ServerConfigDao.delete(serverConfig.getServerId());

		// A failed insert is retried once with the next port, for example 9993 then 9994. A second
		// failure throws, start's thread logs it, and nothing is bound.
		if (!ServerConfigDao.insert(serverConfig)) {
			// 此处端口占用，设置为port+1，再执行一次insert
			serverConfig.setServerPort(++port);
			if (!ServerConfigDao.insert(serverConfig)) {
				throw new RuntimeException("端口被重复占用: " + serverConfig.toString());
			}
		}
	}

	private static boolean initService() throws Exception {
		try {
			String clazzName = ConfigReaderManager.getSimpleReader().getValueStr("ServerCommandService");
			if (clazzName == null) {
				return false;
			}
			// The named class must implement ServerCommandService and have a no-argument
			// constructor that newInstance can call. Any failure is logged here and becomes false.
			serverCommandService = (ServerCommandService) Class.forName(clazzName).newInstance();
			return true;
		} catch (Exception e) {
			getLogger().error("", e);
		}
		return false;
	}

	private static void bindPort() throws RemoteException, AlreadyBoundException, AccessException {
		// One factory serves both client and server sockets and is built from this host's IP and
		// the chosen port.
		RmiSocketFactory factory = new RmiSocketFactory(serverConfig.getServerIp(), serverConfig.getServerPort());
		// If the port is already taken, createRegistry throws a RemoteException, which start logs.
		registry = LocateRegistry.createRegistry(serverConfig.getServerPort(), factory, factory);
		registry.bind(serverConfig.getServerId(), serverCommandService);

		getLogger().info(String.format("bind rmi: serverId:%s, serverIp:%s, serverPort:%s", serverConfig.getServerId(),
				serverConfig.getServerIp(), serverConfig.getServerPort()));

		getLogger().info("Service Started!");
	}

	public static void shutDown() {
		try {
			if (registry != null) {
				// Startup sets serverConfig before registry, so a non-null registry means the
				// config is present too.
				registry.unbind(serverConfig.getServerId());

				// 删除DB记录
				ServerConfigDao.delete(serverConfig.getServerId());

				// Releases the port and the RMI threads; start() exports both again.
				UnicastRemoteObject.unexportObject(serverCommandService, true);
				UnicastRemoteObject.unexportObject(registry, true);
			}
		} catch (RemoteException remoteException) {
			getLogger().error("Unbind error", remoteException);
		} catch (Exception e) {
			getLogger().error("Unknow exception", e);
		}
	}

	private static Logger getLogger() {
		// The logger is looked up on each call instead of being held in a field.
		return LoggerFactory.getLogger(ServerCommanServiceStarter.class);
	}
}
