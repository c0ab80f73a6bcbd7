/*
 * Builds a RedisPairQueryer from engine properties by looking up the node named by the redisNode
 * property and wrapping that node's client; an unknown node name fails with a RuntimeException
 * that includes the whole property map.
 */
package com.selvivel.pairquery.redis;

import com.selvivel.common.data.SimpleProperties;
import com.selvivel.common.redis.RedisNode;
import com.selvivel.pairquery.core.PairQueryer;
import com.selvivel.pairquery.core.TableEngineLoader;

public class RedisEngineLoader implements TableEngineLoader {
	
	@Override
	public PairQueryer loadTableStrategy(SimpleProperties properties) {
		// 读取redis节点配置，并实例化RedisPairQueryer
		final String redisNodeName = properties.getStringWithException("redisNode");
		final RedisNode redisNode = RedisNode.getRedisNode(redisNodeName);
		if (redisNode == null) {
			throw new RuntimeException("不存在的com.pja.common.redis.RedisNode："+redisNodeName+"！ engine attribute map:\n"+properties);
		}
		return new RedisPairQueryer(redisNode.getClient());
	}

}
