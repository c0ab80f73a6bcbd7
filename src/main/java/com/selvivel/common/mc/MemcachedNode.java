/*
 * Keeps a static registry of named memcached clients, each backed by its own connection pool built
 * from a comma-separated server list. The static block fills the registry from the configured
 * name-to-servers map when the class loads. getMcNode looks nodes up by name, reConfig rebuilds
 * one in place, and destoryAll shuts down every pool. Each instance wraps one MemCachedClient
 * bound to the pool of the same name and forwards cache calls to it.
 */
package com.selvivel.common.mc;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;
import com.selvivel.common.config.PjaDefaultConfigInitializer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提供多缓存节点的实现
 *
 */
public class MemcachedNode {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(MemcachedNode.class);

    private static final String SERVER_SP = ",";

    /**
     * Read and written by the static methods with no locking; create replaces any node already
     * stored under the same name.
     */
    private static HashMap<String, MemcachedNode> nodes = new HashMap<String, MemcachedNode>();
    static {
        initMcNode();
    }

    private static void initMcNode() {
        try {
            Map<String, String> mcConfig = PjaDefaultConfigInitializer.getPjaConfig().getMcConfig();
            // A missing memcached section leaves the registry empty, and an exception while
            // reading the config or building nodes is logged, not rethrown; nodes created before
            // the failure stay registered.
            if (mcConfig == null) {
                return;
            }
            for (Map.Entry<String, String> en : mcConfig.entrySet()) {
                create(en.getKey(), en.getValue());
            }
        } catch (Exception e) {
            LOGGER.error("init mc node error:", e);
        }
    }

    public static MemcachedNode create(String name, String serverConfigString) {
        MemcachedNode node = new MemcachedNode(name, serverConfigString);
        nodes.put(name, node);
        return node;
    }

    /**获取mc结点
     * <br>如果此节点不存在或不能访问，则抛出异常
     * @param name
     * @return
     */
    public static MemcachedNode getMcNode(String name) {
        return getMcNode(name, true);
    }

    /**获取mc结点
     * <br>如果此节点不存在或不能访问，则根据ifNullThrowException决定抛出异常或什么也不做
     * @param name
     * @param ifNullThrowException
     * @return
     */
    public static MemcachedNode getMcNode(String name, boolean ifNullThrowException) {
        MemcachedNode node = nodes.get(name);
        // With the flag off a missing name yields null, which the caller must check.
        if (ifNullThrowException && node == null) {
            throw new IllegalArgumentException(String.format("找不到redis结点%s或没有访问权限!", name));
        }
        return node;
    }

    /**获取mc结点
     * <br>如果此节点不存在或不能访问，返回null
     * @param name
     * @return
     */
    @Deprecated
    public static MemCachedClient getMcClient(String name) {
        MemcachedNode node = nodes.get(name);
        if (node == null) {
            return null;
        }
        return node.mcc;
    }

    /**
     * 重新配置
     * 
     * @param name
     * @param serverConfigString
     */
    public static void reConfig(String name, String serverConfigString) {
        MemcachedNode node = nodes.get(name);
        if (node != null) {
            // Unknown names are ignored, not created.
            node.reload(serverConfigString);
        }
    }

    /**
     * destroy all pools
     */
    public static void destoryAll() {
        // Pools are shut down, but the nodes stay in the registry.
        for (MemcachedNode node : nodes.values()) {
            node.destroy();
        }
    }

    private String name;
    private SockIOPool pool;
    private MemCachedClient mcc;

    private MemcachedNode(String name, String serverConfigString) {
        this.name = name;
        try {
            // Errors are logged and the node is still returned and registered by create, keeping
            // whatever init had set before the error.
            init(serverConfigString);
        } catch (Exception e) {
            LOGGER.error("MemcachedNode init error:", e);
        }
    }

