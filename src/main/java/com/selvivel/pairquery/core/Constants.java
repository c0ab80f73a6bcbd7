/*
 * Declares a public class with no members.
 */
package com.selvivel.pairquery.core;

public class Constants {

}
