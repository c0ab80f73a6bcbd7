package com.selvivel.pairquery.core;

import com.selvivel.common.result.Result;
import com.selvivel.common.result.ResultCode;

import java.util.Collection;
import java.util.Map;

/**
 * Key/value and hash-style operations on one named table; implementations include wrappers that
 * delegate to another queryer.
 */
public abstract class PairQueryer {

	private String tableName;
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public String getTableName() {
		return tableName;
	}
	
    /**
     * key是否存在
     * @param key
     * @return 是否存在
     */
    public abstract Result<Boolean> exists(final String key);
    
    /**
     * key为string字段方式存储时，插入或替换为value
     * @param key
     * @param value
     */
    public abstract ResultCode set(final String key, final String value);

    /**
     * key为string字段方式存储时，获取key对应的value
     * @param key
     */
    public abstract Result<String> get(final String key);

    /**
     * 删除key以及其下的所有hash字段
     * @param key
     * @return 删除是否成功
     */
	public abstract ResultCode del(final String key);

    /**
     * 批量key方式写入
     * @param keyValues
     */
	public abstract ResultCode mset(final Map<String, String> keyValues);

	/**
     * 批量key方式读取
     * @param keys
     */
	public abstract Result<Map<String, String>> mget(final Collection<String> keys);

    /**
     * 批量删除key
     * @param keys
     */
	public abstract ResultCode mdel(final Collection<String> keys);
	
    /**
     * 插入或替换key指向的hash数据的字段
     * @param key
     * @param field
     * @param value
     */
    public abstract ResultCode hset(final String key, final String field, final String value);
    
    /**
     * 插入或替换key指向的hash数据
     * @param key
     * @param fieldValues
     */
    public abstract ResultCode hmset(final String key, final Map<String, String> fieldValues);
    

    /**
     * 获取key指向的hash数据的字段数据
     * @param key
     * @param field
     */
    public abstract Result<String> hget(final String key, final String field);

    /**
     * 获取key指向的相应的数据
     * @param key
     */
    public abstract Result<Map<String, String>> hgetAll(final String key);
    
    /**
     * 根据key和字段进行批量查找
     * @param key
     * @param fields
     */
    public abstract Result<Map<String, String>> hmget(final String key, final Collection<String> fields);
    
    /**
     * 批量指定key 查询出所有的hash 字段
     * @param keys
     */
    public abstract Result<Map<String, Map<String, String>>> mhgetAll(final Collection<String> keys);

    /**
     * 批量指定key以及字段来查询
     * @param keys
     * @param fields
     */
    public abstract Result<Map<String, Map<String, String>>> mhmget(final Collection<String> keys, final Collection<String> fields);
    
    /**
     * Adds value to a hash field; defaultValue is passed through to the implementation, whose
     * meaning for a missing field is defined there.
     */
    public abstract Result<Long> hincr(String key, String field, int value, int defaultValue);
    
	
}
