/*
 * Lazily created singleton that chooses a KeyTableMapperStrategy per table prefix. Factory class
 * names come from rows of Pja_KeyTableMapperInfo. The constructor preloads every row, and a cache
 * miss queries the single row for that prefix. Factories are created reflectively from those
 * names, and one strategy per prefix is cached in a second map. DefaultKeyTableMapperFactory is
 * used when no row names a factory.
 */
package com.selvivel.common.db.mapper;

import com.selvivel.common.data.MapData;
import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.ScalarResultBuilder;
import com.selvivel.query.db.BasicFilter;
import com.selvivel.query.db.BooleanFilter;
import com.selvivel.query.db.SingleTableDbQueryExecutor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 关键字与表名的映射
 * 
 *
 */
public class KeyTableMapperFacade {
	private static final Logger LOGGER = LoggerFactory.getLogger(KeyTableMapperFacade.class);

	private static volatile KeyTableMapperFacade instance;

	/**
	 * Double-checked locking on a volatile field, so other threads never see a half-built
	 * instance.
	 */
	public static KeyTableMapperFacade getInstance() {
		if (instance == null) {
			synchronized (KeyTableMapperFacade.class) {
				if (instance == null) {
					instance = new KeyTableMapperFacade();
				}
			}
		}
		return instance;
	}

	/**
	 * Field initializers run before the constructor body, so this executor and both maps exist
	 * before the preload uses them.
	 */
	private SingleTableDbQueryExecutor dbSQLExecutor = new SingleTableDbQueryExecutor(PjaDbManager.getWorkDb(),
			"Pja_KeyTableMapperInfo");

	private Map<String, KeyTableMapperFactory> tablePrefix2MapperFactorys = new ConcurrentHashMap<String, KeyTableMapperFactory>();
	private Map<String, KeyTableMapperStrategy> tablePrefix2MapperStrategies = new ConcurrentHashMap<String, KeyTableMapperStrategy>();

	private KeyTableMapperFacade() {
		// Any failure while loading is logged and swallowed. An exception on one row leaves every
		// later row unloaded; those prefixes are fetched one by one on first use.
		try {
			List<MapData> tableMapperInfos = getAllTableMapperInfo();
			for (MapData tableMapperInfo : tableMapperInfos) {
				// The factory is created before the prefix check, so a bad class name aborts the
				// loop even on a row with no prefix.
				KeyTableMapperFactory mapperFactory = createMapperFactory(
						tableMapperInfo.getString(KeyTableMapperInfoField.MapStrategyFactoryClass));
				String tablePrefix = tableMapperInfo.getString(KeyTableMapperInfoField.TablePrefix);
				if (tablePrefix != null) {
					tablePrefix2MapperFactorys.put(tablePrefix, mapperFactory);
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	public KeyTableMapperStrategy getTableMapperStrategy(String tablePrefix) throws Exception {
		KeyTableMapperStrategy mapperStrategy = tablePrefix2MapperStrategies.get(tablePrefix);
		// Check and put are not atomic; concurrent first calls may each build a strategy, and the
		// later put replaces the earlier.
		if (mapperStrategy == null) {
			KeyTableMapperFactory mapperFactory = getTableMapperFactory(tablePrefix);
			if (mapperFactory == null) {
				// The fallback factory is not stored, but the strategy it builds is cached below,
				// so a missing prefix is queried only once through this path.
				mapperFactory = new DefaultKeyTableMapperFactory();
			}

			mapperStrategy = mapperFactory.createKeyTableMapper();
			tablePrefix2MapperStrategies.put(tablePrefix, mapperStrategy);
		}
		return mapperStrategy;
	}

	public KeyTableMapperFactory getTableMapperFactory(String tablePrefix) throws Exception {
		KeyTableMapperFactory mapperFactory = tablePrefix2MapperFactorys.get(tablePrefix);
		if (mapperFactory == null) {
			String factoryClazz = getTableMapperFactoryClass(tablePrefix);
			// When no row exists, nothing is cached, so direct calls for that prefix repeat the
			// database query each time.
			if (factoryClazz != null) {
				mapperFactory = createMapperFactory(factoryClazz);
				tablePrefix2MapperFactorys.put(tablePrefix, mapperFactory);
			}
		}
		return mapperFactory;
	}

	private KeyTableMapperFactory createMapperFactory(String factoryClazz) throws Exception {
		// The class needs an accessible no-argument constructor; a class that does not implement
		// KeyTableMapperFactory fails with ClassCastException.
		return (KeyTableMapperFactory) Class.forName(factoryClazz).newInstance();
	}

	private String getTableMapperFactoryClass(String tablePrefix) throws DbException {
		BooleanFilter filter = new BooleanFilter();
		filter.add(new BasicFilter(KeyTableMapperInfoField.TablePrefix, BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT,
				tablePrefix), BooleanFilter.Occur.MUST);

		// A null result means no row matches the prefix, so null is returned.
		MapData fieldValue = dbSQLExecutor.select(filter, ScalarResultBuilder.mapDataBuilder);

		String factoryClass = null;
		if (fieldValue != null) {
			factoryClass = fieldValue.getString(KeyTableMapperInfoField.MapStrategyFactoryClass);
		}

		return factoryClass;
	}

	private List<MapData> getAllTableMapperInfo() throws DbException {
		// Passes no filter and the largest int as the limit, so all rows are read.
		return dbSQLExecutor.selectList(null, 0, Integer.MAX_VALUE, ScalarResultBuilder.mapDataBuilder);
	}
}
