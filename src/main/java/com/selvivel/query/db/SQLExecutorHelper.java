package com.selvivel.query.db;

import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.ResultObjectBuilder;
import com.selvivel.config.reader.ConfigReaderManager;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL执行辅助类，执行前记录SQL及其参数，再交由PjaDbManager执行
 */
public class SQLExecutorHelper {
    /**
     * This is a static, process-wide switch, so setting it affects every caller in the JVM.
     */
    private static boolean printSqlEnabled = false;

    private static final Logger LOGGER = LoggerFactory
        .getLogger(SQLExecutorHelper.class);

    /**
     * 设置SQL内容是否打印至控制台台
     * 
     * @param enable 是否在控制台打印SQL。true代表打印
     */
    public static void setPrintSqlEnabled(boolean enable) {
        // This only controls console printing; INFO logging in logSql does not depend on it.
        SQLExecutorHelper.printSqlEnabled = enable;
    }

    /**
     * 表中是否存在满足条件的记录
     * 
     * @param dbManager Pja Db Manager
     * @param sql SQL语句
     * @param params 参数列表。没有参数需要传递长度为零的对象数组
     * @return true代表存在，false代表不存在
     * @throws DbException 当数据库访问出现异常，则抛出该异常
     * @see PjaDbManager
     */
    public static boolean isRecordExist(PjaDbManager dbManager, String sql,
        Object[] params) throws DbException {
        // The SQL is logged before it runs, so it appears even when execution fails.
        logSql(sql, params);
        return dbManager.isRecordExist(sql, params);
    }

    /**
     * 执行增删改操作
     * 
     * @param dbManager Pja Db Manager
     * @param sql SQL语句
     * @return 执行时受影响的行数
     * @param params 参数列表。没有参数需要传递长度为零的对象数组
     * @throws DbException 当数据库访问出现异常，则抛出该异常
     * @see PjaDbManager
     */
    public static int executeCommand(PjaDbManager dbManager, String sql,
        Object[] params) throws DbException {
        logSql(sql, params);
        return dbManager.executeCommand(sql, params);
    }

    /**
     * 根据结果集生成结果对象
     * 
     * @param dbManager Pja Db Manager
     * @param sql SQL语句
     * @param params 参数列表。没有参数需要传递长度为零的对象数组
     * @param builder ResultObjectBuilder类型的结果集对象生成器
     * @param <T> 结果类型
     * @return 设置了属性值的结果类型的实例
     * @throws DbException 当数据库访问出现异常，则抛出该异常
     * @see PjaDbManager
     * @see ResultObjectBuilder
     */
    public static <T> T executeSelect(PjaDbManager dbManager, String sql,
        Object[] params, ResultObjectBuilder<T> builder) throws DbException {
        logSql(sql, params);
        return dbManager.executeScalarObject(sql, params, builder);
    }

    /**
     * 执行SQL查询语句，并将每条记录集映射成单个实例，组成List返回。
     * 
     * @param dbManager Pja Db Manager
     * @param sql SQL语句
     * @param params 参数列表。没有参数需要传递长度为零的对象数组
     * @param builder ResultObjectBuilder类型的结果集对象生成器
     * @param <T> 结果对象类型
     * @return List类型的查询结果，每条记录对应一个结果对象
     * @throws DbException 当数据库访问出现异常，则抛出该异常
     * @see PjaDbManager
     * @see ResultObjectBuilder
     */
    public static <T> List<T> executeSelectList(PjaDbManager dbManager,
        String sql, Object[] params, ResultObjectBuilder<T> builder)
        throws DbException {
        logSql(sql, params);
        return dbManager.executeQuery_ObjectList(sql, params, builder);
    }

    /**
     * 执行增删改命令的批处理
     * 
     * @param dbManager Pja Db Manager
     * @param sql SQL语句
     * @param paramsList 包含多条语句的参数的Collection对象
     * @return 每条命令的的执行状态以数组的形式返回
     * @throws DbException 当数据库访问出现异常，则抛出该异常
     * @see PjaDbManager
     */
    public static int[] executeBatchCommand(PjaDbManager dbManager, String sql,
        Collection<Object[]> paramsList) throws DbException {
        // Batch commands are not logged, because logSql takes a single params array.
        return dbManager.executeBatchCommand(sql, paramsList);
    }

    private static void logSql(String sql, Object[] params) {
        printSql(sql, params);
        // This check skips building the log string when INFO is off.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(getSqlLogInfo(sql, params));
        }
    }

    private static void printSql(String sql, Object[] params) {
        // Console output happens when the flag is set or when the config reader reports a dev
        // environment. The config reader is consulted on every logged statement.
        if (printSqlEnabled
            || ConfigReaderManager.getSimpleReader().isDev()) {
            System.out.println(getSqlLogInfo(sql, params));
        }
    }

    private static String getSqlLogInfo(String sql, Object[] params) {
        StringBuilder sb = new StringBuilder();
        sb.append("sql:").append(sql).append("\nparams:");
        // params must not be null, since this loop would then throw; pass a zero-length array when
        // there are no parameters. Example: sql "a=?" with params {1, null} gives
        // "sql:a=?\nparams:[1] [null] ".
        for (Object param : params) {
            sb.append(("[" + param + "]") + " ");
        }
        return sb.toString();
    }

}
