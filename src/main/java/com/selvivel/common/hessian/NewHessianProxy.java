/*
 * Wraps each remote Hessian call to report its outcome per service URL. A successful call clears
 * that URL's exception count, and a failing one increments it with the throwable, which is then
 * rethrown unchanged. Recording runs as a task on a cached thread pool, so the caller does not
 * wait for it. The ServiceStateManager and the pool are static, shared by all instances, and
 * created lazily by init() on the first record. Exceptions thrown while recording are logged and
 * swallowed.
 */
package com.selvivel.common.hessian;

import com.caucho.hessian.client.HessianProxy;
import com.caucho.hessian.client.HessianProxyFactory;
import com.selvivel.common.monitor.ServiceStateManager;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.LoggerFactory;

class NewHessianProxy extends HessianProxy {
	private static final long serialVersionUID = 1L;
	// 业务状态统计器
	private static ServiceStateManager serviceStateManager;
	// 线程池
	private static ExecutorService asynThreadPool;
	// 初始化标志
	private static volatile boolean init = false;

	protected NewHessianProxy(URL url, HessianProxyFactory factory) {
		super(url, factory);
	}

	protected NewHessianProxy(URL url, HessianProxyFactory factory,
			Class<?> type) {
		super(url, factory, type);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// Read before the call so that both the success and the failure path report under the same
		// key.
		String serviceUrl = super.getURL().toString();
		try {
			Object res = super.invoke(proxy, method, args);
			recordExecLog(serviceUrl, null);
			return res;
		} catch (Throwable ta) {
			recordExecLog(serviceUrl, ta);
			throw ta;
		}

	}

	private static void recordExecLog(String serviceUrl, Throwable throwable) {
		init();
		// init() must come first, because the pool and manager stay null until it has run.
		asynThreadPool.execute(new RecordLog(serviceUrl, throwable));
	}

	/**
	 * Carries one call outcome to the pool, where a null throwable means success.
	 */
	private static final class RecordLog implements Runnable {
		private String serviceUrl;
		private Throwable throwable;

		public RecordLog(String serviceUrl, Throwable throwable) {
			this.serviceUrl = serviceUrl;
			this.throwable = throwable;
		}

		@Override
		public void run() {
			try {
				if (throwable == null) {
					serviceStateManager.clearServiceExceptionCount(serviceUrl);
				} else {
					serviceStateManager.incServiceExceptionCount(serviceUrl,
							throwable);
				}
			} catch (Exception e) {
				LoggerFactory.getLogger(NewHessianProxy.class).error("", e);
			}
		}
	}

	/**
	 * Lazy double-checked setup; the flag is volatile, so a thread that sees it true also sees the
	 * assigned fields.
	 */
	private static void init() {
		if (!init) {
			synchronized (NewHessianProxy.class) {
				if (!init) {
					serviceStateManager = new ServiceStateManager();
					asynThreadPool = Executors.newCachedThreadPool();
					init = true;
				}
			}
		}
	}
}
