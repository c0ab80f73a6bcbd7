/*
 * Static helpers for shaping query results into maps.
 */
package com.selvivel.pairquery.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReturnTypeUtils {

	/**
	 * Pairs keys and values by position, so keys [a, b] and values [1, 2] give {a=1, b=2}. A
	 * repeated key keeps its later value, and unequal sizes throw IllegalArgumentException.
	 */
	public static <V> Map<String, V> adaptAs(Collection<String> keys, List<V> valueList){
		if(keys.size() != valueList.size()){
			throw new IllegalArgumentException("keys和resList size必须相等!");
		}
		Map<String, V> entity = new HashMap<String, V>();
		Iterator<String> keyIterator = keys.iterator();
		Iterator<V> valueIterator = valueList.iterator();
		while (keyIterator.hasNext()) {
			entity.put(keyIterator.next(), valueIterator.next());
		}
		return entity;
	}
	
	
	/**
	 * Removes null-valued entries from the given map in place and returns that same map.
	 */
	public static Map<String, String> removeMapNullValue(Map<String, String> map) {
		Collection<String> keys = new ArrayList<String>(map.keySet());
		for (String key : keys) {
			if (map.containsKey(key) && map.get(key) == null) {
				map.remove(key);
			}
		}
		return map;
	}
	
	
}
