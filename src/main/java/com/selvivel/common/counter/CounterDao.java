/*
 * Reads and writes counter rows in a table named <prefix>_Counter, keyed by Id and KeyPostfix,
 * through the database manager registered as "pja". The constructor fills the table name into each
 * SQL template once. insert, getCounter, incr, decr and isCounterExist run synchronously. asynIncr
 * and asynDecr queue parameter arrays to an asynchronous writer bound to the increment statement.
 * Decrements reuse the increment SQL with the amount negated.
 */
package com.selvivel.common.counter;

import com.selvivel.common.asynwriter.AsynWriteHandler;
import com.selvivel.common.asynwriter.AsynWriterFacade;
import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaDbManager;

public class CounterDao
{
    /**
     * Prefix "TTQ" gives the table name TTQ_Counter.
     */
    private static final String COUNTER_TABLE_PATTERN = "%s_Counter";

    /**
     * In MySQL, replace into overwrites a row that clashes on a primary or unique key, so insert
     * resets an existing counter rather than failing on a duplicate.
     */
    private static final String INSERT_COUNTER = "replace into # (Id,KeyPostfix,Count) values(?,?,?);";
    private static final String SELECT_COUNTER = "select Count from # where Id = ? and KeyPostfix = ?;";
    private static final String INCR_COUNT = "update # set Count = Count + ? where Id = ? and KeyPostfix = ?;";

    private final PjaDbManager dbManager = PjaDbManager.getDb("pja");

    private final AsynWriteHandler<Object[]> incrHandler;
    private final String insertCounter;
    private final String selectCounter;
    private final String incrCounter;

    public CounterDao(String tablePrefix)
    {
        String tableName = String.format(COUNTER_TABLE_PATTERN, tablePrefix);

        // The async writer gets its own filled copy of the increment SQL, so queued arrays must
        // keep the same order: amount, Id, KeyPostfix.
        incrHandler = AsynWriterFacade.INSTANCE.createDbAsynWriteHandler(INCR_COUNT.replaceFirst("#", tableName), dbManager);
        insertCounter = INSERT_COUNTER.replaceFirst("#", tableName);
        selectCounter = SELECT_COUNTER.replaceFirst("#", tableName);
        incrCounter = INCR_COUNT.replaceFirst("#", tableName);
    }

    public void insert(int id, String keyPostfix, long initCount) throws DbException
    {
        dbManager.executeCommand(insertCounter, new Object[]{id,keyPostfix,initCount});
    }

    public Long getCounter(int id, String keyPostfix) throws DbException
    {
        return dbManager.executeScalarLong(selectCounter, new Object[]{id, keyPostfix});
    }

    public boolean incr(int id, String keyPostfix, long inc) throws DbException
    {
        // True means at least one row matched. False means no row exists for that Id and
        // KeyPostfix, and CounterManager then inserts one.
        return 0 < dbManager.executeCommand(incrCounter, new Object[]{inc, id, keyPostfix});
    }

    public boolean decr(int id, String keyPostfix, long dec) throws DbException
    {
        // Negating dec turns the addition into a subtraction; dec 3 runs Count = Count + -3.
        return 0 < dbManager.executeCommand(incrCounter, new Object[]{-dec, id, keyPostfix});
    }

    public void asynIncr(int id, String keyPostfix, long inc)
    {
        incrHandler.asynWrite(new Object[]{inc, id, keyPostfix});
    }

    public void asynDecr(int id, String keyPostfix, long dec)
    {
        incrHandler.asynWrite(new Object[]{-dec, id, keyPostfix});
    }

    public boolean isCounterExist(int id, String keyPostfix) throws DbException
    {
        return dbManager.isRecordExist(selectCounter, new Object[]{id, keyPostfix});
    }

}
