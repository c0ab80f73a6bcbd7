/*
 * Exercises counters and sharding helpers on the test databases. It covers memcached-backed
 * counters that also write a table row, weekly and monthly per-user operation counts, the range
 * table mapper that turns an id into a table suffix, queued writers that batch rows into tables,
 * and DuoduoId to user id lookups that read through memcached. The "ttq" cache is flushed once
 * before all tests, so counts start from zero.
 */
package com.selvivel.common.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestEnv;
import com.selvivel.common.asynwriter.AsynWriteHandler;
import com.selvivel.common.asynwriter.AsynWriterFacade;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.PjaTableMapper;
import com.selvivel.common.mc.MemcachedNode;
import com.selvivel.uc.DuoduoIdUserIdTransfer;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class CountersTest {

    /**
     * Handle on database "pja0", where the operation and mapping tables read by the assertions
     * live.
     */
    private static PjaDbManager pja0;

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.init();
        // Without this flush a count left from an earlier run would make the first addOrIncr
        // return more than 1.
        MemcachedNode.getMcNode("ttq").flushAll();
        pja0 = PjaDbManager.getDb("pja0");
    }

    @Test
    public void counterManagerCountsInMemcachedAndTheDatabase() throws Exception {
        assertEquals(1L, CounterManagers.TTQ_COUNTER.addOrIncr(7, "likes"));
        assertEquals(Integer.valueOf(1), PjaDbManager.getDb("pja").executeScalarInt(
                "select Count from TTQ_Counter where Id = ? and KeyPostfix = ?", new Object[] { 7, "likes" }));
        // Adding 2 to the stored 1 gives 3, and getCounter reads the same value back.
        assertEquals(3L, CounterManagers.TTQ_COUNTER.addOrIncr(7, "likes", 2));
        assertEquals(3L, CounterManagers.TTQ_COUNTER.getCounter(7, "likes"));
        // A key that was never counted reads as 0, not as missing.
        assertEquals(0L, CounterManagers.TTQ_COUNTER.getCounter(8, "likes"));
    }

    @Test
    public void userOperationCounterKeepsWeeklyAndMonthlyApart() throws Exception {
        UserOperationCounter.WEEKLY.increaseOperation(5, "login", 2);
        UserOperationCounter.WEEKLY.operate(5, "login");
        assertEquals(3, UserOperationCounter.WEEKLY.getOperationCount(5, "login"));
        assertFalse(UserOperationCounter.MONTHLY.hasOperation(5, "login"));
        // User id 5 is below the first range boundary, so its weekly row lands in WeeklyOp0.
        assertEquals(Integer.valueOf(3), pja0.executeScalarInt("select OpCount from WeeklyOp0 where UserId = 5", new Object[0]));
    }

    @Test
    public void rangeTableMapperLocatesTablesById() {
        // Each table covers 1,000,000 ids: 12000000 gives suffix 12, and 3500000 gives 3.
        assertEquals("WeeklyOp12", PjaTableMapper.MAIN.mapTable("WeeklyOp", 12000000));
        assertEquals("select * from WeeklyOp3", PjaTableMapper.MAIN.mapSql("WeeklyOp", "select * from WeeklyOp%s", 3500000));
        assertEquals(10, PjaTableMapper.MAIN.getTableCount("WeeklyOp"));
        // map fills each %s in turn with the suffix of the matching table name; 1200000 falls in
        // table 1 for both.
        assertEquals("select * from WeeklyOp1, MonthlyOp1", PjaTableMapper.MAIN.map(1200000, "select * from WeeklyOp%s, MonthlyOp%s", "WeeklyOp", "MonthlyOp").cmdText);
        // With ten tables counted, index 10 maps to no database, so db is null.
        assertNull(PjaTableMapper.MAIN.mapWithTableIndex("WeeklyOp", 10, "x%s").db);
    }

    @Test
    public void asynWritersBatchQueuedRowsIntoTheTables() throws Exception {
        AsynWriteHandler<Object[]> handler = AsynWriterFacade.INSTANCE.createDbAsynWriteHandler(
                "insert into MonthlyOp0(UserId, OperationKey, OpCount) values(?, ?, ?)", pja0);
        handler.asynWrite(new Object[] { 100, "a", 1 });
        handler.asynWrite(new Object[] { 101, "a", 1 });
        // run() drains the queue in this thread, so both rows are present when the count is read.
        handler.run();
        assertEquals(Integer.valueOf(2), pja0.executeScalarInt("select count(*) from MonthlyOp0 where UserId in (100, 101)", new Object[0]));

        Map<String, AsynWriteHandler<Object[]>> handlers = AsynWriterFacade.INSTANCE.createPartTableAsynWriteHandler(
                PjaTableMapper.MAIN, "insert into WeeklyOp%s(UserId, OperationKey, OpCount) values(?, ?, ?)", "WeeklyOp");
        // One handler per WeeklyOp table, keyed by the full table name.
        assertEquals(10, handlers.size());
        handlers.get("WeeklyOp0").asynWrite(new Object[] { 102, "b", 4 });
        handlers.get("WeeklyOp0").run();
        assertEquals(Integer.valueOf(4), pja0.executeScalarInt("select OpCount from WeeklyOp0 where UserId = 102", new Object[0]));
    }

    @Test
    public void duoduoIdLookupsGoThroughMemcachedFirst() throws Exception {
        MemcachedNode.getMcNode("duoduoId2userId").delete("d2u_123");
        pja0.executeCommand("replace into T_DuoduoId2UserId0 values('123', 42)", new Object[0]);
        pja0.executeCommand("replace into U_UserInfo0 values(42, '123')", new Object[0]);
        assertEquals(Integer.valueOf(42), DuoduoIdUserIdTransfer.queryUserIdByDuoduoId("123"));
        // The stored mapping changes to 43 but the next lookup still answers 42, because the first
        // lookup cached the mapping in memcached under "d2u_123".
        pja0.executeCommand("update T_DuoduoId2UserId0 set UserId = 43 where DuoduoId = '123'", new Object[0]);
        assertEquals(Integer.valueOf(42), DuoduoIdUserIdTransfer.queryUserIdByDuoduoId("123"));
        assertEquals("123", DuoduoIdUserIdTransfer.queryDuoduoIdByUserId(42));
        // An unknown DuoduoId gives null.
        assertNull(DuoduoIdUserIdTransfer.queryUserIdByDuoduoId("999"));
        assertTrue(MemcachedNode.getMcNode("duoduoId2userId").keyExists("d2u_123"));
    }
}
