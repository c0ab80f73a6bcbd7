/*
 * Binds one mapped SQL text to its database so callers pass only parameters; each method forwards
 * cmdText and its arguments to the PjaDbManager method of the same name.
 */
package com.selvivel.common.db;

import java.util.Collection;
import java.util.List;

/**
 * 映射结果：定位后的SQL及其所在的数据库
 */
public class PjaTableMapOutput
{
    public final String cmdText;
    /**
     * Null when the mapped database name is not registered, since getDb returns null then; every
     * method would then throw NullPointerException.
     */
    public final PjaDbManager db;

    public PjaTableMapOutput(String sql, PjaDbManager db)
    {
        this.cmdText = sql;
        this.db = db;
    }

    public <T> List<T> executeQuery_ObjectList(Object[] params, ResultObjectBuilder<T> builder) throws DbException
    {
        return db.executeQuery_ObjectList(cmdText, params, builder);
    }

    public int[] executeBatchCommand(Collection<Object[]> paramsList) throws DbException
    {
        return db.executeBatchCommand(cmdText, paramsList);
    }

    public Integer executeScalarInt(Object... params) throws DbException
    {
        return db.executeScalarInt(cmdText, params);
    }

    public String executeScalarString(Object... params) throws DbException
    {
        return db.executeScalarString(cmdText, params);
    }

    public int executeCommand(Object... params) throws DbException
    {
        return db.executeCommand(cmdText, params);
    }
}
