/*
 * Runs one shared key-value and hash scenario against three engines looked up by table name
 * through the PairQueryerFacade singleton, then checks three more behaviours separately. These are
 * hincr on a missing db row, a cache wrapper that writes through and reads the cache first, and
 * loading tables from a second config file followed by a facade reload. The static facade is
 * obtained only after TestEnv.init, and the redis keys p1 to p3 are deleted first so the redis
 * cases start without them.
 */
package com.selvivel.pairquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestEnv;
import com.selvivel.common.result.Result;
import com.selvivel.common.result.ResultCode;
import com.selvivel.pairquery.config.PairQueryConfigLoader;
import com.selvivel.pairquery.core.HashQueryCacheWrapper;
import com.selvivel.pairquery.core.PairQueryer;
import com.selvivel.pairquery.core.PairQueryerFacade;
import com.selvivel.pairquery.core.ParameterCheckWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class PairQueryTest {

    /**
     * Bean target for facade.convert, which the test expects to fill name and score from the hash
     * fields Name and Score.
     */
    public static class Person {
        private String name;
        private String score;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

    private static PairQueryerFacade facade;

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.init();
        facade = PairQueryerFacade.getInstance();
        facade.getPairQueryer("kv_redis").mdel(Arrays.asList("p1", "p2", "p3"));
    }

    /** The same calls give the same answers on every engine. */
    private static void exercise(PairQueryer queryer, String k1, String k2) {
        // set returns a ResultCode directly, while the other calls return a Result whose getValue
        // carries the answer.
        assertEquals(ResultCode.SUCCESS, queryer.set(k1, "v1"));
        assertEquals("v1", queryer.get(k1).getValue());
        assertTrue(queryer.exists(k1).getValue());
        Map<String, String> kv = new HashMap<String, String>();
        kv.put(k2, "v2");
        assertTrue(queryer.mset(kv).isSuccess());
        assertEquals("v2", queryer.mget(Arrays.asList(k1, k2)).getValue().get(k2));
        assertTrue(queryer.mdel(Arrays.asList(k1, k2)).isSuccess());

        Map<String, String> fields = new HashMap<String, String>();
        fields.put("Name", "ann");
        fields.put("Score", "5");
        assertTrue(queryer.hmset(k1, fields).isSuccess());
        queryer.hset(k2, "Name", "bob");
        assertEquals("ann", queryer.hget(k1, "Name").getValue());
        assertEquals(Long.valueOf(8), queryer.hincr(k1, "Score", 3, 0).getValue());
        assertEquals("8", queryer.hmget(k1, new ArrayList<String>(Arrays.asList("Score"))).getValue().get("Score"));
        // The result is keyed first by key and then by field, so k2 maps to the hash written by
        // hset above.
        Map<String, Map<String, String>> all = queryer.mhgetAll(Arrays.asList(k1, k2)).getValue();
        assertEquals("bob", all.get(k2).get("Name"));
        Result<Map<String, Map<String, String>>> some = queryer.mhmget(Arrays.asList(k1, k2), new ArrayList<String>(Arrays.asList("Name")));
        assertEquals("ann", some.getValue().get(k1).get("Name"));

        Result<Map<String, Person>> people = facade.convert(queryer.mhgetAll(Arrays.asList(k1, k2)), Person.class);
        assertEquals("8", people.getValue().get(k1).getScore());
        assertEquals("bob", people.getValue().get(k2).getName());

        // Deleted keys read back as exists false and a null value, not as a failed Result.
        assertTrue(queryer.mdel(Arrays.asList(k1, k2)).isSuccess());
        assertFalse(queryer.exists(k1).getValue());
        assertNull(queryer.get(k2).getValue());
    }

    @Test
    public void redisEngine() {
        exercise(facade.getPairQueryer("kv_redis"), "p1", "p2");
    }

    @Test
    public void dbEngine() {
        exercise(facade.getPairQueryer("kv_db"), "d1", "d2");
    }

    @Test
    public void partDbEngine() {
        exercise(facade.getPairQueryer("kv_part"), "11", "12");
    }

    @Test
    public void hincrOnAMissingDbRowReturnsTheIncrement() {
        PairQueryer db = facade.getPairQueryer("kv_db");
        // With no row for d9 the result equals the increment itself, as if the field started at
        // zero; d9 is deleted afterwards so reruns see it missing again.
        assertEquals(Long.valueOf(3), db.hincr("d9", "Score", 3, 0).getValue());
        db.del("d9");
    }

    @Test
    public void cacheWrapperServesHashReadsFromTheCacheFirst() {
        PairQueryer db = facade.getPairQueryer("kv_db");
        PairQueryer cache = facade.getPairQueryer("kv_redis");
        PairQueryer wrapped = new ParameterCheckWrapper(new HashQueryCacheWrapper(db, cache));
        // Writes go through the wrapper to the db engine, as the next assertion checks.
        wrapped.hset("p3", "Name", "both");
        assertEquals("both", db.hget("p3", "Name").getValue());
        // Writing a different value straight into the cache makes the two stores differ, so the
        // following read shows which one the wrapper answers from.
        cache.hset("p3", "Name", "cached");
        assertEquals("cached", wrapped.hget("p3", "Name").getValue());
        // Deleting through the wrapper also removes the cache entry.
        assertTrue(wrapped.del("p3").isSuccess());
        assertNull(cache.hget("p3", "Name").getValue());
        // Empty key lists are rejected with PARAM_EMPTY; mdel reports it as a code, mget inside
        // its Result.
        assertEquals(ResultCode.PARAM_EMPTY, wrapped.mdel(new ArrayList<String>()));
        assertEquals(ResultCode.PARAM_EMPTY, wrapped.mget(new ArrayList<String>()).getResultCode());
    }

    @Test
    public void tablesComeFromMysqlRowsAndReloadReplacesTheQueryers() throws Exception {
        List<PairQueryer> queryers = new PairQueryConfigLoader().init("classpath:pairconfig-mysql.xml");
        assertEquals(1, queryers.size());
        assertEquals("kv_mysql", queryers.get(0).getTableName());

        PairQueryer before = facade.getPairQueryer("kv_db");
        // reload builds new queryer objects, so a reference taken before it is a different
        // instance afterwards.
        facade.reload();
        assertNotSame(before, facade.getPairQueryer("kv_db"));
    }
}
