/*
 * Guards a delegate queryer against empty batch arguments. Batch operations return PARAM_EMPTY
 * without calling the delegate when their key, field or value collection is null or empty. Key
 * collections are deduplicated before that check. Single-key operations pass straight through
 * unchecked.
 */
package com.selvivel.pairquery.core;

import com.selvivel.common.result.Result;
import com.selvivel.common.result.ResultCode;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ParameterCheckWrapper extends PairQueryer{

	private PairQueryer strategy;

	public ParameterCheckWrapper(PairQueryer strategy){
		this.strategy = strategy;
	}

	@Override
	public Result<Boolean> exists(String key) {
		return strategy.exists(key);
	}

	@Override
	public ResultCode set(String key, String value) {
		return strategy.set(key, value);
	}

	@Override
	public ResultCode del(String key) {
		return strategy.del(key);
	}

	@Override
	public Result<String> get(String key) {
		return strategy.get(key);
	}

	@Override
	public ResultCode mset(Map<String, String> keyValues) {
		// An empty map returns PARAM_EMPTY as a bare ResultCode, while the read methods wrap it in
		// a Result with no value.
		if (keyValues != null && !keyValues.isEmpty()) {
			return strategy.mset(keyValues);
		} else {
			return ResultCode.PARAM_EMPTY;
		}
	}

	@Override
	public Result<Map<String, String>> mget(Collection<String> keys) {
		// Deduplication runs before the check; filterDuplicateKeys returns null for null, so the
		// check below rejects it instead of the HashSet copy failing.
		keys = filterDuplicateKeys(keys);
		if (keys != null && !keys.isEmpty()) {
			return strategy.mget(keys);
		} else {
			return new Result<Map<String, String>>(ResultCode.PARAM_EMPTY);
		}
	}

	@Override
	public ResultCode mdel(Collection<String> keys) {
		keys = filterDuplicateKeys(keys);
		if (keys != null && !keys.isEmpty()) {
			return strategy.mdel(keys);
		} else {
			return ResultCode.PARAM_EMPTY;
		}
	}

	@Override
	public ResultCode hset(String key, String field, String value) {
		return strategy.hset(key, field, value);
	}

	@Override
	public ResultCode hmset(final String key, final Map<String, String> fieldValues) {
		if (fieldValues != null && !fieldValues.isEmpty()) {
			return strategy.hmset(key, fieldValues);
		} else {
			return ResultCode.PARAM_EMPTY;
		}
	}

	@Override
	public Result<String> hget(final String key, final String field) {
		return strategy.hget(key, field);
	}

	@Override
	public Result<Map<String, String>> hgetAll(String key) {
		return strategy.hgetAll(key);
	}

	@Override
	public Result<Map<String, String>> hmget(String key, Collection<String> fields) {
		// Field collections are not deduplicated, only checked for null or empty.
		if (fields != null && !fields.isEmpty()) {
			return strategy.hmget(key, fields);
		} else {
			return new Result<Map<String, String>>(ResultCode.PARAM_EMPTY);
		}
	}

	@Override
	public Result<Map<String, Map<String, String>>> mhgetAll(Collection<String> keys) {
		keys = filterDuplicateKeys(keys);
		if (keys != null && !keys.isEmpty()) {
			return strategy.mhgetAll(keys);
		} else {
			return new Result<Map<String, Map<String, String>>>(ResultCode.PARAM_EMPTY);
		}
	}

	@Override
	public Result<Map<String, Map<String, String>>> mhmget(Collection<String> keys, Collection<String> fields) {
		keys = filterDuplicateKeys(keys);
		// Both keys and fields must be non-empty; if either one is empty, PARAM_EMPTY is returned.
		if (keys != null && fields != null && !keys.isEmpty() && !fields.isEmpty()) {
			return strategy.mhmget(keys, fields);
		} else {
			return new Result<Map<String, Map<String, String>>>(ResultCode.PARAM_EMPTY);
		}
	}

	@Override
	public Result<Long> hincr(String key, String field, int increment, int defaultValue) {
		return strategy.hincr(key, field, increment, defaultValue);
	}

	/**
	 * Null stays null, a Set is returned as is, and any other collection becomes a HashSet, so [a,
	 * a, b] reaches the delegate as {a, b} in no fixed order.
	 */
	private <E> Collection<E> filterDuplicateKeys(Collection<E> keys) {
		if (keys == null) {
			return null;
		}
		if (keys instanceof Set) {
			return keys;
		}else{
			return new HashSet<E>(keys);
		}
	}

}
