/*
 * Covers the database manager's basic calls against a scratch table in "pja0": batch and single
 * statements, scalar queries, existence checks, rows mapped to MapData, lookups of configured
 * databases, and the wrapping of SQL errors. The table is dropped and recreated once before the
 * tests, so row counts start from zero.
 */
package com.selvivel.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvivel.TestEnv;
import com.selvivel.common.data.MapData;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class PjaDbManagerTest {

    private static PjaDbManager db;

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.init();
        db = PjaDbManager.getDb("pja0");
        db.executeCommand("drop table if exists DbManagerTest", new Object[0]);
        // The tinyint(1) Flag column holds 1 and 0 for the getBoolean checks below.
        db.executeCommand("create table DbManagerTest(Id int primary key, Name varchar(20), Flag tinyint(1), Created datetime)", new Object[0]);
    }

    @Test
    public void runsStatementsAndQueries() throws Exception {
        // A batch returns one update count per parameter array, so two rows give length 2.
        assertEquals(2, db.executeBatchCommand("insert into DbManagerTest values(?, ?, ?, now())",
                Arrays.asList(new Object[] { 1, "one", 1 }, new Object[] { 2, "two", 0 })).length);
        assertEquals(1, db.executeCommand("update DbManagerTest set Name = ? where Id = ?", new Object[] { "uno", 1 }));
        assertEquals("uno", db.executeScalarString("select Name from DbManagerTest where Id = ?", new Object[] { 1 }));
        assertEquals(Long.valueOf(2), db.executeScalarLong("select count(*) from DbManagerTest", new Object[0]));
        // A query that matches no row gives null rather than 0.
        assertNull(db.executeScalarInt("select Id from DbManagerTest where Id = ?", new Object[] { 9 }));
        assertTrue(db.isRecordExist("select 1 from DbManagerTest where Id = ?", new Object[] { 2 }));
        assertFalse(db.isRecordExist("select 1 from DbManagerTest where Id = ?", new Object[] { 3 }));

        List<MapData> rows = db.executeQuery_ObjectList("select * from DbManagerTest order by Id", new Object[0], ScalarResultBuilder.mapDataBuilder);
        assertEquals(2, rows.size());
        MapData first = rows.get(0);
        assertEquals(1, first.getInt("Id"));
        // A column absent from the row reads as 0 instead of failing.
        assertEquals(0, first.getInt("Missing"));
        assertTrue(first.getBoolean("Flag"));
        assertFalse(rows.get(1).getBoolean("Flag"));
        assertTrue(first.getDate("Created") != null);
        // Name is set, so the stored value is returned rather than the default "x".
        assertEquals("uno", first.getString("Name", "x"));
        assertEquals(1L, first.getlong("Id"));
    }

    @Test
    public void findsConfiguredDatabasesOnly() {
        // Counts the databases configured under a prefix: two for "part" and one for "pja".
        assertEquals(2, PjaDbManager.getPartDbCount("part"));
        assertEquals(1, PjaDbManager.getPartDbCount("pja"));
        // A name with no configuration gives null.
        assertNull(PjaDbManager.getDb("absent"));
        assertTrue(PjaDbManager.getWorkDb(false) != null);
    }

    @Test
    public void wrapsSqlErrorsInDbException() {
        try {
            db.executeCommand("insert into NoSuchTable values(?)", new Object[] { 1 });
            fail();
        } catch (DbException e) {
            // The wrapped exception's message still names the missing table.
            assertTrue(e.getMessage().contains("NoSuchTable"));
        }
    }
}
