/*
 * Serves as both client and server socket factory for RMI: client sockets connect to whatever host
 * and port RMI asks for, while server sockets listen only on serverIp.
 */
package com.selvivel.common.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * RMI的套接字工厂：服务端套接字绑定在本服务的IP上
 */
public class RmiSocketFactory implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {

	private static final long serialVersionUID = -4717339400927400217L;

	private final String serverIp;
	private final int serverPort;

	public RmiSocketFactory(String serverIp, int serverPort) {
		this.serverIp = serverIp;
		this.serverPort = serverPort;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return new Socket(host, port);
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		// Backlog 0 leaves the queue length to the platform default; the port comes from RMI, not
		// from serverPort.
		return new ServerSocket(port, 0, InetAddress.getByName(serverIp));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RmiSocketFactory)) {
			return false;
		}
		RmiSocketFactory other = (RmiSocketFactory) obj;
		return serverPort == other.serverPort && serverIp.equals(other.serverIp);
	}

	@Override
	public int hashCode() {
		return serverIp.hashCode() * 31 + serverPort;
	}
}
