/*
 * Wraps a sharded Redis connection pool so that each Redis command is one method call that borrows
 * a connection, runs the command and gives the connection back. Every method uses the same shape:
 * a failure marks the borrowed connection broken, sends it back to the pool as such and rethrows
 * it as RedisException, while the finally block returns a healthy connection. Multi-key operations
 * (mdel, mget, mset, mhgetAll, mhmget) first group keys by shard through mapJedis and then work
 * with each shard's Jedis directly, mostly through pipelines. Hash helpers turn empty results into
 * null and treat null values as field deletions.
 */
package com.selvivel.common.redis;

import com.selvivel.pairquery.core.ReturnTypeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.jedis.Tuple;

/**
 * The only field is the pool; every method borrows and returns its own connection, so no
 * connection is kept between calls.
 */
public class RedisClient {
	/**
	 * 持有redis连接池引用
	 */
	private final ShardedJedisPool pool;

	public RedisClient(ShardedJedisPool pool) {
		// The pool is not checked here; with a null pool the first command fails inside its try
		// block and surfaces as a RedisException.
		this.pool = pool;
	}

	/**
	 * A connection that failed may hold unread replies, so it is dropped from the pool; the null
	 * returned keeps the finally block from returning it again.
	 */
	private ShardedJedis returnBrokenResource(ShardedJedis jedis) {
		// jedis is null when getResource itself threw, so there is nothing to hand back.
		if (jedis != null) {
			pool.returnBrokenResource(jedis);
		}
		return null;
	}

	/**
	 * Returns a healthy connection; nothing when none was borrowed or it was dropped as broken.
	 */
	private void returnResource(ShardedJedis jedis) {
		if (jedis != null) {
			pool.returnResource(jedis);
		}
	}

