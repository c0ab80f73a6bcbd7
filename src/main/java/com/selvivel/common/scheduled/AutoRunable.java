package com.selvivel.common.scheduled;

/**
 * Base for scheduled tasks: beforeRun and beforeDestory default to no-ops, so subclasses only have
 * to supply run.
 */
public abstract class AutoRunable {

	/**
	 * 判断能否运行
	 * 
	 * @throws Exception
	 */
	public void beforeRun() throws Exception {
	}

	/**
	 * 执行
	 * 
	 * @throws Exception
	 */
	public abstract void run() throws Exception;

	/**
	 * 销毁执行
	 * 
	 * @throws Exception
	 */
	public void beforeDestory() throws Exception {
	}

}
