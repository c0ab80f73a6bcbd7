/*
 * Counts operations per user and operation key in two tables, WeeklyOp and MonthlyOp, which back
 * the only two instances. The private constructor formats the table name followed by a %s
 * placeholder into each SQL template. Before each statement runs, PjaTableMapper.MAIN.map receives
 * the base table name, that SQL and the user id. An increment tries an update first and inserts a
 * row only when nothing was updated. The class is marked deprecated.
 */
package com.selvivel.common.counter;

import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaTableMapOutput;
import com.selvivel.common.db.PjaTableMapper;

@Deprecated
public class UserOperationCounter
{
	private static final String WEEKLY_OP_TABLE_NAME = "WeeklyOp";
	private static final String MONTHLY_OP_TABLE_NAME = "MonthlyOp";

	private static final String SELECT_OP_COUNT = "select OpCount from %s where UserId = ? and OperationKey = ?";
	private static final String INSERT_OP = "insert into %s (UserId, OperationKey, OpCount) values (?, ?, ?)";
	private static final String UPDATE_OP_COUNT = "update %s set OpCount = OpCount + ? where UserId = ? and OperationKey = ?";

	public static final UserOperationCounter WEEKLY = new UserOperationCounter(WEEKLY_OP_TABLE_NAME);
	public static final UserOperationCounter MONTHLY = new UserOperationCounter(MONTHLY_OP_TABLE_NAME);

	private String sqlSelectOpCount;
	private String sqlInsertOp;
	private String sqlUpdateOpCount;
	private PjaTableMapper tableMapper;
	private String tableName;

	public boolean hasOperation(int userId, String operationKey)
			throws DbException
	{
		// A missing row reads as 0, so it returns false.
		return getOperationCount(userId, operationKey) > 0;
	}

	public int getOperationCount(int userId, String operationKey)
			throws DbException
	{
        PjaTableMapOutput tableMapOutput = tableMapper.map(tableName, sqlSelectOpCount, userId);

        // A missing row yields null, which is reported as 0.
        Integer count = tableMapOutput.executeScalarInt(new Object[] { userId, operationKey });
        if (count == null)
            count = 0;

        return count;
	}

	public void operate(int userId, String operationKey) throws DbException
	{
		increaseOperation(userId, operationKey);
	}

	public void increaseOperation(int userId, String operationKey)
			throws DbException
	{
		// Defaults the increment to 1.
		increaseOperation(userId, operationKey, 1);
	}

	public void increaseOperation(int userId, String operationKey,
			int incrementCount) throws DbException
	{
        //更新记数
        PjaTableMapOutput tableMapOutput = tableMapper.map(tableName, sqlUpdateOpCount, userId);
        int effectRows = tableMapOutput.executeCommand(new Object[] { incrementCount, userId, operationKey });

		// No row was updated, so a new record is inserted with OpCount set to incrementCount.
		if (effectRows == 0) {
            //插入记录
            tableMapOutput = tableMapper.map(tableName, sqlInsertOp, userId);
            // The new row starts at incrementCount; for example, increaseOperation(7, "post", 3)
            // on a user with no row inserts OpCount 3.
            tableMapOutput.executeCommand(new Object[] { userId, operationKey, incrementCount });
		}
	}

	private UserOperationCounter(String tableName)
	{
	    // "WeeklyOp" becomes "WeeklyOp%s", so the select reads "select OpCount from WeeklyOp%s
	    // where ..."; that %s stays in the SQL handed to the mapper.
	    String partTableName = tableName + "%s";
	    this.tableName = tableName;

        sqlSelectOpCount = String.format(SELECT_OP_COUNT, partTableName);
        sqlInsertOp = String.format(INSERT_OP, partTableName);
        sqlUpdateOpCount = String.format(UPDATE_OP_COUNT, partTableName);

        tableMapper = PjaTableMapper.MAIN;
	}
}
