/*
 * Keeps a static registry from database name to manager, filled by init from the configuration;
 * callers look up a manager with getDb or getWorkDb and run SQL through its instance methods. Each
 * instance method takes a pooled connection, binds parameters by position to a PreparedStatement,
 * runs it, and hands everything back through releaseDbResource in a finally block. SQLException is
 * wrapped in DbException with the SQL text appended to the message, and the scalar methods are the
 * general query capped at one row.
 */
package com.selvivel.common.db;

import com.selvivel.common.config.PjaConfig;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mchange.v2.c3p0.ComboPooledDataSource;

/**
 * 数据库的注册表（静态方法）及单个数据库的操作句柄（实例方法）。
 * 每个DbConnectionInfo对应一个c3p0连接池；一个库有多个连接串时，从startRound起轮流取连接
 */
public class PjaDbManager
{
    /**
     * 工作库的名称
     */
    public static final String WORK_DB_NAME = "work";

    private static final Logger LOGGER = LoggerFactory.getLogger(PjaDbManager.class);

    /**
     * A concurrent map, so getDb can run on any thread while init replaces entries.
     */
    private static final Map<String, PjaDbManager> dbs = new ConcurrentHashMap<String, PjaDbManager>();

    private final String name;
    private final boolean enableRound;
    private final List<ComboPooledDataSource> pools = new ArrayList<ComboPooledDataSource>();
    private final AtomicInteger round;

    private PjaDbManager(String name, DbInfo dbInfo) throws PropertyVetoException
    {
        this.name = name;
        this.enableRound = dbInfo.enableRound;
        // The counter's start value picks the pool that serves the first connection: startRound 1
        // with two pools gives pools 1, 0, 1 and so on.
        this.round = new AtomicInteger(dbInfo.startRound);
        for (DbConnectionInfo info : dbInfo.connections)
        {
            ComboPooledDataSource ds = new ComboPooledDataSource();
            ds.setDriverClass(info.driver);
            ds.setJdbcUrl(info.connectionString);
            ds.setMinPoolSize(info.poolMin);
            ds.setInitialPoolSize(info.poolMin);
            // A configured maximum of 0 or less is raised to 1, so the pool can hand out at least
            // one connection.
            ds.setMaxPoolSize(Math.max(info.poolMax, 1));
            ds.setCheckoutTimeout(info.checkoutTimeout);
            ds.setIdleConnectionTestPeriod(info.idleConnectionTestPeriod);
            ds.setMaxIdleTime(info.maxIdleTime);
            ds.setPreferredTestQuery(info.preferredTestQuery);
            ds.setTestConnectionOnCheckin(info.testConnectionOnCheckin);
            pools.add(ds);
        }
    }

    public static void init(PjaConfig config)
    {
        // Only names in this configuration are added or replaced; names registered earlier but
        // absent here stay registered.
        for (Map.Entry<String, DbInfo> e : config.getDbConfig().entrySet())
        {
            try
            {
                // put returns the manager previously registered under this name; it is closed only
                // after the new one is in the map, so lookups never find the name missing, and its
                // pools are released.
                PjaDbManager old = dbs.put(e.getKey(), new PjaDbManager(e.getKey(), e.getValue()));
                if (old != null)
                    old.close();
            }
            catch (PropertyVetoException ex)
            {
                // setDriverClass is the source of PropertyVetoException; the exception ends the
                // loop, so databases later in the map are not registered.
                throw new IllegalArgumentException("bad driver of db " + e.getKey(), ex);
            }
        }
    }

    /**
     * 未配置时返回null
     */
    public static PjaDbManager getDb(String name)
    {
        return dbs.get(name);
    }

    public static PjaDbManager getWorkDb()
    {
        return getWorkDb(true);
    }

    /**
     * @param required 为false时，未配置返回null；否则抛出异常
     */
    public static PjaDbManager getWorkDb(boolean required)
    {
        PjaDbManager db = dbs.get(WORK_DB_NAME);
        if (db == null && required)
            throw new IllegalStateException("work db is not configured");
        return db;
    }

    /**
     * 已配置的分库prefix0..prefixN的个数
     */
    public static int getPartDbCount(String prefix)
    {
        // Counts consecutive names from prefix0 upward and stops at the first gap: with part0,
        // part1 and part3 registered, getPartDbCount("part") returns 2.
        int count = 0;
        while (dbs.containsKey(prefix + count))
            count++;
        return count;
    }

