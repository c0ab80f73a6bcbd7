package com.selvivel.common.rmi;

import com.selvivel.common.data.MapData;
import com.selvivel.common.result.Result;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * 服务器指令接口
 */
public interface ServerCommandService extends Remote {

	/**
	 * 执行指令
	 * 
	 * @param command
	 *            执行的命令内容
	 * @return 指令执行后结果信息
	 */
	Result<MapData> executeCommand(ServerCommand command) throws RemoteException;
}
