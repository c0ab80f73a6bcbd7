/*
 * Keeps each counter both in memcached, through CounterCacheDao, and in the database, through
 * CounterDao. Reads try the cache first and treat a negative result as a miss. On a hit, the write
 * is mirrored to the database asynchronously. On a miss, the database is used synchronously and
 * its value is copied back into the cache.
 */
package com.selvivel.common.counter;

import com.selvivel.common.db.DbException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CounterManager
{

    private static final Logger logger =  LoggerFactory.getLogger(CounterManager.class) ;

    private static final int DEFAULT_INIT_VALUE = 0;
    private static final int DEFAULT_INC_VALUE = 1;

    private CounterDao counterDao;
    private CounterCacheDao counterCacheDao;

    public CounterManager(String tablePrefix, String mcNodeName)
    {
        this.counterDao = new CounterDao(tablePrefix);
        this.counterCacheDao = new CounterCacheDao(mcNodeName);
    }

    /**
     * Writes the database row first, then returns whatever the cache's addOrIncr reports for
     * initCount.
     */
    public long add(int id, String keyPostfix, long initCount) throws DbException
    {
        counterDao.insert(id, keyPostfix, initCount);
        return counterCacheDao.addOrIncr(id, keyPostfix, initCount);
    }

    public long addOrIncr(int id, String keyPostfix) throws DbException
    {
        return addOrIncr(id, keyPostfix, DEFAULT_INC_VALUE);
    }

    public long addOrIncr(int id, String keyPostfix, long inc) throws DbException
    {
        // A negative value means a miss. The database row is then incremented, and if no row
        // matched, add inserts one whose count is inc; for example, a miss with inc 1 on a missing
        // row stores and returns 1.
        long counter = counterCacheDao.incr(id, keyPostfix, inc);
        if (counter < 0) {
            boolean updateSuccess = counterDao.incr(id, keyPostfix, inc);
            if (!updateSuccess) {
                counter = add(id, keyPostfix, inc);
            } else {
                // After a successful database increment, the new total is read back and put into
                // the cache so later calls hit it.
                counter = counterDao.getCounter(id, keyPostfix);
                counterCacheDao.storeCounter(id, keyPostfix, counter);
            }
        } else {
            // On a cache hit the row is updated later by the async writer, so the returned value
            // can be ahead of the stored row.
            counterDao.asynIncr(id, keyPostfix, inc);
        }
        return counter;
    }

    public long incr(int id, String keyPostfix, long inc)
    {
        // Unlike addOrIncr, this never checks the cache result first; the database write is always
        // queued.
        counterDao.asynIncr(id, keyPostfix, inc);
        return counterCacheDao.addOrIncr(id, keyPostfix, inc);
    }

    public long decr(int id, String keyPostfix, long dec)
    {
        counterDao.asynDecr(id, keyPostfix, dec);
        return counterCacheDao.addOrDecr(id, keyPostfix, dec);
    }

    public long getCounter(int id, String keyPostfix) throws DbException
    {
        Long counter = counterCacheDao.getCounter(id, keyPostfix);
        // On a miss, the value is loaded from the database. If no row exists, one is created with
        // 0; otherwise the loaded value is cached, and a failed cache store is only logged.
        if (counter < 0)
        {
            counter = counterDao.getCounter(id, keyPostfix);
            if (counter == null)
            {
                counter = add(id, keyPostfix, DEFAULT_INIT_VALUE);
            } else {
                boolean storeSuccess = counterCacheDao.storeCounter(id, keyPostfix, counter);
                if(!storeSuccess){
                    logger.error("storeCounter " + counter + " failed!");
                }
            }
        }
        return counter;
    }
}
