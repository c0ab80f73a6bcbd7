/*
 * Column names of the BadWords table, the same strings BadWordDao uses.
 */
package com.selvivel.common.filter;

class BadWordField {
	public static final String Id = "Id";
	public static final String BadWord = "BadWord";
	public static final String level = "level";
}
