package com.selvivel.pairquery.core;

/**
 * Value conversion used when filling bean properties; canConvert is checked before every convert
 * call.
 */
public interface Convertor {	

	/**
	 * 对已知的对象转换为指定类型的对象
	 * @param sourceObject   原生对象
	 * @param clazz  指定类型对象
	 */
	public <T> T convert(Object sourceObject, Class<T> clazz);


	public boolean canConvert(Class<?> sourceClazz, Class<?> targetClazz);
	
}