    /**
     * Closes result set, statement and connection in that order, each in its own try, so a failure
     * on one is logged and the others are still closed; any argument may be null.
     */
    public static void releaseDbResource(ResultSet rs, Statement stmt, Connection conn)
    {
        try
        {
            if (rs != null)
                rs.close();
        }
        catch (SQLException e)
        {
            LOGGER.error(e.getMessage(), e);
        }
        try
        {
            if (stmt != null)
                stmt.close();
        }
        catch (SQLException e)
        {
            LOGGER.error(e.getMessage(), e);
        }
        try
        {
            if (conn != null)
            {
                // Autocommit is switched back on before close, so a connection going back to the
                // pool does not carry a caller's transaction mode to its next user.
                if (!conn.getAutoCommit())
                    conn.setAutoCommit(true);
                conn.close();
            }
        }
        catch (SQLException e)
        {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public Connection getConnection() throws DbException
    {
        // With round-robin on, the shared counter rotates over the pools, and floorMod keeps the
        // index in range after the counter overflows: with three pools, 2147483647 gives 1 and the
        // next value, -2147483648, also gives 1. With it off, the first pool is always used.
        int index = enableRound ? Math.floorMod(round.getAndIncrement(), pools.size()) : 0;
        try
        {
            return pools.get(index).getConnection();
        }
        catch (SQLException e)
        {
            throw new DbException("can not get connection of db " + name, e);
        }
    }

    public int executeCommand(String sql, Object[] params) throws DbException
    {
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        try
        {
            stmt = prepare(conn, sql, params);
            return stmt.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new DbException(e.getMessage() + ", sql: " + sql, e);
        }
        finally
        {
            releaseDbResource(null, stmt, conn);
        }
    }

    public <T> ArrayList<T> executeQuery_ObjectList(String sql, ResultObjectBuilder<T> builder) throws DbException
    {
        return executeQuery_ObjectList(sql, new Object[0], builder);
    }

    public <T> ArrayList<T> executeQuery_ObjectList(String sql, Object[] params, ResultObjectBuilder<T> builder) throws DbException
    {
        return query(sql, params, builder, Integer.MAX_VALUE);
    }

    /**
     * 没有记录时返回null
     */
    public <T> T executeScalarObject(String sql, Object[] params, ResultObjectBuilder<T> builder) throws DbException
    {
        // Only the first row is built, even when the query returns more.
        ArrayList<T> list = query(sql, params, builder, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public Integer executeScalarInt(String sql, Object[] params) throws DbException
    {
        Long value = executeScalarLong(sql, params);
        // intValue keeps the low 32 bits, so only values within int range come back unchanged.
        return value == null ? null : value.intValue();
    }

    public Long executeScalarLong(String sql, Object[] params) throws DbException
    {
        return executeScalarObject(sql, params, ScalarResultBuilder.longResultBuilder);
    }

    public String executeScalarString(String sql, Object[] params) throws DbException
    {
        return executeScalarObject(sql, params, ScalarResultBuilder.stringResultBuilder);
    }

    public boolean isRecordExist(String sql, Object[] params) throws DbException
    {
        // True when the first row's first column is non-null; a row whose first column is SQL NULL
        // counts as no record.
        return executeScalarObject(sql, params, ScalarResultBuilder.stringResultBuilder) != null;
    }

    public int[] executeBatchCommand(String sql, Collection<Object[]> paramsList) throws DbException
    {
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        try
        {
            // All parameter arrays share one prepared statement and reach the database in a single
            // executeBatch call, which returns one update count per array.
            stmt = conn.prepareStatement(sql);
            for (Object[] params : paramsList)
            {
                setParams(stmt, params);
                stmt.addBatch();
            }
            return stmt.executeBatch();
        }
        catch (SQLException e)
        {
            throw new DbException(e.getMessage() + ", sql: " + sql, e);
        }
        finally
        {
            releaseDbResource(null, stmt, conn);
        }
    }

    private <T> ArrayList<T> query(String sql, Object[] params, ResultObjectBuilder<T> builder, int maxRows) throws DbException
    {
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = prepare(conn, sql, params);
            rs = stmt.executeQuery();
            ArrayList<T> list = new ArrayList<T>();
            // The size check comes before rs.next(), so once the cap is reached no further row is
            // fetched.
            while (list.size() < maxRows && rs.next())
                list.add(builder.build(rs));
            return list;
        }
        catch (SQLException e)
        {
            throw new DbException(e.getMessage() + ", sql: " + sql, e);
        }
        finally
        {
            releaseDbResource(rs, stmt, conn);
        }
    }

    private void close()
    {
        for (ComboPooledDataSource ds : pools)
            ds.close();
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement(sql);
        setParams(stmt, params);
        return stmt;
    }

    private static void setParams(PreparedStatement stmt, Object[] params) throws SQLException
    {
        // A null array binds nothing; JDBC indexes start at 1, so params[0] fills the first '?'.
        if (params == null)
            return;
        for (int i = 0; i < params.length; i++)
            stmt.setObject(i + 1, params[i]);
    }
}
