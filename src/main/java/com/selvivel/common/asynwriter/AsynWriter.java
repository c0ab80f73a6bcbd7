package com.selvivel.common.asynwriter;

import java.util.concurrent.BlockingQueue;

/**
 * using generic type to support kinds of asynWriter
 */
public interface AsynWriter<T> {
    /**
     * Drains items from the queue and persists them; it is called concurrently on the same queue.
     */
    void batchWrite(BlockingQueue<T> queue) throws Exception;
    /**
     * Fallback single-item write used when the queue is full.
     */
    void write(T t) throws Exception;
}
