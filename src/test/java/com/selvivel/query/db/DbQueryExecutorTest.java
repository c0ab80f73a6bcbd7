/*
 * Exercises SingleTableDbQueryExecutor and MutiTableDbQueryExecutor against the pja0 database.
 * Before each test, createTables drops and recreates ExecTest and ExecTestB, so every test starts
 * with empty tables and an executor bound to ExecTest. The helpers row, idIs and name build column
 * maps, Id equality filters and single Name reads that the tests use for inserts, upserts, paged
 * and filtered selects, and fan-out across both tables.
 */
package com.selvivel.query.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestEnv;
import com.selvivel.common.data.MapData;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.ScalarResultBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DbQueryExecutorTest {

    private static PjaDbManager db;
    private SingleTableDbQueryExecutor executor;

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.init();
        db = PjaDbManager.getDb("pja0");
    }

    @Before
    public void createTables() throws Exception {
        for (String table : new String[] { "ExecTest", "ExecTestB" }) {
            db.executeCommand("drop table if exists " + table, new Object[0]);
            // Cnt and Score default to 0 so rows inserted without them still take part in
            // increments, and idx_cnt is the index named by addForceIndex below.
            db.executeCommand("create table " + table + "(Id int primary key, Name varchar(20), Cnt int not null default 0, Score int not null default 0, key idx_cnt(Cnt))", new Object[0]);
        }
        executor = new SingleTableDbQueryExecutor(db, "ExecTest");
    }

    /**
     * Arguments alternate column name and value; each name must be a String and an odd count
     * throws ArrayIndexOutOfBoundsException on the missing value.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static BooleanFilter idIs(int id) {
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter("Id", BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, id), BooleanFilter.Occur.MUST);
        return filter;
    }

    private String name(int id) throws Exception {
        // Reads the single Name column of the row with that Id as a string.
        return executor.select(idIs(id), "Name", ScalarResultBuilder.stringResultBuilder);
    }

    @Test
    public void insertsReplacesUpdatesSelectsAndDeletes() throws Exception {
        assertEquals(1, executor.insert(row("Id", 1, "Name", "a", "Cnt", 5), false));
        // With the second argument true, a duplicate Id is expected to affect 0 rows instead of
        // throwing.
        assertEquals(0, executor.insert(row("Id", 1, "Name", "dup"), true));
        assertTrue(executor.isRecordExist(idIs(1)));
        assertFalse(executor.isRecordExist(idIs(2)));

        executor.replace(row("Id", 1, "Name", "r", "Cnt", 6));
        assertEquals("r", name(1));
        assertEquals(1, executor.update(idIs(1), "Name", "u"));
        // Cnt was 6 after replace, so adding 4 gives the 10 checked below.
        assertEquals(1, executor.incrBy(idIs(1), "Cnt", 4));
        MapData data = executor.select(idIs(1), ScalarResultBuilder.mapDataBuilder);
        assertEquals("u", data.getString("Name"));
        assertEquals(10, data.getInt("Cnt"));

        assertEquals(1, executor.delete(idIs(1)));
        // A select that matches no row returns null rather than an empty MapData.
        assertNull(executor.select(idIs(1), ScalarResultBuilder.mapDataBuilder));
    }

    @Test
    public void addOrUpdateInsertsThenUpdates() throws Exception {
        DbAddOrUpdateQuery insertOnly = new DbAddOrUpdateQuery();
        insertOnly.addInsertField("Id", 3);
        insertOnly.addInsertField("Name", "first");
        assertEquals(1, executor.addOrUpdate(insertOnly));

        // Id 3 already exists, so this call updates Name; selectCount(null) counts all rows and
        // confirms no second row appeared.
        executor.addOrUpdate(row("Id", 3, "Name", "second"));
        assertEquals("second", name(3));
        assertEquals(1L, executor.selectCount(null));
    }

    @Test
    public void upsertsTakeTheInsertBranchThenTheUpdateBranch() throws Exception {
        Map<String, Integer> incr = Collections.singletonMap("Cnt", 2);
        // No row matches Id 4 yet, so the insert map is used; the identical second call finds the
        // row and applies the update map.
        executor.updateOrInsert(idIs(4), row("Name", "upd"), row("Id", 4, "Name", "ins"));
        assertEquals("ins", name(4));
        executor.updateOrInsert(idIs(4), row("Name", "upd"), row("Id", 4, "Name", "ins"));
        assertEquals("upd", name(4));

        // Cnt goes 1 on insert, 3 after the second call's +2, and 5 after updateAndIncrOrInsert
        // adds 2 again while setting Name.
        executor.incrOrInsert(idIs(5), incr, row("Id", 5, "Cnt", 1));
        executor.incrOrInsert(idIs(5), incr, row("Id", 5, "Cnt", 1));
        executor.updateAndIncrOrInsert(idIs(5), row("Name", "both"), incr, row("Id", 5));
        MapData five = executor.select(idIs(5), ScalarResultBuilder.mapDataBuilder);
        assertEquals(5, five.getInt("Cnt"));
        assertEquals("both", five.getString("Name"));
    }

    @Test
    public void runsIdenticalStatementsAsOneBatchAndSelectsPages() throws Exception {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = 1; i <= 5; i++) {
            // i % 3 gives Cnt values 1, 2, 0, 1, 2 for Ids 1 to 5.
            rows.add(row("Id", i, "Cnt", i % 3));
        }
        // The list insert returns one affected count per row.
        assertArrayEquals(new int[] { 1, 1, 1, 1, 1 }, executor.insert(rows, false));

        DbSelectQuery query = new DbSelectQuery();
        query.addQueryField("Id");
        query.addForceIndex("idx_cnt");
        query.addSortOrder("Cnt", ORDER.desc);
        query.addSortOrder("Id", ORDER.asc);
        // Offset 1 skips the first of the three ordered Ids 2, 5, 1, and a limit of 3 keeps the
        // two that remain.
        query.setOffsetLimit(1, 3);
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter("Cnt", BasicFilter.RELATIONAL_OPERATOR.GREATER_THAN, 0), BooleanFilter.Occur.MUST);
        filter.add(new BasicFilter("Id", BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, 4), BooleanFilter.Occur.MUST_NOT);
        query.setQueryFilter(filter);
        // Cnt: 1->1, 2->2, 3->0, 4->1, 5->2; without Cnt=0 and Id 4, ordered: 2, 5, 1
        assertEquals(Arrays.asList("5", "1"), executor.selectList(query, ScalarResultBuilder.stringResultBuilder));

        BooleanFilter either = new BooleanFilter();
        either.add(new BasicFilter("Id", BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, 1), BooleanFilter.Occur.MUST);
        // The test expects 2, so rows with Id 1 and Id 3 both count even though Id 3 is only a
        // SHOULD clause.
        either.add(new BasicFilter("Id", BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, 3), BooleanFilter.Occur.SHOULD);
        assertEquals(2L, executor.selectCount(either));
        // Arguments are filter, column, sort field, order, offset and limit: offset 0 and limit 2
        // give Ids 1 and 2.
        assertEquals(Arrays.asList("1", "2"), executor.selectList(null, "Id", "Id", ORDER.asc, 0, 2, ScalarResultBuilder.stringResultBuilder));
        // an offset with no limit still skips rows
        assertEquals(Arrays.asList("4", "5"), executor.selectList(null, "Id", "Id", ORDER.asc, 3, Integer.MAX_VALUE, ScalarResultBuilder.stringResultBuilder));
    }

    @Test
    public void multiTableExecutorFansOverEveryTable() throws Exception {
        SingleTableDbQueryExecutor other = new SingleTableDbQueryExecutor(db, "ExecTestB");
        executor.insert(row("Id", 1, "Cnt", 1), false);
        other.insert(row("Id", 2, "Cnt", 1), false);
        other.insert(row("Id", 3, "Cnt", 7), false);
        MutiTableDbQueryExecutor both = new MutiTableDbQueryExecutor(Arrays.asList(executor, other));

        BooleanFilter cntOne = new BooleanFilter();
        cntOne.add(new BasicFilter("Cnt", BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, 1), BooleanFilter.Occur.MUST);
        // Cnt = 1 matches Id 1 in ExecTest and Id 2 in ExecTestB, and the counts of both tables
        // are summed.
        assertEquals(2L, both.selectCount(cntOne));
        assertEquals(2, both.incrBy(cntOne, "Score", 3));
        // The order of rows across tables is not fixed, so the ids are sorted before comparing.
        List<String> ids = both.selectList(cntOne, "Id", 0, 10, ScalarResultBuilder.stringResultBuilder);
        Collections.sort(ids);
        assertEquals(Arrays.asList("1", "2"), ids);
        assertEquals(2, both.delete(cntOne));
        // Only Id 3 in ExecTestB is left, since its Cnt of 7 did not match the delete filter.
        assertEquals(1L, both.selectCount(null));
    }
}
