/*
 * Groups three deprecated string keys under shared field names.
 */
package com.selvivel.common;

@Deprecated
public class McName {
    public final static String DAILY = "daily";
    public final static String WD = "wenda";
    public final static String TTQ = "ttq";
}