    /**
     * 在创建结点时调用此方法，出异常不影响主流程
     * @param serverConfigString
     */
    private void init(String serverConfigString) {
        // 获得一个连接池实例
        pool = SockIOPool.getInstance(name);
        // 设置缓存服务器
        String[] servers = serverConfigString.split(SERVER_SP);
        // Every server gets weight 1, so a two-entry list yields two equally weighted servers.
        Integer[] weights = new Integer[servers.length];
        for (int i = 0; i < weights.length; i++) {
            // 目前都设为1
            weights[i] = 1;
        }
        // 设置服务器及其权重
        pool.setServers(servers);
        pool.setWeights(weights);
        // 设置初始连接数、最小和最大连接数、最大处理时间
        pool.setInitConn(1);
        pool.setMinConn(8);
        pool.setMaxConn(40);
        // Times here are milliseconds: 1000*60*5 is five minutes idle, 20000 is twenty seconds
        // busy, the maintenance thread wakes every 10000, and socket reads time out after 3000.
        pool.setMaxIdle(1000 * 60 * 5); // 最大空闲时间5分钟
        pool.setMaxBusyTime(20000L);
        // 设置连接池守护线程的睡眠时间
        pool.setMaintSleep(10000L);
        // 设置TCP的参数，连接超时
        pool.setNagle(false);
        pool.setSocketTO(3000);
        pool.setSocketConnectTO(0);
        pool.setAliveCheck(true);
        pool.setHashingAlg(0); // 设置哈希算法
        // 初始化连接池
        pool.initialize();
        // 实例化一个MemCachedClient对象
        mcc = new MemCachedClient(name);
    }

    /**
     * 重新配置
     * 
     * @param serverConfigString
     */
    private void reload(String serverConfigString) {
        // The old pool is shut down first; init then fetches the pool registered under this name,
        // applies the new server list and replaces mcc.
        destroy();
        init(serverConfigString);
    }

    /**
     * destroy
     */
    private void destroy() {
        // Pools that report themselves uninitialized are skipped.
        if (pool.isInitialized()) {
            pool.shutDown();
        }
    }

    public String getName() {
        return name;
    }

    /**获取原始客户端->过渡用
     * @return
     */
    @Deprecated
    public MemCachedClient getMcClient() {
        return mcc;
    }

    /**
     * This and the methods below pass their arguments straight to mcc and return its result
     * unchanged, so results such as null for a missing key come from the client.
     */
    public Object get(String key) {
        return mcc.get(key);
    }

    public boolean set(String key, Object value) {
        return mcc.set(key, value);
    }

    public boolean set(String key, Object value, Date expiry) {
        return mcc.set(key, value, expiry);
    }

    public boolean delete(String key) {
        return mcc.delete(key);
    }

    public boolean keyExists(String key) {
        return mcc.keyExists(key);
    }

    /**增加元素，一般来说在集合中是没有的
     * @param key
     * @param value
     * @param expiry
     * @return
     */
    public boolean add(String key, Object value, Date expiry) {
        return mcc.add(key, value, expiry);
    }
    
    public Map<String, Object> getMulti(String[] keys) {
        return mcc.getMulti(keys);
    }

    public boolean storeCounter(String key, long counter) {
        return mcc.storeCounter(key, counter);
    }

    public long getCounter(String key) {
        return mcc.getCounter(key);
    }

    public long addOrIncr(String key, long inc) {
        return mcc.addOrIncr(key, inc);
    }
    
    public long addOrDecr(String key, long inc) {
    	return mcc.addOrDecr(key, inc);
    }

    public long incr(String key, long inc) {
        return mcc.incr(key, inc);
    }

    public long incr(String key) {
        return mcc.incr(key);
    }

    public long decr(String key, long inc) {
        return mcc.decr(key, inc);
    }

    public long decr(String key) {
        return mcc.decr(key);
    }

    public Object[] getMultiArray(String[] keys) {
        return mcc.getMultiArray(keys);
    }

    /**
     * @param keys
     * @return 读取多个key的计数器值，如果key不存在，为null
     */
    public Map<String, Long> getMultiCounters(String[] keys) {
        // The third argument asks for raw string values, which are parsed as longs: a stored "42"
        // becomes 42L, a null value stays null, and a non-numeric value throws
        // NumberFormatException.
        Map<String, Object> rawResult = mcc.getMulti(keys, null, true);
        if (rawResult == null) {
            return null;
        }
        Map<String, Long> result = new HashMap<String, Long>(keys.length);
        for (Map.Entry<String, Object> en : rawResult.entrySet()) {
            Object val = en.getValue();
            result.put(en.getKey(), val != null ? Long.parseLong(val.toString()) : null);
        }
        return result;
    }
    
    /**
     * Clears every item on all servers of this node's pool, not just the keys written through this
     * class.
     */
    public boolean flushAll(){
    	return mcc.flushAll();
    }

}
