/*
 * Tests the table mapping strategies behind TableMapperHelper. The range strategy splits numeric
 * keys into database and table suffixes, and the hash strategy is taken from the mapper table. The
 * dynamic strategy puts each new id in the least used table and keeps per-table counts that it
 * flushes to the work database.
 */
package com.selvivel.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestEnv;
import com.selvivel.common.db.dynamic.DynamicIdMapper;
import com.selvivel.common.db.mapper.KeyTableMapperResult;
import com.selvivel.query.db.SingleTableDbQueryExecutor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShardRoutingTest {

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.init();
    }

    @Test
    public void defaultRangeStrategySplitsIdsByUnits() {
        // 12345678 lands in database 1 and table 12, which fits 10,000,000 ids per database and
        // 1,000,000 per table; two part databases then give the 20 tables counted below.
        KeyTableMapperResult result = TableMapperHelper.getInstance().mapKey(12345678, "rng");
        assertEquals("1", result.getDbPostfix());
        assertEquals("12", result.getTablePostfix());
        // map picks the database and puts the table suffix into the %s of the SQL; id 5 goes to
        // table 0 in pja0.
        PjaTableMapOutput output = TableMapperHelper.getInstance().map(5, "pja", "T_X", "select * from T_X%s");
        assertEquals("select * from T_X0", output.cmdText);
        assertEquals(PjaDbManager.getDb("pja0"), output.db);
        assertEquals(20, TableMapperHelper.getInstance().getTableCount("part", "rng"));
    }

    @Test(expected = RuntimeException.class)
    public void rangeStrategyRejectsNonNumericKeys() {
        // Range mapping needs a numeric key, so "abc" makes it throw.
        TableMapperHelper.getInstance().mapKey("abc", "rng");
    }

    @Test
    public void hashStrategyComesFromTheMapperTable() {
        KeyTableMapperResult upper = TableMapperHelper.getInstance().mapKey("Alice", "hashT");
        // The key is lower-cased before hashing, so "Alice" and "alice" map alike; the table
        // suffix is the absolute value of the string hash modulo 100, and the database suffix is
        // empty.
        assertEquals(upper, TableMapperHelper.getInstance().mapKey("alice", "hashT"));
        assertEquals(String.valueOf(Math.abs("alice".hashCode() % 100)), upper.getTablePostfix());
        assertEquals("", upper.getDbPostfix());
    }

    @Test
    public void dynamicStrategyFillsTheLeastUsedTableAndWritesCountsBackOnce() throws Exception {
        // part0.dyn0 starts empty, part1.dyn1 with one row
        for (int id : new int[] { 901, 902, 903 }) {
            // For the "dyn" prefix, map returns an executor bound to the chosen table rather than
            // a SQL output.
            SingleTableDbQueryExecutor executor = (SingleTableDbQueryExecutor) TableMapperHelper.getInstance().map(id, "part", "dyn");
            executor.insert(Collections.<String, Object>singletonMap("Id", id), false);
        }
        assertTrue(PjaDbManager.getDb("part0").isRecordExist("select 1 from dyn0 where Id = ?", new Object[] { 901 }));
        assertTrue(PjaDbManager.getDb("part0").isRecordExist("select 1 from dyn0 where Id = ?", new Object[] { 902 }));
        // 901 goes to the empty dyn0 (counts 0 and 1), 902 also goes to dyn0 on the 1 and 1 tie,
        // and 903 goes to dyn1 (counts 2 and 1), leaving counts 2 and 2.
        assertTrue(PjaDbManager.getDb("part1").isRecordExist("select 1 from dyn1 where Id = ?", new Object[] { 903 }));

        DynamicIdMapper mapper = DynamicIdMapper.getInstance();
        assertEquals(0, mapper.mapTableIndex(901, "dyn"));
        Map<Integer, Integer> indexes = mapper.mapTableIndexs(Arrays.asList(902, 903, 999), "dyn");
        // Ids never mapped, such as 999, are left out of the result rather than given a default.
        assertEquals(2, indexes.size());
        assertEquals(Integer.valueOf(1), indexes.get(903));
        assertFalse(indexes.containsKey(999));

        String counts = "select IdCounts from DynamicIDMapBase where TablePrefix = 'dyn'";
        mapper.writeDynamicIdIncreaseToDb();
        assertEquals("2;2", PjaDbManager.getWorkDb().executeScalarString(counts, new Object[0]));
        // A second flush with no new ids leaves the stored counts as they were, so each increase
        // is written once and not added again.
        mapper.writeDynamicIdIncreaseToDb();
        assertEquals("2;2", PjaDbManager.getWorkDb().executeScalarString(counts, new Object[0]));
    }

    @Test
    public void dynamicStrategyListsTablesInTheDatabasesItMapsThemTo() throws Exception {
        // 3,000,000 ids a table: three tables in each database of 10,000,000
        List<KeyTableMapperResult> tables = TableMapperHelper.getInstance().getAllPartTable("part", "dyn3");
        // Two databases with three tables each give six entries; entry 3 is table 3, the first
        // table in database 1.
        assertEquals(6, tables.size());
        assertEquals("3", tables.get(3).getTablePostfix());
        assertEquals("1", tables.get(3).getDbPostfix());
    }
}
