/*
 * Exposes the configured queryers through a lazily created singleton. getInstance reads the config
 * file path from ConfigReaderManager, loads queryers through PairQueryConfigLoader and registers
 * them in a container keyed by table. reload builds a fresh container and swaps it in. The convert
 * methods turn raw field maps into beans through BeanGenerateFacade, using the loader's Convertor.
 */
package com.selvivel.pairquery.core;

import com.selvivel.common.result.Result;
import com.selvivel.common.result.ResultCode;
import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.pairquery.config.PairQueryConfigLoader;
import com.selvivel.pairquery.config.PairQueryConfigurationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PairQueryerFacade {

	private static final Logger LOGGER = LoggerFactory.getLogger(PairQueryerFacade.class);

	// 配置文件路径的配置项名
	private static final String CONFIG_INIT_FILEPATH_PAIRQUERY = "pairQueryFilePath";

	private static volatile PairQueryerFacade instance;

	private final PairQueryConfigLoader configLoader = new PairQueryConfigLoader();

	private volatile PairQueryerContainer queryerContainer = new DefaultPairQueryerContainer();

	/**
	 * Double-checked locking: the volatile instance is assigned only after init finishes loading,
	 * so other threads never see a half-filled facade.
	 */
	public static PairQueryerFacade getInstance() {
		if (instance == null) {
			synchronized (PairQueryerFacade.class) {
				if (instance == null) {
					init();
				}
			}
		}
		return instance;
	}


	private static void init() {
		LOGGER.info("Initializing PairQuery...");
		System.out.println("Initializing PairQuery...");
		String pairQueryConfigFilePath = ConfigReaderManager.getSimpleReader().getValueStr(CONFIG_INIT_FILEPATH_PAIRQUERY);
		// A missing path aborts initialisation and instance stays null, so the next getInstance
		// call tries again.
		if (pairQueryConfigFilePath == null) {
			throw new RuntimeException("Cannot init pairquery, " + CONFIG_INIT_FILEPATH_PAIRQUERY + " is null!");
		}
		PairQueryerFacade pairQueryerFacade = new PairQueryerFacade();
		try {
			pairQueryerFacade.initPairQuerys(pairQueryConfigFilePath);
			instance = pairQueryerFacade;
		} catch (PairQueryConfigurationException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private PairQueryerFacade() {

	}

	private void initPairQuerys(String configFilePath) throws PairQueryConfigurationException {
		List<PairQueryer> pairQueryers = configLoader.init(configFilePath);
		for (PairQueryer pairQueryer : pairQueryers) {
			queryerContainer.addPairQueryer(pairQueryer);
		}
	}

	/**
	 * The volatile field is replaced only once the new container is complete, so readers keep the
	 * old set until then. A duplicate table or a load error leaves the old container in place.
	 */
	public void reload() throws PairQueryConfigurationException {
		// The reloaded queryers replace the whole container.
		PairQueryerContainer container = new DefaultPairQueryerContainer();
		for (PairQueryer pairQueryer : configLoader.reload()) {
			container.addPairQueryer(pairQueryer);
		}
		queryerContainer = container;
	}

	public PairQueryer getPairQueryer(String table) {
		PairQueryer pairQueryer = queryerContainer.getQueryer(table);
		if (pairQueryer == null) {
			// Unknown tables raise IllegalArgumentException instead of returning null.
			throw new IllegalArgumentException("不存在的table:" + table);
		}
		return pairQueryer;
	}


	private BeanGenerateFacade beanGenerateFacade = new BeanGenerateFacade();

	public <T> Result<Map<String, T>> convert(final Result<? extends Map<String, ? extends Map<String, ?>>> result, Class<T> clazz) {
		ResultCode rc = result.getResultCode();
		Map<String, T> values = null;
		// A failed or empty result passes its result code through with a null map.
		if (result.isSuccess() && result.getValue() != null) {
			values = new HashMap<String, T>();
			for (Map.Entry<String, ? extends Map<String, ?>> entry : result.getValue().entrySet()) {
				try {
					// One failed entry is logged and marks the whole result as EXCEPTION, but the
					// loop continues, so the map still holds the other converted beans.
					values.put(entry.getKey(), convert(entry.getValue(), clazz));
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
					rc = new ResultCode(ResultCode.EXCEPTION, e);
				}
			}
		}
		return new Result<Map<String, T>>(rc, values);
	}

	public <T> T convert(Map<String, ?> fieldValues, Class<T> clazz) throws Exception {
		return beanGenerateFacade.generateBean(clazz, fieldValues, configLoader.getConvertor());
	}

}
