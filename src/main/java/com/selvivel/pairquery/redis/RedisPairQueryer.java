/*
 * Adapts a RedisClient to the PairQueryer operations: each method forwards its arguments to the
 * client method of the same name and reports the outcome as a status instead of throwing. Success
 * yields ResultCode.SUCCESS; any Exception from the client is logged with its stack trace and
 * wrapped in an EXCEPTION code that keeps the cause. Read methods pair the code with the value,
 * which stays null on failure, so callers must check the code before using the value.
 */
package com.selvivel.pairquery.redis;

import com.selvivel.common.redis.RedisClient;
import com.selvivel.common.result.Result;
import com.selvivel.common.result.ResultCode;
import com.selvivel.pairquery.core.PairQueryer;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedisPairQueryer extends PairQueryer {
	private static final Logger LOGGER = LoggerFactory.getLogger(RedisPairQueryer.class);

	/**
	 * Set once by the constructor and shared by every call; a null client is not rejected here and
	 * shows up as an EXCEPTION result on the first operation.
	 */
	private final RedisClient redisClient;

	public RedisPairQueryer(RedisClient redisClient) {
		this.redisClient = redisClient;
	}

	@Override
	public Result<Boolean> exists(String key) {
		// Starts as null and is only replaced when the client call returns, so a failure leaves
		// the Result value null.
		Boolean value = null;
		ResultCode rc;
		try {
			value = redisClient.exists(key);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			// Logging here matters because the status is all the caller receives; the exception is
			// not rethrown.
			LOGGER.error(e.getMessage(), e);
			// Keeping the exception inside the code lets callers inspect the cause without reading
			// the log.
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		// Reached on both paths, so the method returns exactly one Result and never throws from
		// the client call.
		return new Result<Boolean>(rc, value);
	}

	@Override
	public ResultCode del(String key) {
		ResultCode rc;
		try {
			// Any return value from the client is discarded, so the status says only whether the
			// call threw.
			redisClient.del(key);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return rc;
	}

	@Override
	public ResultCode set(String key, String value) {
		ResultCode rc;
		try {
			redisClient.set(key, value);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return rc;
	}

	@Override
	public Result<String> get(String key) {
		String value = null;
		ResultCode rc;
		try {
			value = redisClient.get(key);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return new Result<String>(rc, value);
	}

	@Override
	public ResultCode mset(Map<String, String> keyValues) {
		ResultCode rc;
		try {
			redisClient.mset(keyValues);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return rc;
	}

	@Override
	public Result<Map<String, String>> mget(Collection<String> keys) {
		// The map comes straight from the client; a null map means the call failed, and callers
		// should read the code rather than test for null.
		Map<String, String> value = null;
		ResultCode rc;
		try {
			value = redisClient.mget(keys);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return new Result<Map<String, String>>(rc, value);
	}

	@Override
	public ResultCode mdel(Collection<String> keys) {
		ResultCode rc;
		try {
			redisClient.mdel(keys);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return rc;
	}

	@Override
	public ResultCode hset(String key, String field, String value) {
		ResultCode rc;
		try {
			redisClient.hset(key, field, value);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return rc;
	}

	@Override
	public ResultCode hmset(String key, Map<String, String> fieldValues) {
		ResultCode rc;
		try {
			redisClient.hmset(key, fieldValues);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return rc;
	}

	@Override
	public Result<String> hget(String key, String field) {
		String value = null;
		ResultCode rc;
		try {
			value = redisClient.hget(key, field);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return new Result<String>(rc, value);
	}

	@Override
	public Result<Map<String, String>> hgetAll(String key) {
		Map<String, String> values = null;
		ResultCode rc;
		try {
			values = redisClient.hgetAll(key);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return new Result<Map<String, String>>(rc, values);
	}

	@Override
	public Result<Map<String, String>> hmget(String key, Collection<String> fields) {
		Map<String, String> values = null;
		// Built before the try block, so a null fields collection throws NullPointerException to
		// the caller instead of becoming an EXCEPTION result; fields a and b become the array [a,
		// b] in iteration order.
		String[] fieldArr = fields.toArray(new String[fields.size()]);
		ResultCode rc;
		try {
			values = redisClient.hmget(key, fieldArr);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return new Result<Map<String, String>>(rc, values);
	}

	@Override
	public Result<Map<String, Map<String, String>>> mhgetAll(Collection<String> keys) {
		Map<String, Map<String, String>> values = null;
		ResultCode rc;
		try {
			values = redisClient.mhgetAll(keys);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return new Result<Map<String, Map<String, String>>>(rc, values);
	}

	@Override
	public Result<Map<String, Map<String, String>>> mhmget(Collection<String> keys, Collection<String> fields) {
		Map<String, Map<String, String>> values = null;
		ResultCode rc;
		try {
			values = redisClient.mhmget(keys, fields);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return new Result<Map<String, Map<String, String>>>(rc, values);
	}

	@Override
	public Result<Long> hincr(String key, String field, int increment, int defaultValue) {
		Long value = null;
		ResultCode rc;
		try {
			value = redisClient.hincr(key, field, increment, defaultValue);
			rc = ResultCode.SUCCESS;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			rc = new ResultCode(ResultCode.EXCEPTION, e);
		}
		return new Result<Long>(rc, value);
	}

}
