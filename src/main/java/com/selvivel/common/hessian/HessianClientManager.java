package com.selvivel.common.hessian;

import com.caucho.hessian.client.HessianProxyFactory;
import com.selvivel.config.reader.ConfigReaderManager;

import java.net.MalformedURLException;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HessianClientManager {

	private static final Logger logger = LoggerFactory.getLogger(HessianClientManager.class);

	/**
	 * Settings used by genObject: overload on, 60000 ms read, 5000 ms connect, giving the cache
	 * key "true_60000_5000".
	 */
	private static final HessianInput DEFAULT_HESSIAN_INPUT = new HessianInput();

	private static final ConcurrentHashMap<String, HessianProxyFactory> hFactoryMap = new ConcurrentHashMap<String, HessianProxyFactory>();

	private static <T> T genObject(Class<T> api, String urlName) throws MalformedURLException {
		return api.cast(getHessianProxyFactory(DEFAULT_HESSIAN_INPUT).create(api, urlName));
	}

	public static <T> T createHessianService(final Class<T> api, String serverUrl) {
		T hfs = null;
		if (serverUrl != null) {
			if (!serverUrl.contains("://")) {
				serverUrl = "http://" + serverUrl;
			}
			try {
				hfs = genObject(api, serverUrl);
			} catch (MalformedURLException e) {
				logger.error("Create HessianService failed:", e);
			}
		}
		return hfs;
	}

	public static <T> T createHessianService(Class<T> api, String serverUrl,
			HessianInput hessianInput) {
		T hfs = null;
		// A null input or URL returns null with nothing logged.
		if (hessianInput != null && serverUrl != null) {
			if (!serverUrl.contains("://")) {
				serverUrl = "http://" + serverUrl;
			}
			try {
				HessianProxyFactory hFactory = getHessianProxyFactory(hessianInput);
				hfs = api.cast(hFactory.create(api, serverUrl));
			} catch (MalformedURLException e) {
				logger.error("Create HessianService failed:", e);
			}
		}
		return hfs;
	}

	private static HessianProxyFactory getHessianProxyFactory(HessianInput hessianInput) {
		// The key is the settings string, so separate HessianInput objects with equal values share
		// one factory, and changing an input after use makes later calls look up a different key.
		HessianProxyFactory hFactory = hFactoryMap.get(hessianInput.toString());
		if (hFactory == null) {
			// Config is read only on a cache miss, so a factory already cached keeps its type even
			// if this setting later changes.
			boolean isNewProxyUsed = ConfigReaderManager.getSimpleReader().getValueBoolean(
					"ServiceStatusReport", true);
			if (isNewProxyUsed) {
				hFactory = new NewHessianProxyFactory();
			} else {
				hFactory = new HessianProxyFactory();
			}
			hFactory.setOverloadEnabled(hessianInput.isOverloadEnabled());
			hFactory.setConnectTimeout(hessianInput.getConnectTimeout());
			hFactory.setReadTimeout(hessianInput.getReadTimeout());
			hFactoryMap.put(hessianInput.toString(), hFactory);
		}
		return hFactory;
	}

	/**
	 * Mutable settings holder whose setters return this, allowing chained calls such as new
	 * HessianInput().setReadTimeout(30000).
	 */
	public static class HessianInput {
		private boolean isOverloadEnabled = true;

		private long readTimeout = 60 * 1000L;

		private long connectTimeout = 5 * 1000L;

		public HessianInput() {
			super();
		}

		public HessianInput(boolean isOverloadEnabled, long readTimeOut, long connectTimeout) {
			super();
			this.isOverloadEnabled = isOverloadEnabled;
			this.readTimeout = readTimeOut;
			this.connectTimeout = connectTimeout;
		}

		@Override
		public String toString() {
			// Separated, so distinct settings give distinct keys, e.g. "true_1_23" and "true_12_3".
			return "" + this.isOverloadEnabled + "_" + this.readTimeout + "_" + this.connectTimeout;
		}

		public boolean isOverloadEnabled() {
			return isOverloadEnabled;
		}

		public HessianInput setOverloadEnabled(boolean isOverloadEnabled) {
			this.isOverloadEnabled = isOverloadEnabled;
			return this;

		}

		public long getReadTimeout() {
			return readTimeout;
		}

		public HessianInput setReadTimeout(long readTimeOut) {
			this.readTimeout = readTimeOut;
			return this;
		}

		public long getConnectTimeout() {
			return connectTimeout;
		}

		public HessianInput setConnectTimeout(long connectTimeout) {
			this.connectTimeout = connectTimeout;
			return this;
		}
	}
}
