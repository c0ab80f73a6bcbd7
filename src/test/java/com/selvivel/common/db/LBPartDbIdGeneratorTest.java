/*
 * Tests the id generator that reserves blocks of ids from a set of part databases in turn. It also
 * tests the DAO that saves a server's unused reserved ranges and loads them back.
 */
package com.selvivel.common.db;

import static org.junit.Assert.assertEquals;

import com.selvivel.TestEnv;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class LBPartDbIdGeneratorTest {

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.init();
    }

    @Test
    public void reservesStepsInTurnFromEachPartDatabase() throws Exception {
        // Step 10, weights 1;1: the first range comes from part0, the next from part1
        for (int i = 1; i <= 10; i++) {
            assertEquals(i, LBPartDbIdGenerator.INSTANCE.next("part", "TestId"));
        }
        // The eleventh request draws on the next reserved range, which the comment above places in
        // part1.
        assertEquals(10000001L, LBPartDbIdGenerator.INSTANCE.nextBigId("part", "TestId"));
        // An id name that has no configuration gives -1 instead of throwing.
        assertEquals(-1, LBPartDbIdGenerator.INSTANCE.next("part", "Unknown"));
        // Offsets are kept per part database, joined by ';'; each part has handed out one step of
        // 10.
        assertEquals("10;10", PjaDbManager.getWorkDb().executeScalarString(
                "select CurrentIdsOffset from LBPartDbIDGenInfo where PartDbPrefix = 'part' and IdName = 'TestId'", new Object[0]));
    }

    @Test
    public void savesUnusedRangesAndLoadsThemBack() throws Exception {
        LBPartDbIdGenDao dao = new LBPartDbIdGenDao();
        ConcurrentHashMap<String, LBPartDbIdGenerator.IdInfo> counters = new ConcurrentHashMap<String, LBPartDbIdGenerator.IdInfo>();
        // The map key is the prefix and the id name joined by "$#$"; the entry holds current id 25
        // with 4 ids still usable.
        counters.put("part$#$Saved", new LBPartDbIdGenerator.IdInfo("part$#$Saved", 25L, 4));
        // The round trip is keyed by server name: what is persisted for "other-server" is read
        // back under that name.
        dao.persistData(counters, "other-server");
        List<LBPartDbIdGenerator.IdInfo> loaded = dao.loadPersistData("other-server");
        assertEquals(1, loaded.size());
        assertEquals("part$#$Saved", loaded.get(0).getIdName());
        assertEquals(25L, loaded.get(0).getCurrentId());
        assertEquals(4, loaded.get(0).getUseableCount());
    }
}