	/**
	 * 通用接口
	 */
	public void expire(String key, int seconds) throws RedisException {
		// Starting from null lets the catch and finally blocks tell whether a connection was
		// borrowed; if getResource throws, both helpers see null and do nothing.
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			jedis.expire(key, seconds);
		} catch (Exception e) {
			// Assigning the null result is what stops the finally block from returning, as
			// healthy, the connection that was just marked broken.
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public void expireAt(String key, long unixTime) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Unlike expire, which takes seconds from now, unixTime is an absolute Unix time in
			// seconds.
			jedis.expireAt(key, unixTime);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long del(String key) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Returns the number of keys removed, so 0 or 1 for a single key.
			return jedis.del(key);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	/**
	 * 请使用hdel代替
	 * 
	 * @param key
	 * @param field
	 * @return 删除个数
	 * @throws RedisException
	 */
	@Deprecated
	public Long del(String key, String field) throws RedisException {
		// Forwards to hdel, so this removes one field of a hash, not a whole key.
		return hdel(key, field);
	}

	/**
	 * 批量删除key
	 * 
	 * @param keys
	 * @throws RedisException
	 */
	public void mdel(Collection<String> keys) throws RedisException {
		// Returns before borrowing a connection, because mapJedis throws on an empty collection.
		if (keys.isEmpty())
			return;

		ShardedJedis shardedJedis = null;
		try {
			shardedJedis = pool.getResource();
			// Keys are grouped by shard because each key lives on one server and a pipeline talks
			// to a single server.
			Map<Jedis, List<String>> serverKeys = mapJedis(shardedJedis, keys);
			for (Entry<Jedis, List<String>> entry : serverKeys.entrySet()) {
				Jedis jedis = entry.getKey();
				List<String> value = entry.getValue();
				String[] keyList = value.toArray(new String[value
						.size()]);
				// One pipeline per shard gives one round trip per shard instead of one per key;
				// for example, 5 keys spread over 2 shards need 2 sync calls.
				Pipeline pipeline = jedis.pipelined();
				for (String key : keyList) {
					pipeline.del(key);
				}
				// sync sends the queued DELs and reads their replies; the per-key delete counts
				// are not used.
				pipeline.sync();
			}
		} catch (Exception e) {
			// Shards are handled one after another, so if a later shard fails, deletions already
			// synced on earlier shards stay in effect.
			shardedJedis = returnBrokenResource(shardedJedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(shardedJedis);
		}
	}

	/**
	 * 键是否存在
	 * 
	 * @param key
	 * @return true 键存在，false 键不存在
	 * @throws RedisException
	 */
	public Boolean exists(String key) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.exists(key);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	/**
	 * String
	 */
	public void set(String key, String value) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			jedis.set(key, value);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public void setex(String key, String value, int sec) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Jedis takes the seconds before the value, while this method takes the value first;
			// the arguments are reordered here.
			jedis.setex(key, sec, value);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public String get(String key) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Returns null when the key does not exist.
			return jedis.get(key);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	/**
	 * 通常情况下是用来取string key 拼接数字串的方式表示的计数值
	 * 
	 * @param key
	 * @return null表示获取不到
	 * @throws RedisException
	 */
	public Long getCount(String key) throws RedisException {
		Long result = null;
		// get returns null for a missing key, which passes through as a null count.
		String value = get(key);
		if (value != null) {
			// parseLong runs outside any try block, so a non-numeric value throws
			// NumberFormatException, not RedisException; a stored "42" gives 42L.
			result = Long.parseLong(value);
		}
		return result;
	}

	public Long hdel(String key, String field) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// The single field is wrapped in an array to fit the varargs form of hdel.
			return jedis.hdel(key, new String[] { field });
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public void hmdel(String key, Collection<String> fields)
			throws RedisException {
		// hmset depends on this early return when a map has no null-valued fields.
		if (fields.isEmpty())
			return;

		ShardedJedis shardedJedis = null;
		try {
			shardedJedis = pool.getResource();
			// All fields belong to one key and so to one shard; getShard picks it directly,
			// without mapJedis.
			Jedis jedis = shardedJedis.getShard(key);
			Pipeline pipeline = jedis.pipelined();
			for (String field : fields) {
				pipeline.hdel(key, field);
			}
			pipeline.sync();
		} catch (Exception e) {
			shardedJedis = returnBrokenResource(shardedJedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(shardedJedis);
		}
	}

	@Deprecated
	public Map<String, String> getMulti(Collection<String> keys)
			throws RedisException {
		return mget(keys);
	}

	public Map<String, String> mget(Collection<String> keys)
			throws RedisException {
		Map<String, String> result = new HashMap<String, String>();
		// An empty key collection gives a new empty map without borrowing a connection.
		if (keys.isEmpty())
			return result;

		ShardedJedis shardedJedis = null;
		try {
			shardedJedis = pool.getResource();
			Map<Jedis, List<String>> serverKeys = mapJedis(shardedJedis, keys);
			for (Entry<Jedis, List<String>> entry : serverKeys.entrySet()) {
				Jedis jedis = entry.getKey();
				List<String> value = entry.getValue();
				String[] keyList = value.toArray(new String[value
						.size()]);
				// One MGET per shard; its replies come back in keyList order, so index i pairs
				// each key with its value.
				List<String> values = jedis.mget(keyList);
				for (int i = 0; i < keyList.length; i++) {
					String key = keyList[i];
					String val = values.get(i);
					// Missing keys are left out of the map instead of being stored as null; keys
					// a="1" and b missing give {a=1}.
					if (val != null)
						result.put(key, values.get(i));
				}
			}
		} catch (Exception e) {
			shardedJedis = returnBrokenResource(shardedJedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(shardedJedis);
		}
		return result;
	}

	@Deprecated
	public void setMulti(Map<String, String> key2ValueMap) throws RedisException {
		mset(key2ValueMap);
	}

	public void mset(Map<String, String> keyValues) throws RedisException {
		ShardedJedis shardedJedis = null;

		// Checked before borrowing a connection because mapJedis throws on an empty collection.
		if (keyValues.isEmpty())
			return;

		Set<String> keys = keyValues.keySet();

		try {
			shardedJedis = pool.getResource();
			Map<Jedis, List<String>> serverKeys = mapJedis(shardedJedis, keys);
			for (Map.Entry<Jedis, List<String>> entry : serverKeys.entrySet()) {
				Jedis jedis = entry.getKey();
				List<String> keyList = entry.getValue();
				// Builds the interleaved key/value form MSET expects; keys [a, b] on one shard
				// give [a, va, b, vb], length 4.
				String[] keyValuesArr = new String[keyList.size() * 2];
				for (int i = 0; i < keyList.size(); i++) {
					String key = keyList.get(i);
					keyValuesArr[2 * i] = key;
					keyValuesArr[(2 * i + 1)] = keyValues.get(key);
				}
				// One MSET is sent per shard, so writes to different shards are separate commands;
				// if a later shard fails, earlier shards have already been written.
				jedis.mset(keyValuesArr);
			}
		} catch (Exception e) {
			shardedJedis = returnBrokenResource(shardedJedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(shardedJedis);
		}
	}

	/**
	 * 请使用incrBy代替
	 * 
	 * @param key
	 * @param inc
	 * @return 增加结果
	 * @throws RedisException
	 */
	@Deprecated
	public Long incCountBy(String key, long inc) throws RedisException {
		return incrBy(key, inc);
	}

	public Long incrBy(String key, long inc) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Redis treats a missing key as 0, so incrBy("k", 5) on a new key returns 5.
			return jedis.incrBy(key, inc);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	/**
	 * 请使用hincr代替
	 * 
	 * @param key
	 * @param field
	 * @param value
	 * @return
	 * @throws RedisException
	 */
	@Deprecated
	public Long incCountBy(String key, String field, long value)
			throws RedisException {
		// A default of 0 means no default, so this is a plain HINCRBY.
		return hincr(key, field, value, 0);
	}

	/**
	 * 增长计数字段值，如果field不存在，可以指定默认值
	 * 
	 * @param key
	 * @param field
	 * @param increment
	 *            增长量
	 * @param defaultValue
	 *            如果field不存在的时候，指定的默认值，设置为0表示不指定，
	 * @return 增长后值
	 * @throws RedisException
	 */
	public Long hincr(String key, String field, long increment,
			long defaultValue) throws RedisException {
		ShardedJedis shardedJedis = null;
		try {
			shardedJedis = pool.getResource();
			// A default of 0 is handled as "no default"; HINCRBY already starts a missing field at
			// 0, so the result would be the same.
			if (defaultValue == 0) {
				return shardedJedis.hincrBy(key, field, increment);
			}
			// Both commands go to the key's shard in one pipeline, so they need a single round
			// trip.
			Pipeline pipeline = shardedJedis.getShard(key)
					.pipelined();
			// HSETNX writes only when the field is absent: with default 10 and increment 3, an
			// absent field ends at 13, while an existing field of 5 ends at 8.
			pipeline.hsetnx(key, field, String.valueOf(defaultValue));
			Response<Long> rsp = pipeline.hincrBy(key, field, increment);
			pipeline.sync();
			// A pipelined Response holds its value only after sync, which is why sync comes first.
			return rsp.get();
		} catch (Exception e) {
			shardedJedis = returnBrokenResource(shardedJedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(shardedJedis);
		}
	}

	/**
	 * HASHMAP
	 */
	public String hget(String key, String field) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Returns null when the key or the field does not exist.
			return jedis.hget(key, field);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	/**
	 * 请使用hmget代替
	 * 
	 * @param key
	 * @param fields
	 * @return 如果不存在，返回null
	 * @throws RedisException
	 */
	@Deprecated
	public Map<String, String> getHashMap(String key, String... fields)
			throws RedisException {
		return hmget(key, fields);
	}

	/**
	 * 获取多个字段
	 * 
	 * @param key
	 * @param fields
	 * @return 如果不存在，返回null
	 * @throws RedisException
	 */
	public Map<String, String> hmget(String key, String... fields)
			throws RedisException {
		ShardedJedis jedis = null;
		// result stays null until some field has a value, so the caller gets null, not an empty
		// map, when none of the fields exist.
		Map<String, String> result = null;
		try {
			jedis = pool.getResource();
			List<String> values = jedis.hmget(key, fields);
			if (values != null && !values.isEmpty()) {
				// Values line up with fields by position: fields [f1, f2] with values [x, null]
				// give {f1=x}, and [null, null] gives null.
				for (int i = 0; i < fields.length; i++) {
					String field = fields[i];
					String value = values.get(i);
					if (value != null) {
						if (result == null) {
							result = new HashMap<String, String>();
						}
						result.put(field, value);
					}
				}
			}
			return result;
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	/**
	 * 批量获取多个hash的所有字段的值
	 * 
	 * @param keys
	 * @return 每个key都有对应项，某个key不存在的话，对应的map为null
	 * @throws RedisException
	 */
	public Map<String, Map<String, String>> mhgetAll(Collection<String> keys)
			throws RedisException {
		// Every requested key gets an entry in the result, possibly null.
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
		if (keys.isEmpty())
			return result;

		ShardedJedis shardedJedis = null;
		try {
			shardedJedis = pool.getResource();
			Map<Jedis, List<String>> serverKeys = mapJedis(shardedJedis, keys);
			for (Entry<Jedis, List<String>> entry : serverKeys.entrySet()) {
				Jedis jedis = entry.getKey();
				List<String> value = entry.getValue();
				String[] keyList = value.toArray(new String[value
						.size()]);
				// Each key is kept paired with its pending Response, because the values can be
				// read only after the pipeline is synced.
				List<Pair<String, Response<Map<String, String>>>> rspList = new ArrayList<Pair<String, Response<Map<String, String>>>>();
				Pipeline pipeline = jedis.pipelined();
				for (String key : keyList) {
					rspList.add(Pair.of(key, pipeline.hgetAll(key)));
				}
				// Execute the pipeline
				pipeline.sync();
				for (Pair<String, Response<Map<String, String>>> rspPair : rspList) {
					String key = rspPair.getLeft();
					Map<String, String> valueMap = rspPair.getRight().get();
					// Redis returns an empty hash for a missing key; turning it into null gives
					// "missing" a single representation.
					if (valueMap != null && valueMap.isEmpty()) {
						valueMap = null;
					}
					result.put(key, valueMap);
				}
			}
		} catch (Exception e) {
			shardedJedis = returnBrokenResource(shardedJedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(shardedJedis);
		}
		return result;
	}

	/**
	 * 从多个hash中，批量获取多个field的值 如果某个key，或某个field不存在，该key对应的value map中不含该field
	 * 
	 * 如果某个key不存在（即，它的所有字段都不存在），它对应的value为null
	 * 
	 * @param keys
	 * @param fields
	 * @return
	 * @throws RedisException
	 */
	public Map<String, Map<String, String>> mhmget(Collection<String> keys,
			Collection<String> fields) throws RedisException {
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
		// An empty key collection returns an empty map, but an empty field collection throws
		// IllegalArgumentException before any connection is borrowed and is not wrapped in
		// RedisException.
		if (keys.isEmpty())
			return result;
		if (fields.isEmpty())
			throw new IllegalArgumentException("fields is empty!");
		ShardedJedis shardedJedis = null;
		try {
			shardedJedis = pool.getResource();
			Map<Jedis, List<String>> serverKeys = mapJedis(shardedJedis, keys);
			// The field array is built once and reused for every key's HMGET.
			String[] fieldsArr = fields.toArray(new String[fields
					.size()]);
			for (Entry<Jedis, List<String>> entry : serverKeys.entrySet()) {
				Jedis jedis = entry.getKey();
				List<String> value = entry.getValue();
				String[] keyList = value.toArray(new String[value
						.size()]);
				List<Pair<String, Response<List<String>>>> rspList = new ArrayList<Pair<String, Response<List<String>>>>();
				Pipeline pipeline = jedis.pipelined();
				for (String key : keyList) {
					rspList.add(Pair.of(key, pipeline.hmget(key, fieldsArr)));
				}
				pipeline.sync();
				for (Pair<String, Response<List<String>>> rspPair : rspList) {
					String key = rspPair.getLeft();
					List<String> valueList = rspPair.getRight().get();
					// The requested fields and the returned value list go to
					// ReturnTypeUtils.adaptAs; after removeMapNullValue, a map with nothing left
					// becomes null for that key.
					Map<String, String> fieldValues = ReturnTypeUtils
							.adaptAs(fields, valueList);
					ReturnTypeUtils.removeMapNullValue(fieldValues);
					if (fieldValues.isEmpty()) {
						fieldValues = null;
					}
					result.put(key, fieldValues);
				}
			}
		} catch (Exception e) {
			shardedJedis = returnBrokenResource(shardedJedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(shardedJedis);
		}
		return result;
	}

	/**
	 * 请使用hmset代替
	 * 
	 * @param key
	 * @param values
	 * @return 总是返回true
	 * @throws RedisException
	 */
	@Deprecated
	public Boolean setHashMap(String key, Map<String, String> values)
			throws RedisException {
		hmset(key, values);
		// Always returns true, whatever hmset did.
		return true;
	}

	/**
	 * 批量设置，如果有某一个field设为null，说明删除该field
	 * 
	 * @param key
	 * @param values
	 * @throws RedisException
	 */
	public void hmset(String key, Map<String, String> values)
			throws RedisException {
		// Checked first because splitMapByNullValue throws on an empty map.
		if (values.isEmpty())
			return;

		// 将null值字段先删掉，然后再使用hmset
		Pair<Collection<String>, Map<String, String>> pair = splitMapByNullValue(values);
		Collection<String> nullValueFields = pair.getLeft();
		// splitMapByNullValue removes the null-valued entries from the caller's own map, so the
		// map passed in loses them.
		values = pair.getRight();

		// Deletions run as a separate call on their own connection, before the HMSET; {a=1,
		// b=null} becomes HDEL b and then HMSET a=1.
		hmdel(key, nullValueFields);

		// If every value was null, only the deletions happen.
		if (values.isEmpty())
			return;

		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			jedis.hmset(key, values);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	/**
	 * 返回map中value为null的字段名和剩余的map，同时会remove掉value为null的field
	 * 
	 * @param map
	 * @return
	 */
	private <T> Pair<Collection<String>, Map<String, T>> splitMapByNullValue(
			Map<String, T> map) {
		if (map.isEmpty())
			throw new IllegalArgumentException("map is empty!");

		// Iterating over a copy of the key set lets entries be removed from map inside the loop
		// without a ConcurrentModificationException.
		Collection<String> keys = new ArrayList<String>(map.keySet());
		Collection<String> nullValueKeys = new ArrayList<String>();

		for (String key : keys) {
			// containsKey separates a key present with a null value from an absent key, since get
			// returns null for both.
			if (map.containsKey(key) && map.get(key) == null) {
				nullValueKeys.add(key);
				map.remove(key);
			}
		}
		// Returns the same map instance it was given, now without its null entries; {a=1, b=null}
		// gives ([b], {a=1}).
		return Pair.of(nullValueKeys, map);
	}

	/**
	 * 请使用hset代替
	 * 
	 * @param key
	 * @param field
	 * @param value
	 * @return 重复操作会总是返回true
	 * @throws RedisException
	 */
	@Deprecated
	public Boolean setHashMap(String key, String field, String value)
			throws RedisException {
		hset(key, field, value);
		// Always returns true, whatever hset did.
		return true;
	}

	/**
	 * 给指定字段设置值，如果value设为null，则会去删除该字段
	 * 
	 * @param key
	 * @param field
	 * @param value
	 * @throws RedisException
	 */
	public void hset(String key, String field, String value)
			throws RedisException {
		// A null value deletes the field instead of writing anything.
		if (value == null) {
			// 如果值为null表示删字段
			hdel(key, field);
			return;
		}
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			jedis.hset(key, field, value);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	/**
	 * 请使用hgetAll代替
	 * 
	 * @param key
	 * @return 不存在，则返回null
	 * @throws RedisException
	 */
	@Deprecated
	public Map<String, String> getHashMapAll(String key) throws RedisException {
		return hgetAll(key);
	}

	public Map<String, String> hgetAll(String key) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			Map<String, String> result = jedis.hgetAll(key);
			// Redis returns an empty map for a missing key; it is reported as null, as in
			// mhgetAll.
			if (result != null && result.isEmpty()) {
				result = null;
			}
			return result;
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	/**
	 * LIST (QUEUE)
	 */
	public List<String> lrange(String key, long start, long end)
			throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Redis treats start and end as inclusive indexes, with negative values counted from
			// the tail; 0 and -1 return the whole list.
			return jedis.lrange(key, start, end);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long llen(String key) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.llen(key);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long lrem(String key, long count, String value) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// In Redis, a positive count removes matches from the head, a negative count removes
			// them from the tail, and 0 removes all of them.
			return jedis.lrem(key, count, value);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long rpush(String key, String value) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Appends at the tail and returns the list length after the push.
			return jedis.rpush(key, new String[] { value });
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	/**
	 * SET
	 */
	public Set<String> smembers(String key) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.smembers(key);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long sadd(String key, String value) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Returns 1 when the member was added and 0 when it was already in the set.
			return jedis.sadd(key, new String[] { value });
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Boolean sismember(String key, String member) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.sismember(key, member);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long scard(String key) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.scard(key);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long srem(String key, String... members) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Returns how many of the given members were actually removed.
			return jedis.srem(key, members);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	/**
	 * 将key划分到不同的server Map
	 * 
	 * @param shardedJedis
	 * @param keys
	 * @throws IllegalArgumentException
	 *             keys为空时
	 */
	private Map<Jedis, List<String>> mapJedis(ShardedJedis shardedJedis,
			Collection<String> keys) {
		// Every caller checks for an empty collection before calling, so this exception is not
		// reached through them.
		if (keys.isEmpty())
			throw new IllegalArgumentException("keys is empty!");

		// Keys whose shard resolves to the same Jedis object share one list, in the order the
		// input collection iterates.
		Map<Jedis, List<String>> serverKeys = new HashMap<Jedis, List<String>>();
		for (String key : keys) {
			Jedis jedis = shardedJedis.getShard(key);
			List<String> keyList = serverKeys.get(jedis);
			if (keyList == null) {
				keyList = new ArrayList<String>();
				serverKeys.put(jedis, keyList);
			}
			keyList.add(key);
		}
		return serverKeys;
	}

	public Long zadd(String key, double score, String member)
			throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.zadd(key, score, member);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long zadd(String key, Map<Double, String> scoreMembers)
			throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// The map is keyed by score, so one call cannot carry two members with the same score.
			return jedis.zadd(key, scoreMembers);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long zcard(String key) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.zcard(key);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long zcount(String key, double min, double max)
			throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.zcount(key, min, max);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Double zincrby(String key, double score, String member)
			throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Returns the member's score after the increment; a new member starts from 0.
			return jedis.zincrby(key, score, member);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Set<String> zrange(String key, long start, long end)
			throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Ranks are inclusive and in ascending score order; negative ranks count from the end.
			return jedis.zrange(key, start, end);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Set<Tuple> zrangeWithScores(String key, long start, long end)
			throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.zrangeWithScores(key, start, end);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Set<String> zrangeByScore(String key, double min, double max,
			int offset, int count) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// offset and count work like a LIMIT clause over the ascending matches.
			return jedis.zrangeByScore(key, min, max, offset, count);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Set<Tuple> zrangeByScoreWithScores(String key, double min,
			double max, int offset, int count) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.zrangeByScoreWithScores(key, min, max, offset, count);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Set<String> zrevrange(String key, long start, long end)
			throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.zrevrange(key, start, end);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Set<Tuple> zrevrangeWithScores(String key, long start, long end)
			throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.zrevrangeWithScores(key, start, end);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Set<String> zrevrangeByScore(String key, double min, double max,
			int offset, int count) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Callers pass min before max, but ZREVRANGEBYSCORE takes max first, so the bounds are
			// swapped; min 1 and max 10 return scores from 10 down to 1.
			return jedis.zrevrangeByScore(key, max, min, offset, count);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Set<Tuple> zrevrangeByScoreWithScores(String key, double min,
			double max, int offset, int count) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// The same min/max swap as in zrevrangeByScore, with each member returned together
			// with its score.
			return jedis.zrevrangeByScoreWithScores(key, max, min, offset,
					count);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long zrank(String key, String member) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Returns null when the member is not in the sorted set.
			return jedis.zrank(key, member);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long zrevrank(String key, String member) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.zrevrank(key, member);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long zrem(String key, String... members) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.zrem(key, members);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long zremrangeByRank(String key, long start, long end)
			throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			return jedis.zremrangeByRank(key, start, end);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Long zremrangeByScore(String key, double start, double end)
			throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Both score bounds are inclusive in Redis.
			return jedis.zremrangeByScore(key, start, end);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	public Double zscore(String key, String member) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Returns null when the member or the key does not exist.
			return jedis.zscore(key, member);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}

	/**
	 * 获取指定key的存储类型
	 * <p>
	 * 可能得到的返回值：none,string,list,set,zset,hash
	 * </p>
	 * <p>
	 * 注意：null被认为是&quot;空类型&quot;,而no key查询将导致&quot;none&quot;类型的值
	 * </p>
	 * @param key
	 * @return
	 */
	public String type(String key) throws RedisException {
		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			// Redis returns the type name as a string, and "none" for a missing key.
			return jedis.type(key);
		} catch (Exception e) {
			jedis = returnBrokenResource(jedis);
			throw new RedisException(e.getMessage(), e);
		} finally {
			returnResource(jedis);
		}
	}
}
