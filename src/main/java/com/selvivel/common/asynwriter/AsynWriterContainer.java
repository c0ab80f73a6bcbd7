/*
 * Keeps the registered handlers so they can be drained together at shutdown. close asks each
 * handler to flush its queue, logging any failure and moving on to the next.
 */
package com.selvivel.common.asynwriter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsynWriterContainer {

    private static final Logger logger = LoggerFactory.getLogger(AsynWriterContainer.class);

    /**
     * A concurrent queue lets registration and the close loop run on different threads; duplicates
     * are kept, so a handler registered twice is flushed twice.
     */
    private final BlockingQueue<AsynWriteHandler<?>> handlers = new LinkedBlockingQueue<AsynWriteHandler<?>>();

    AsynWriterContainer() {}

    public <T> void registerHandler(AsynWriteHandler<T> asynWriteHandler) {
        handlers.add(asynWriteHandler);
    }

    public void close() {
        for(AsynWriteHandler<?> handler : handlers) {
            try {
                handler.close();
            } catch (Exception e) {
                logger.error("AsynWriterContainer close error:", e);
            }
        }
    }

}
