/*
 * Holds two shared CounterManager instances, each pairing a table prefix with a cache node name.
 */
package com.selvivel.common.counter;

public class CounterManagers
{
    public static final CounterManager TTQ_COUNTER = new CounterManager("TTQ", "ttq");
    public static final CounterManager WD_COUNTER = new CounterManager("W", "wenda");
}
