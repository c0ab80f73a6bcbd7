/*
 * Groups two deprecated string keys under shared field names.
 */
package com.selvivel.common;

@Deprecated
public class RedisName {
    public final static String DAILY = "daily";
    public final static String SERVICE = "service";
}
