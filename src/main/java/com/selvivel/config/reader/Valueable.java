package com.selvivel.config.reader;

/**
 * 用Object来取值的接口
 * 
 * 
 */
public interface Valueable {

	/**
	 * 返回对象值
	 * 
	 * @param key
	 * @return .
	 */
	public Object getValue(String key);

	/**
	 * <pre>
	 * 没有时返回默认值
	 * </pre>
	 * 
	 * @param key
	 * @param defaultValue
	 * @return .
	 */
	public Object getValue(String key, Object defaultValue);

	/**
	 * 根据key字段，获取对应的值以，进行分割，生成对应的对象列表
	 * 
	 * @param key
	 * @return .
	 */
	public Object[] getValues(String key);

    /**
     * <pre>
     * 用正则表达式取得的Key和Value
     * </pre>
     * 
     * @param key_regexp
     * @return
     */
	public KeyValue[] getValues_regexp(String key_regexp);
}
