/*
 * Keeps a static registry of named sharded Redis pools, each wrapped in a RedisClient. At class
 * load, every name and server list from the Pja redis config becomes a node. Callers then look up
 * nodes or clients by name, swap a node's servers with reConfig, or destroy all pools. A server
 * list is comma-separated host:port pairs, and each pair is one shard.
 */
package com.selvivel.common.redis;

import com.selvivel.common.config.PjaDefaultConfigInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedisPool;

public class RedisNode {

    private static final Logger logger = LoggerFactory
            .getLogger(RedisNode.class);

    private static final String SERVER_SP = ",";
    private static final String IP_PORT_SP = ":";

    private ShardedJedisPool pool;
    private String name;
    private RedisClient client;

    /**
     * Plain HashMap filled during class initialization and by create; create replaces any node
     * already registered under the name.
     */
    private static Map<String, RedisNode> nodes = new HashMap<String, RedisNode>();

    static {
        // 初始化redis 结点
        initRedisNode();
    }

    private static void initRedisNode() {
        try {
            Map<String, String> redisConfig = PjaDefaultConfigInitializer
                    .getPjaConfig().getRedisConfig();
            if (redisConfig == null) {
                return;
            }
            for (Map.Entry<String, String> en : redisConfig.entrySet()) {
                create(en.getKey(), en.getValue());
            }
        } catch (Exception e) {
            logger.error("init redis node error:", e);
        }
    }

    public static RedisNode create(String name, String serverConfigString) {
        // 添加到map里
        RedisNode node = new RedisNode(name, serverConfigString);
        nodes.put(name, node);
        return node;
    }

    /**
     * Returns the node's client; a node whose init failed is still registered but has a null
     * client, so the result can be null.
     */
    public static RedisClient getRedisClient(String name) {
        RedisNode node = getRedisNode(name);
        if (node == null) {
            return null;
        }
        return node.client;
    }
    
    public static RedisNode getRedisNode(String name){
    	return getRedisNode(name,true);
    }
    
    /**
     * Unknown names throw IllegalArgumentException unless the flag is false, in which case null is
     * returned.
     */
    public static RedisNode getRedisNode(String name,boolean ifNullThrowException){
    	RedisNode node = nodes.get(name);
        if (ifNullThrowException && node == null) {
            throw new IllegalArgumentException(String.format(
                    "找不到redis结点%s或没有访问权限!", name));
        }
        return node;
    }


    /**
     * Names without a node are ignored; reConfig never creates one.
     */
    public static void reConfig(String name, String serverConfigString) {

        // 重新加载已有结点的配置
        RedisNode node = nodes.get(name);
        if (node != null) {
            node.reload(serverConfigString);
        }

    }
    
    // 销毁所有结点的pool
    public static void destoryAll(){
    	// Pools are destroyed, but the nodes stay registered with their destroyed pools.
    	for(RedisNode node : nodes.values()){
    		node.destroy();
    	}
    }

    /**
     * Init failures, such as a non-numeric port, are logged and leave the node registered without
     * a pool or client.
     */
    private RedisNode(String name, String serverConfigString) {
        this.name = name;
        try {
            init(serverConfigString);
        } catch (Exception e) {
            logger.error("RedisNode init error:", e);
        }
    }

    private void init(String serverConfigString) {
        // Example: a:6379,b:6380 gives two shards, while a:6379:x or a bare host stops init before
        // any pool is built.
        String[] servers = serverConfigString.split(SERVER_SP);

        JedisPoolConfig config = new JedisPoolConfig();
        // 最大连接
        config.setMaxActive(40);
        // 最大空闲连接数
        config.setMaxIdle(300000);
        // 设置最大等待时间
        config.setMaxWait(2000);

        List<JedisShardInfo> shards = new ArrayList<JedisShardInfo>();
        for (String server : servers) {

            String[] serverConfig = server.split(IP_PORT_SP);
            // Returning here leaves pool and client as they were: null for a new node, or the old
            // ones on reload.
            if (serverConfig == null || serverConfig.length != 2) {
                logger.error("RedisNode Server's Format err!Must be like '10.17.1.182:6364'");
                return;
            }

            shards.add(new JedisShardInfo(serverConfig[0], Integer
                    .valueOf(serverConfig[1])));
        }

        pool = new ShardedJedisPool(config, shards);

        client = new RedisClient(pool);
    }

    private void reload(String serverConfigString) {
        // The old pool is destroyed only once a new one replaced it, so an invalid config leaves
        // the node on its working pool and client.
        ShardedJedisPool oldPool = pool;
        init(serverConfigString);
        if (oldPool != null && oldPool != pool) {
            oldPool.destroy();
        }
    }

    private void destroy() {
        if (pool != null) {
            pool.destroy();
        }
    }

    public String getName() {
        return name;
    }

    public RedisClient getClient() {
        return client;
    }

    public ShardedJedisPool getPool() {
        return pool;
    }

}
