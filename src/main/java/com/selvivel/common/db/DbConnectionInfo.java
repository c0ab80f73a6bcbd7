/*
 * Holds one database connection's settings: driver, connection string, pool size limits, timeouts
 * and connection tests; toString returns only the connection string.
 */
package com.selvivel.common.db;

public class DbConnectionInfo
{
    public String name;
    public boolean enabled;

    public String driver;
    public String connectionString;

    public int poolMin;
    public int poolMax;
    public int checkoutTimeout;
    public int idleConnectionTestPeriod;
    public int maxIdleTime;
    public String preferredTestQuery;
    public boolean testConnectionOnCheckin;

    public String toString()
    {
        return connectionString;
    }
}
