/*
 * Holds deprecated string constants that callers share by field name instead of repeating the
 * literals, two of them carrying a TablePrefix suffix.
 */
package com.selvivel.common;

@Deprecated
public class DbName {
    public final static String PJA = "pja";
    public final static String wendaTablePrefix = "wenda";
    public final static String ttqTablePrefix = "ttq";

    public final static String TTQ0 = "ttq0";
    public final static String SNSGAME = "snsgame";

    public final static String PjaBgm = "pjabgm";
    public final static String Scrawl = "scrawl";
    public final static String Comic = "comic";
}
