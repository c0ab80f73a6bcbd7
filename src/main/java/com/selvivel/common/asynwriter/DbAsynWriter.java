/*
 * Runs one fixed SQL statement: write executes it once with a single parameter array, and
 * batchWrite drains whatever the queue holds at that moment and sends it as one JDBC batch.
 */
package com.selvivel.common.asynwriter;

import com.selvivel.common.db.PjaDbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * 异步写数据库：一批写把队列中的参数取出后作为一个批处理执行
 */
public class DbAsynWriter implements AsynWriter<Object[]> {

    private final String sql;
    private final PjaDbManager dbManager;

    public DbAsynWriter(String sql, PjaDbManager dbManager) {
        this.sql = sql;
        this.dbManager = dbManager;
    }

    @Override
    public void batchWrite(BlockingQueue<Object[]> queue) throws Exception {
        List<Object[]> paramsList = new ArrayList<Object[]>();
        queue.drainTo(paramsList);
        // An empty drain skips the database, so no connection is taken.
        if (!paramsList.isEmpty()) {
            dbManager.executeBatchCommand(sql, paramsList);
        }
    }

    @Override
    public void write(Object[] params) throws Exception {
        dbManager.executeCommand(sql, params);
    }
}
