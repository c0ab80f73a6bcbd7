/*
 * Contract for regex operations that take the input, pattern and replacement as arguments and may
 * throw checked exceptions.
 */
package com.selvivel.regex;

public interface IRegex {
	boolean find(String str, String regex) throws Exception;
	
	boolean matches(String str, String regex) throws Exception;
	
	String replace(String str, String regex, String replacement) throws Exception;
	
	String replaceFirst(String str, String regex, String replacement) throws Exception; 
}
