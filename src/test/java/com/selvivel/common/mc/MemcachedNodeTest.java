/*
 * Exercises the "daily" memcached node through object storage, multi-get, deletion and counters,
 * then checks the per-id operation counts that DailyOperationManager keeps, all against the node
 * that TestEnv sets up.
 */
package com.selvivel.common.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestEnv;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class MemcachedNodeTest {

    private static MemcachedNode mc;

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.init();
        mc = MemcachedNode.getMcNode("daily");
        // Flushing once before the tests keeps any key left from an earlier run from changing the
        // results of add, keyExists or the counter values.
        mc.flushAll();
    }

    @Test
    public void storesObjectsAndCounters() {
        assertTrue(mc.set("mc:a", "value"));
        assertEquals("value", mc.get("mc:a"));
        assertFalse(mc.add("mc:a", "other", null));
        Map<String, Object> multi = mc.getMulti(new String[] { "mc:a", "mc:none" });
        assertEquals("value", multi.get("mc:a"));
        assertNull(multi.get("mc:none"));
        assertTrue(mc.delete("mc:a"));
        assertFalse(mc.keyExists("mc:a"));

        // The counter steps trace as follows: an absent key reads -1, addOrIncr creates it at 4,
        // incr by 2 gives 6, and decr takes one off for 5.
        assertEquals(-1L, mc.getCounter("mc:c"));
        assertEquals(4L, mc.addOrIncr("mc:c", 4));
        assertEquals(6L, mc.incr("mc:c", 2));
        assertEquals(5L, mc.decr("mc:c"));
        // Passing false asks for no node to be created, so an unconfigured name yields null.
        assertTrue(MemcachedNode.getMcNode("absent", false) == null);
    }

    @Test
    public void dailyOperationManagerCountsOperationsPerId() {
        assertFalse(DailyOperationManager.INSTANCE.hasOperation(42, "PublishPost"));
        DailyOperationManager.INSTANCE.operate(42, "PublishPost");
        DailyOperationManager.INSTANCE.increaseOperation(42, "PublishPost", 2);
        // One operate plus an increase of 2 gives 3 for id 42, while id 43 stays at 0 because
        // counts are kept per id.
        assertEquals(3L, DailyOperationManager.INSTANCE.getOperationCount(42, "PublishPost"));
        assertEquals(0L, DailyOperationManager.INSTANCE.getOperationCount(43, "PublishPost"));
    }
}
