/*
 * Wraps an underlying queryer with a second queryer used as a cache for hash data. Hash writes and
 * deletes go to the cache first and then to the underlying queryer, whose result is returned.
 * Plain string operations and hincr go only to the underlying queryer. Hash reads try the cache
 * and fall back to the underlying queryer on failure or null; hgetAll and mhgetAll write the
 * fetched data back into the cache, while hget, hmget and mhmget do not.
 */
package com.selvivel.pairquery.core;

import com.selvivel.common.result.Result;
import com.selvivel.common.result.ResultCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HashQueryCacheWrapper extends PairQueryer {

	private final PairQueryer pairQueryer;

	private final PairQueryer cachePairQueryer;

	public HashQueryCacheWrapper(PairQueryer pairQueryer, PairQueryer cachePairQueryer) {
		this.pairQueryer = pairQueryer;
		this.cachePairQueryer = cachePairQueryer;
	}

	@Override
	public Result<Boolean> exists(String key) {
		return pairQueryer.exists(key);
	}

	@Override
	public ResultCode set(String key, String value) {
		return pairQueryer.set(key, value);
	}

	@Override
	public Result<String> get(String key) {
		return pairQueryer.get(key);
	}

	@Override
	public ResultCode del(String key) {
		// The cache outcome is ignored; only the underlying result code reaches the caller.
		cachePairQueryer.del(key);
		return pairQueryer.del(key);
	}

	@Override
	public ResultCode mset(Map<String, String> keyValues) {
		return pairQueryer.mset(keyValues);
	}

	@Override
	public Result<Map<String, String>> mget(Collection<String> keys) {
		keys = filterDuplicateKeys(keys);
		return pairQueryer.mget(keys);
	}

	@Override
	public ResultCode mdel(Collection<String> keys) {
		keys = filterDuplicateKeys(keys);
		cachePairQueryer.mdel(keys);
		return pairQueryer.mdel(keys);
	}

	@Override
	public ResultCode hset(final String key, final String field, final String value) {
		cachePairQueryer.hset(key, field, value);
		return pairQueryer.hset(key, field, value);
	}

	@Override
	public ResultCode hmset(final String key, final Map<String, String> fieldValues) {
		cachePairQueryer.hmset(key, fieldValues);
		return pairQueryer.hmset(key, fieldValues);
	}

	@Override
	public Result<String> hget(final String key, final String field) {
		Result<String> result = cachePairQueryer.hget(key, field);
		// A failed cache read and a missing value are treated alike: both send the read to the
		// underlying queryer.
		if (!result.isSuccess() || result.getValue() == null) {
			result = pairQueryer.hget(key, field);
		}
		return result;
	}

	@Override
	public Result<Map<String, String>> hgetAll(final String key) {
		Result<Map<String, String>> result = cachePairQueryer.hgetAll(key);
		if (!result.isSuccess() || result.getValue() == null) {
			result = pairQueryer.hgetAll(key);
			// Only a successful, non-null fetch is copied into the cache, with null field values
			// dropped first.
			if (result.isSuccess() && result.getValue() != null) {
				updateCachedData(key, result.getValue());
			}
		}
		return result;
	}

	@Override
	public Result<Map<String, String>> hmget(final String key, Collection<String> fields) {
		Result<Map<String, String>> result = cachePairQueryer.hmget(key, fields);
		if (!result.isSuccess() || result.getValue() == null) {
			result = pairQueryer.hmget(key, fields);
		}
		return result;
	}

	@Override
	public Result<Map<String, Map<String, String>>> mhgetAll(Collection<String> keys) {
		keys = filterDuplicateKeys(keys);
		Result<Map<String, Map<String, String>>> result = cachePairQueryer.mhgetAll(keys);

		Map<String, Map<String, String>> valuesMap;
		if (result.isSuccess()) {
			// Keys whose cached map is null are removed here, so valuesMap counts only real hits.
			valuesMap = removeMapNullValue(result.getValue());
		} else {
			valuesMap = Collections.emptyMap();
		}

		//从缓存中获取不到的数据，从底层查询器再取一次
		if (valuesMap.size() < keys.size()) {
			Collection<String> missedKeys = getMissedKeys(keys, valuesMap);
			result = pairQueryer.mhgetAll(missedKeys);
			if (result.isSuccess()) {
				for (Map.Entry<String, Map<String, String>> entry : removeMapNullValue(result.getValue()).entrySet()) {
					updateCachedData(entry.getKey(), entry.getValue());
				}

				// Cached hits are merged into the underlying result map so the caller sees one
				// map. If the underlying fetch fails, its failed result is returned and the cached
				// hits are not included.
				result.getValue().putAll(valuesMap);
			}
		}

		return result;
	}

	@Override
	public Result<Map<String, Map<String, String>>> mhmget(Collection<String> keys, Collection<String> fields) {
		keys = filterDuplicateKeys(keys);

		Result<Map<String, Map<String, String>>> result = cachePairQueryer.mhmget(keys, fields);
		Map<String, Map<String, String>> valuesMap;
		if (result.isSuccess()) {
			valuesMap = removeMapNullValue(result.getValue());
		} else {
			valuesMap = Collections.emptyMap();
		}

		//从缓存中获取不到的数据，从底层查询器再取一次
		if (valuesMap.size() < keys.size()) {
			Collection<String> missedKeys = getMissedKeys(keys, valuesMap);
			result = pairQueryer.mhmget(missedKeys, fields);
			if (result.isSuccess()) {
				result.getValue().putAll(valuesMap);
			}
		}

		return result;
	}

	private <K, V> Collection<String> getMissedKeys(Collection<String> keys, Map<String, Map<K, V>> valuesMap) {
		if (keys == null) {
			throw new IllegalArgumentException("keys is null!");
		}
		if (valuesMap == null) {
			throw new IllegalArgumentException("valuesMap is null!");
		}
		Collection<String> missedKeys = new ArrayList<String>();
		for (String key : keys) {
			// A key counts as missed when it is absent or mapped to null.
			if (!valuesMap.containsKey(key) || valuesMap.get(key) == null) {
				missedKeys.add(key);
			}
		}
		return missedKeys;
	}

	@Override
	public Result<Long> hincr(String key, String field, int increment, int defaultValue) {
		return pairQueryer.hincr(key, field, increment, defaultValue);
	}

	private ResultCode updateCachedData(final String key, final Map<String, String> fieldValues) {
		return cachePairQueryer.hmset(key, removeMapNullValue(fieldValues));
	}

	/**
	 * Mutates and returns the given map. The key set is copied first so that removal during
	 * iteration does not throw ConcurrentModificationException.
	 */
	private <T> Map<String, T> removeMapNullValue(Map<String, T> map) {
		Collection<String> keys = new ArrayList<String>(map.keySet());
		for (String key : keys) {
			if (map.containsKey(key) && map.get(key) == null) {
				map.remove(key);
			}
		}
		return map;
	}


	/**
	 * A Set is passed through unchanged; any other collection is copied into a HashSet, which
	 * drops duplicates and the original order.
	 */
	private <E> Collection<E> filterDuplicateKeys(Collection<E> keys) {
		if (keys instanceof Set) {
			return keys;
		}else{
			return new HashSet<E>(keys);
		}
	}

}
