package com.selvivel.common.db;

/**
 * Checked exception for database failures, with an optional cause.
 */
public class DbException extends Exception {

    private static final long serialVersionUID = -2391538317423765416L;

    public DbException() {
        // Checked, so every caller of the db methods has to handle or declare it.
        super();
    }

    public DbException(String msg) {
        super(msg);
    }

    public DbException(String msg,Throwable t) {
        super(msg,t);
    }

}
