/*
 * Builds database write handlers, registers each for flushing at shutdown and starts its periodic
 * batch write, using executors owned by the single enum instance. A shutdown hook added in the
 * constructor stops the scheduler, drains every handler, then stops the pool that runs
 * threshold-triggered writes. A partitioned table gets one handler per table index.
 */
package com.selvivel.common.asynwriter;

import com.selvivel.common.config.PjaDefaultConfigInitializer;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.PjaTableMapOutput;
import com.selvivel.common.db.PjaTableMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

@Deprecated
public enum AsynWriterFacade {
    INSTANCE;

    private static final int DEFAULT_SCHEDULE_EXECUTOR_POOL_SIZE = 10;

    private AsynWriterContainer asynWriterContainer = new AsynWriterContainer();
    private final ScheduledExecutorService scheduleExecutor = Executors.newScheduledThreadPool(DEFAULT_SCHEDULE_EXECUTOR_POOL_SIZE);
    private final ExecutorService threadPool = Executors.newCachedThreadPool();


    /**
     * An enum constructor runs once, when INSTANCE is initialized, so the hook is added once.
     */
    AsynWriterFacade() {
        PjaDefaultConfigInitializer.addShutdownHook(new Runnable(){

            @Override
            public void run() {
                close();
            }
        });
    }

    private <T> void initHandler(AsynWriteHandler<T> handler){
        // Each handler built here is both registered and scheduled, so it is flushed periodically
        // and once more at shutdown.
        asynWriterContainer.registerHandler(handler);
        handler.startSchedule(scheduleExecutor);
    }

    public AsynWriteHandler<Object[]> createDbAsynWriteHandler(String sql, PjaDbManager dbm){
        AsynWriteHandler<Object[]> handler = new AsynWriteHandler<Object[]>(threadPool, new DbAsynWriter(sql, dbm));
        initHandler(handler);
        return handler;
    }

    public Map<String, AsynWriteHandler<Object[]>> createPartTableAsynWriteHandler(PjaTableMapper tableMapper, String sql, String table){

        Map<String, AsynWriteHandler<Object[]>> partDbHandlers = new HashMap<String, AsynWriteHandler<Object[]>>();
        int tableCount = tableMapper.getTableCount(table);
        for(int i = 0; i < tableCount; i++){
            PjaTableMapOutput tmo = tableMapper.mapWithTableIndex(table, i, sql);
            AsynWriteHandler<Object[]> handler = new AsynWriteHandler<Object[]>(threadPool, new DbAsynWriter(tmo.cmdText, tmo.db));
            initHandler(handler);

            // The key is the table name with the index appended: table "msg" and index 3 give
            // "msg3".
            partDbHandlers.put(table + i, handler);
        }

        return partDbHandlers;
    }

    private void close(){
        // Stopping the scheduler first keeps new periodic drains from starting during the final
        // drain; a drain already running is not interrupted.
        scheduleExecutor.shutdown();
        asynWriterContainer.close();

        // The pool is stopped only after the final drain, then given up to 5 seconds for
        // threshold-submitted writes still running.
        threadPool.shutdown();
        try {
            threadPool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LoggerFactory.getLogger(AsynWriterFacade.class).error(e.getMessage(), e);
        }
    }
}
