package com.selvivel.common.hessian;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.io.HessianRemoteObject;

import java.lang.reflect.Proxy;
import java.net.URL;

/**
 * Hessian proxy factory whose proxies are NewHessianProxy, so every call's outcome is reported
 * to the ServiceStateManager.
 */
public class NewHessianProxyFactory extends HessianProxyFactory {

	@Override
	public Object create(Class<?> api, URL url, ClassLoader loader) {
		// Fails early, before the proxy is built.
		if (api == null) {
			throw new NullPointerException("api must not be null for HessianProxyFactory.create()");
		}
		// The proxy implements both the api and HessianRemoteObject, so callers can cast it to
		// either one.
		return Proxy.newProxyInstance(loader, new Class[] { api, HessianRemoteObject.class },
				new NewHessianProxy(url, this, api));
	}
}
