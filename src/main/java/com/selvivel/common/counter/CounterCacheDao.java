/*
 * Keeps long counters in one named memcached node, keyed by an int id plus a string postfix. Each
 * public method builds the key through genMcKey and passes it to the same-named call on the node,
 * returning that result unchanged. The node is looked up once in the constructor and reused by
 * every later call, so the node must be registered before this object is built.
 */
package com.selvivel.common.counter;

import com.selvivel.common.mc.MemcachedNode;

public class CounterCacheDao
{
    /**
     * Keys have the form counters_<id>_<postfix>; id 42 with postfix "views" gives
     * "counters_42_views".
     */
    private static final String KEY_PATTERN = "counters_%s_%s";
    private String mcNodeName;
    private MemcachedNode mcNode;

    /**
     * If no node is registered under the name, mcNode stays null and every counter call then
     * throws NullPointerException.
     */
    public CounterCacheDao(String mcNodeName){
        this.mcNodeName = mcNodeName;
        this.mcNode = getMcNode();
        if(mcNode != null){
            // Runs only when the lookup found a node, and it changes the client shared through
            // that node, not just this wrapper.
            mcNode.getMcClient().setPrimitiveAsString(true);
        }
    }

    public long addOrIncr(int id, String keyPostfix, long inc) {
        return this.mcNode.addOrIncr(genMcKey(id, keyPostfix), inc);
    }

    public long addOrDecr(int id, String keyPostfix, long dec) {
        return this.mcNode.addOrDecr(genMcKey(id, keyPostfix), dec);
    }

    public long incr(int id, String keyPostfix, long inc) {
        return this.mcNode.incr(genMcKey(id, keyPostfix), inc);
    }

    public long decr(int id, String keyPostfix, long dec) {
        return this.mcNode.decr(genMcKey(id, keyPostfix), dec);
    }

    public long getCounter(int id, String keyPostfix) {
        return this.mcNode.getCounter(genMcKey(id, keyPostfix));
    }

    public boolean storeCounter(int id, String keyPostfix, long counter) {
        return this.mcNode.storeCounter(genMcKey(id, keyPostfix), counter);
    }

    private String genMcKey(int id, String keyPostfix)
    {
        return String.format(KEY_PATTERN, id, keyPostfix);
    }

    private MemcachedNode getMcNode() {
        return MemcachedNode.getMcNode(mcNodeName, false);
    }
}
