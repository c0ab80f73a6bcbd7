/*
 * Buffers items in a bounded queue and hands them to an AsynWriter in batches, both on a fixed
 * schedule and whenever the queue fills to a threshold. When the queue size reaches that
 * threshold, asynWrite submits a batch write to the executor. When the queue is full, the item is
 * written on its own in the calling thread. The scheduled run, threshold submissions and close all
 * drain the same queue through batchWrite.
 */
package com.selvivel.common.asynwriter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * using generic type to support kinds of asynWriter
 */
public class AsynWriteHandler<T> implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(AsynWriteHandler.class);

    private static final int DEFAULT_SCHEDULE_INITIAL_DELAY_SEC = 0;
    private static final int DEFAULT_SCHEDULE_PERIOD_SEC = 60;
    private static final int DEFAULT_INITIAL_CAPACITY = 250000;
    private static final float DEFAULT_WRITE_FACTOR = 0.2f;

    private BlockingQueue<T> blockingQueue;
    private final ExecutorService executorService;
    private AsynWriter<T> writer;

    /**
     * Queue size that triggers an early batch write; with the defaults this is (int)(250000 *
     * 0.2f) = 50000.
     */
    private int writeUpperLimit;

    private volatile boolean hasInited = false;

    AsynWriteHandler(ExecutorService executorService, AsynWriter<T> writer) {
        this(DEFAULT_INITIAL_CAPACITY, DEFAULT_WRITE_FACTOR, executorService, writer);
    }

    AsynWriteHandler(int queueCapacity, float writeFactor, ExecutorService executorService, AsynWriter<T> writer){
        // A capacity of 0 passes this check, but LinkedBlockingQueue then rejects it with
        // IllegalArgumentException.
        if(queueCapacity < 0 || writeFactor < 0)
            throw new IllegalArgumentException();

        blockingQueue = new LinkedBlockingQueue<T>(queueCapacity);
        this.executorService = executorService;
        this.writer = writer;
        writeUpperLimit = (int)(queueCapacity * writeFactor);
    }

    void startSchedule(ScheduledExecutorService scheduleExecutor) {
        startSchedule(scheduleExecutor, DEFAULT_SCHEDULE_INITIAL_DELAY_SEC, DEFAULT_SCHEDULE_PERIOD_SEC, TimeUnit.SECONDS);
    }

    void startSchedule(ScheduledExecutorService scheduleExecutor, long initialDelay, long period, TimeUnit unit) {
        // Later calls are ignored once this handler has been scheduled.
        if(!hasInited) {
            scheduleExecutor.scheduleAtFixedRate(this, initialDelay, period, unit);
            hasInited = true;
        }
    }

    public void asynWrite(T t) {
        if(blockingQueue.offer(t)) {
            // Tested with ==, so a submission happens only when the size lands exactly on the
            // threshold; a threshold of 0 never matches after an offer, which leaves only the
            // schedule.
            if(blockingQueue.size() == writeUpperLimit) {
                executorService.submit(this);
            }

        }else{
            // try write immediately
            try{
                // The item never entered the queue, so if this write fails it is logged and
                // dropped.
                writer.write(t);
            }catch (Exception e){
                logger.error("<<AsynWriteHandler>> method asynWrite() error when queue is full:", e);
            }
        }
    }

    @Override
    public void run() {
        try {
            writer.batchWrite(blockingQueue);
        } catch (Exception e) {
            logger.error("AsynWriteHandler run error:", e);
        }
    }

    void close() throws Exception {
        // Unlike run, this final drain lets writer exceptions reach the caller.
        writer.batchWrite(blockingQueue);
    }
}
