/*
 * Builds a JavaBean from a map of field values by reflection. generateBean creates the instance
 * through its no-argument constructor, lists its properties via Introspector and matches map keys
 * to property names ignoring case. writeProperty then converts each non-null value with the
 * supplied Convertor and calls the setter. Failures surface as a checked Exception wrapping the
 * cause.
 */
package com.selvivel.pairquery.core;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BeanGenerateFacade {

	public BeanGenerateFacade(){
		
	}
	
	/**
	 * 
	 * @param clazz        生成对象的类型
	 * @param entityFieldValueMap   生成对象的字段名及其对应的值
	 * @param convertor   值转换的处理类
	 */
	public <T> T generateBean(Class<T> clazz, Map<String, ?> entityFieldValueMap, Convertor convertor) throws Exception{
		// A null map gives null, not an empty bean.
		if(entityFieldValueMap==null) return null;
		T entity = null;
		BeanInfo beanInfo;
		try{
			entity = clazz.newInstance();
			beanInfo = Introspector.getBeanInfo(clazz);
		}catch(Exception e){
			throw new Exception("生成javabean报错！", e);
		}
		PropertyDescriptor[] props = beanInfo.getPropertyDescriptors();
		// Both sides are lowercased, so key "UserName" fills property "userName"; keys that differ
		// only in case collide, and one overwrites the other.
		Map<String, ?> fieldValues = getLowercaseKeyMap(entityFieldValueMap);
		for (PropertyDescriptor prop : props) {
			String fieldName = prop.getName().toLowerCase();
			Object fieldValue = fieldValues.get(fieldName);
            // Null values are skipped, leaving whatever the constructor set.
            if (fieldValue != null) {
            	entity = writeProperty(convertor, entity, prop, fieldValue);
            }
        }
		return entity;
	}

	/**
	 * 通过反射将字段名称以及其对应的值设置到javabean对应的javabean属性
	 * @param convertor   值转换的处理类
	 * @param entity    生成的javabean对象
	 * @param prop      javabean属性的描述信息
	 * @param fieldValue   字段值
	 */
	private <T> T writeProperty(Convertor convertor, T entity, PropertyDescriptor prop, Object fieldValue) throws Exception{ 
		Method writeMethod = prop.getWriteMethod();
		// Properties without a setter, such as the "class" property Introspector reports, are left
		// untouched.
		if (writeMethod != null) {
			String methodName = writeMethod.getName();
			Class<?>[] classes = writeMethod.getParameterTypes();
			if (classes.length != 1) {
				throw new Exception(String.format("set方法%s参数数量必须有且只有一个!", methodName));
			}
			// A Date parameter is requested from the convertor as Timestamp, a Date subclass that
			// the setter still accepts.
			Class<?> paramClazz = getChildClass(classes[0]);
			Object setValue = null;
			// 获取对应的值类型转换
			Class<?> sourceClass = fieldValue.getClass();
			// The check uses the value's runtime class; a pair the convertor rejects aborts the
			// whole bean.
			if (convertor.canConvert(sourceClass, paramClazz)) {
				setValue = convertor.convert(fieldValue, paramClazz);
			} else {
				throw new Exception(String.format("不能转换的类型：%s-->%s!", sourceClass, paramClazz));
			}
			
			try {
				writeMethod.invoke(entity, setValue);
			} catch (Exception e) {
				throw new Exception(String.format("调用%s方法报错!", methodName), e);
			}
			
		}
		return entity;
	}

	@SuppressWarnings("unchecked")
	private <T> Class<?> getChildClass(Class<T> clazz) {
		if(clazz==Date.class){
			return Timestamp.class;
		}
		return clazz;
	}


	private <V> Map<String, V> getLowercaseKeyMap(Map<String, V> sourceMap){
		Map<String, V> lowercaseKeyMap = new HashMap<String, V>();
		for (Map.Entry<String, V> entry : sourceMap.entrySet()) {
			lowercaseKeyMap.put(entry.getKey().toLowerCase(), entry.getValue());
		}
		return lowercaseKeyMap;
	}

}
