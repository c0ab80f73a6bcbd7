/*
 * Checked exception for Redis operations, created empty, with a message, or with a message and a
 * cause.
 */
package com.selvivel.common.redis;

public class RedisException extends Exception {

    private static final long serialVersionUID = 4309056550252191488L;

    public RedisException() {
        super();
    }

    public RedisException(String msg) {
        super(msg);
    }
    
    public RedisException(String msg,Throwable t) {
        super(msg,t);
    }

}
