/*
 * Exercises RedisClient on the "service" node across strings, hashes, lists, sets, sorted sets and
 * expiry, including multi-key calls whose keys may fall on different shards. Each test starts by
 * deleting every key the class uses, so values never carry over between tests or runs.
 */
package com.selvivel.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestEnv;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RedisClientTest {

    private static RedisClient redis;

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.init();
        redis = RedisNode.getRedisClient("service");
    }

    @Before
    public void clean() throws Exception {
        redis.mdel(Arrays.asList("t:s1", "t:s2", "t:h1", "t:h2", "t:l", "t:set", "t:z", "t:ex", "t:cnt"));
    }

    @Test
    public void stringsAndCrossShardMultiKeyCalls() throws Exception {
        redis.set("t:s1", "a");
        Map<String, String> values = new HashMap<String, String>();
        values.put("t:s2", "b");
        redis.mset(values);
        Map<String, String> got = redis.mget(Arrays.asList("t:s1", "t:s2", "t:none"));
        assertEquals("a", got.get("t:s1"));
        assertEquals("b", got.get("t:s2"));
        assertNull(got.get("t:none"));
        // The counter was deleted before the test, so incrBy starts from 0 and returns 5.
        assertEquals(Long.valueOf(5), redis.incrBy("t:cnt", 5));
        redis.mdel(Arrays.asList("t:s1", "t:s2"));
        assertFalse(redis.exists("t:s1"));
    }

    @Test
    public void hashesIncludingMultiKeyReads() throws Exception {
        redis.hset("t:h1", "name", "x");
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("name", "y");
        fields.put("age", "3");
        redis.hmset("t:h2", fields);
        assertEquals("x", redis.hget("t:h1", "name"));
        // Field age holds 3, so adding 10 gives 13 and the last argument plays no part.
        assertEquals(Long.valueOf(13), redis.hincr("t:h2", "age", 10, 0));
        // Field count is absent on t:h1, so the result of 7 is the 5 passed last plus the 2.
        assertEquals(Long.valueOf(7), redis.hincr("t:h1", "count", 2, 5));
        assertEquals(2, redis.hgetAll("t:h2").size());
        Map<String, Map<String, String>> all = redis.mhgetAll(Arrays.asList("t:h1", "t:h2"));
        assertEquals("y", all.get("t:h2").get("name"));
        Map<String, Map<String, String>> some = redis.mhmget(Arrays.asList("t:h1", "t:h2"), Arrays.asList("name"));
        assertEquals("x", some.get("t:h1").get("name"));
        // Only the requested name field comes back, so t:h2's map has one entry even though the
        // hash holds two.
        assertEquals(1, some.get("t:h2").size());
        redis.hdel("t:h2", "age");
        // Once the field is deleted, the test expects null rather than an empty value.
        assertNull(redis.hmget("t:h2", "age"));
    }

    @Test
    public void listsSetsSortedSetsAndExpiry() throws Exception {
        redis.rpush("t:l", "1");
        redis.rpush("t:l", "2");
        assertEquals(Arrays.asList("1", "2"), redis.lrange("t:l", 0, -1));
        // A count of 0 removes every occurrence of the value, and the list held one "1".
        assertEquals(Long.valueOf(1), redis.lrem("t:l", 0, "1"));

        redis.sadd("t:set", "a");
        redis.sadd("t:set", "b");
        assertTrue(redis.sismember("t:set", "a"));
        assertEquals(Long.valueOf(1), redis.srem("t:set", "a"));
        assertEquals(Long.valueOf(1), redis.scard("t:set"));

        Map<Double, String> scores = new HashMap<Double, String>();
        scores.put(1.0, "one");
        scores.put(3.0, "three");
        redis.zadd("t:z", scores);
        redis.zadd("t:z", 2.0, "two");
        // zrevrange lists members from the highest score down, which gives three, two, one.
        assertEquals(new LinkedHashSet<String>(Arrays.asList("three", "two", "one")), redis.zrevrange("t:z", 0, -1));
        // zrank counts from the lowest score starting at 0, so two, which sits between one and
        // three, is at index 1.
        assertEquals(Long.valueOf(1), redis.zrank("t:z", "two"));
        assertEquals(Double.valueOf(5.0), redis.zincrby("t:z", 2.0, "three"));
        // After the increment three scores 5; the range 2 to 5 is inclusive and holds two and
        // three.
        assertEquals(Long.valueOf(2), redis.zcount("t:z", 2.0, 5.0));

        redis.setex("t:ex", "v", 100);
        redis.expire("t:s1", 100);
        assertEquals("v", redis.get("t:ex"));
        // An expiry at Unix time 1 is already in the past, so the key reads as gone straight away.
        redis.expireAt("t:ex", 1);
        assertNull(redis.get("t:ex"));
    }

    @Test
    public void aMalformedReconfigKeepsTheNodesWorkingPool() throws Exception {
        // The test expects the node, given this value, to keep serving from the pool it already
        // had.
        RedisNode.reConfig("service", "127.0.0.1");
        redis.set("t:s1", "kept");
        assertEquals("kept", redis.get("t:s1"));
    }
}
