/*
 * Example remote service that prints the command's id and params to standard output and returns a
 * Result built with its no-argument constructor. Because it extends UnicastRemoteObject, it is
 * exported when constructed and can be bound in a registry.
 */
package com.selvivel.common.rmi;

import com.selvivel.common.data.MapData;
import com.selvivel.common.result.Result;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class ServerCommandServiceImpl extends UnicastRemoteObject implements ServerCommandService {
	private static final long serialVersionUID = -1629942854342926654L;

	protected ServerCommandServiceImpl() throws RemoteException {
		super();
	}

	@Override
	public Result<MapData> executeCommand(ServerCommand command) throws RemoteException {
		System.out.println("executeCommand: " + command.getId() + ", " + command.getParams());
		return new Result<>();
	}
}
