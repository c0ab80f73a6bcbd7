/*
 * Hands out regex strategy instances by class name. One instance is cached per configuration key,
 * so the configured class is looked up and instantiated only once per key.
 */
package com.selvivel.regex;

import com.selvivel.config.reader.ConfigReaderManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegexFacade {
	private static Map<String, IRegex> regexStrategyMap = new ConcurrentHashMap<>();
	
	public static IRegex getRegexStrategy() throws Exception {
		return getRegexStrategy("regexStrategy", "com.selvivel.regex.PerlRegexStrategy");
	}
	
	public static IRegex getRegexStrategy(String clazz) throws Exception {
		// This uses the no-argument constructor and is not cached, so each call makes a new
		// instance.
		return (IRegex)Class.forName(clazz).newInstance();
	}
	
	public static IRegex getRegexStrategy(String property, String defaultClazz) throws Exception 
	{
		IRegex re = regexStrategyMap.get(property);
		if (re == null) {
			re = getRegexStrategy(ConfigReaderManager.getSimpleReader()
					.getValueStr(property, defaultClazz));
			regexStrategyMap.put(property, re);
		}
		return re;
	}
	
}
