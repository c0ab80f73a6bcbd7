/*
 * Presents several per-table SingleTableDbQueryExecutor instances as one DbQueryExecutor, for data
 * split across tables. Deletes, updates, increments, counts and list selects go to each per-table
 * executor in the collection's iteration order, with the same arguments. Row counts from the
 * tables are summed, and list results are joined into one list. Single-field overloads wrap the
 * field into a map or list and then call the multi-field overload. Existence checks, inserts,
 * add-or-update, replace, raw commands and single-object selects throw
 * UnsupportedOperationException; the only state is the executor collection given to the
 * constructor.
 */
package com.selvivel.query.db;

import com.selvivel.common.db.DbException;
import com.selvivel.common.db.ResultObjectBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支持多表的Query执行器（分表时候使用）。内部是对多个SingleTableDbQueryExecutor的封装
 * 
 * @see SingleTableDbQueryExecutor
 */
public class MutiTableDbQueryExecutor implements DbQueryExecutor {
    /**
     * Kept as the reference passed in. Every fanned-out method iterates it, so its iteration order
     * sets both the call order and the order of rows in merged lists.
     */
    private Collection<SingleTableDbQueryExecutor> dbSQLExecutors;

    /**
     * 构造函数
     * 
     * @param dbSQLExecutors 承载了每张表数据的SingleTableDbQueryExecutor对象列表
     */
    public MutiTableDbQueryExecutor(
        Collection<SingleTableDbQueryExecutor> dbSQLExecutors) {
        // Nothing is checked here. A null collection fails with NullPointerException at the first
        // method that iterates it. An empty one makes counts 0, makes the void methods do nothing,
        // and makes list selects return null.
        this.dbSQLExecutors = dbSQLExecutors;
    }

    /**
     * Throws before any table is touched. The same holds for every other overload below whose body
     * is only a throw.
     */
    @Override
    public boolean isRecordExist(BooleanFilter filter) throws DbException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRecordExist(IDbSelectQuery dbQuery) throws DbException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int addOrUpdate(Map<String, Object> fieldValues) throws DbException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int addOrUpdate(DbAddOrUpdateQuery dbQuery) throws DbException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] addOrUpdate(List<Map<String, Object>> fieldValues)
        throws DbException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int insert(Map<String, Object> fieldValues, boolean duplicateIgnore)
        throws DbException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int insert(IDbInsertQuery dbQuery) throws DbException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] insert(List<Map<String, Object>> fieldValues,
        boolean duplicateIgnore) throws DbException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(BooleanFilter filter) throws DbException {
        // Sums each table's affected-row count; for example, tables deleting 2, 0 and 5 rows give
        // 7. A DbException from one table ends the loop, so earlier tables keep their deletions
        // and no total is returned.
        int effectedRow = 0;
        for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
            effectedRow += dbSQLExecutor.delete(filter);
        }
        return effectedRow;
    }

    @Override
    public int delete(IDbDeleteQuery dbQuery) throws DbException {
        int effectedRow = 0;
        for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
            effectedRow += dbSQLExecutor.delete(dbQuery);
        }
        return effectedRow;
    }

    @Override
    public int updateAndIncrBy(BooleanFilter filter,
        Map<String, Object> fieldValues, Map<String, Integer> fieldIncrements)
        throws DbException {
        // The same filter, value map and increment map go to every table, and the affected rows
        // are added up as in delete.
        int effectedRow = 0;
        for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
            effectedRow += dbSQLExecutor.updateAndIncrBy(filter, fieldValues,
                fieldIncrements);
        }
        return effectedRow;
    }
    
    @Override
    public int incrBy(BooleanFilter filter, String field, int increment) throws DbException {
        // Wraps the single field into a one-entry map, so field "hits" with increment 3 becomes
        // {hits=3}. It then reuses the map overload, so the per-table loop lives in one place.
        Map<String, Integer> fieldIncrements = new HashMap<String, Integer>();
        fieldIncrements.put(field, increment);
        return incrBy(filter, fieldIncrements);
    }

	@Override
	public int incrBy(BooleanFilter filter, Map<String, Integer> fieldIncrements)
			throws DbException {
		int effectedRow = 0;
        for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
            effectedRow += dbSQLExecutor.incrBy(filter, fieldIncrements);
        }
        return effectedRow;
	}
    
    @Override
    public int update(BooleanFilter filter, String field, Object value) throws DbException {
        // Builds a one-entry map of field to value and delegates to the map overload. A null value
        // is put into the map as given.
        Map<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put(field, value);
        return update(filter, fieldValues);
    }

    @Override
    public int update(BooleanFilter filter, Map<String, Object> fieldValues)
        throws DbException {
        int effectedRow = 0;
        for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
            effectedRow += dbSQLExecutor.update(filter, fieldValues);
        }
        return effectedRow;
    }

    @Override
    public int update(IDbUpdateQuery dbQuery) throws DbException {
        int effectedRow = 0;
        for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
            effectedRow += dbSQLExecutor.update(dbQuery);
        }
        return effectedRow;
    }

    @Override
    public void updateOrInsert(BooleanFilter filter,
        Map<String, Object> updateFieldValues,
        Map<String, Object> insertFieldValues) throws DbException {
        // Returns nothing, so callers cannot tell how many tables changed. The filter and both
        // value maps go to every table's executor in turn.
        for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
            dbSQLExecutor
                .updateOrInsert(filter, updateFieldValues, insertFieldValues);
        }
    }

    @Override
    public void incrOrInsert(BooleanFilter filter,
        Map<String, Integer> fieldIncrements,
        Map<String, Object> insertFieldValues) throws DbException {
        for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
            dbSQLExecutor.incrOrInsert(filter, fieldIncrements, insertFieldValues);
        }
    }

    @Override
    public void updateAndIncrOrInsert(BooleanFilter filter,
        Map<String, Object> updateFieldValues,
        Map<String, Integer> fieldIncrements,
        Map<String, Object> insertFieldValues) throws DbException {
        // Like the other void methods, this stops at the first table that throws, and tables
        // already called keep their changes.
        for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
            dbSQLExecutor.updateAndIncrOrInsert(filter, updateFieldValues,
                fieldIncrements, insertFieldValues);
        }
    }

    @Override
    public int[] executeCommands(Collection<IDbCommonQuery> queries)
        throws DbException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int executeCommand(IDbCommonQuery dbQuery) throws DbException {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public long selectCount(BooleanFilter filter) throws DbException {
        // Counts are summed in a long across tables; for example, 1,000 and 2,500 give 3,500.
        long count = 0;
        for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
            count += dbSQLExecutor.selectCount(filter);
        }
        return count;
    }

    @Override
    public <T> T select(BooleanFilter filter, ResultObjectBuilder<T> builder)
        throws DbException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T select(BooleanFilter filter, String field,
        ResultObjectBuilder<T> builder) throws DbException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T select(BooleanFilter filter, Collection<String> fields,
        ResultObjectBuilder<T> builder) throws DbException {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public <T> T select(IDbSelectQuery dbQuery, ResultObjectBuilder<T> builder)
        throws DbException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> List<T> selectList(BooleanFilter filter, int offset, int limit,
        ResultObjectBuilder<T> builder) throws DbException {
        // Starts as null so that the first table's returned list becomes the result object itself,
        // and later tables' rows are appended to it with addAll. With no executors, null is
        // returned rather than an empty list. Offset and limit are passed unchanged to each table,
        // so three tables with limit 10 can yield up to 30 rows, grouped table by table.
        List<T> datas = null;
        for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
            List<T> result = dbSQLExecutor
                .selectList(filter, offset, limit, builder);
            if (datas == null) {
                datas = result;
            } else {
                datas.addAll(result);
            }
        }
        return datas;
    }

    @Override
    public <T> List<T> selectList(BooleanFilter filter, String field,
    		int offset, int limit, ResultObjectBuilder<T> builder)
    		throws DbException {
    	// Wraps the field into a one-element list and delegates to the collection overload with
    	// the same paging.
    	Collection<String> fields = new ArrayList<String>();
    	fields.add(field);
    	return selectList(filter, fields, offset, limit, builder);
    }

    @Override
	public <T> List<T> selectList(BooleanFilter filter,
			Collection<String> fields, int offset, int limit,
			ResultObjectBuilder<T> builder) throws DbException {
    	// Merged the same way as the first selectList: the first result list is reused, and later
    	// tables are appended in executor order.
    	List<T> datas = null;
    	for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
    		List<T> result = dbSQLExecutor
    				.selectList(filter, fields, offset, limit, builder);
    		if (datas == null) {
    			datas = result;
    		} else {
    			datas.addAll(result);
    		}
    	}
    	return datas;
	}

    @Override
	public <T> List<T> selectList(BooleanFilter filter, String sortField,
			ORDER sortOrder, int offset, int limit,
			ResultObjectBuilder<T> builder) throws DbException {
    	// Each table's executor sorts its own rows, and the blocks are then concatenated. For two
    	// tables under asc, the result can read 1, 5, 9 and then 2, 3, so ordering holds only
    	// within each table's block.
    	List<T> datas = null;
    	for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
    		List<T> result = dbSQLExecutor
    				.selectList(filter, sortField, sortOrder, offset, limit, builder);
    		if (datas == null) {
    			datas = result;
    		} else {
    			datas.addAll(result);
    		}
    	}
    	return datas;
	}
    

    @Override
	public <T> List<T> selectList(BooleanFilter filter, String field,
			String sortField, ORDER sortOrder, int offset, int limit,
			ResultObjectBuilder<T> builder) throws DbException {
    	// Wraps the single field into a list and delegates to the sorted collection overload.
    	Collection<String> fields = new ArrayList<String>();
    	fields.add(field);
    	return selectList(filter, fields, sortField, sortOrder, offset, limit, builder);
	}

    @Override
	public <T> List<T> selectList(BooleanFilter filter,
			Collection<String> fields, String sortField, ORDER sortOrder,
			int offset, int limit, ResultObjectBuilder<T> builder)
			throws DbException {
    	// Sorting, offset and limit apply per table here too, and the blocks are appended in
    	// executor order.
    	List<T> datas = null;
    	for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
    		List<T> result = dbSQLExecutor
    				.selectList(filter, fields, sortField, sortOrder, offset, limit, builder);
    		if (datas == null) {
    			datas = result;
    		} else {
    			datas.addAll(result);
    		}
    	}
    	return datas;
	}

	@Override
    public <T> List<T> selectList(IDbSelectQuery dbQuery,
        ResultObjectBuilder<T> builder) throws DbException {
        // The same query object is given to every table's executor, and the lists are joined as in
        // the other selectList overloads.
        List<T> datas = null;
        for (SingleTableDbQueryExecutor dbSQLExecutor : dbSQLExecutors) {
            List<T> result = dbSQLExecutor.selectList(dbQuery, builder);
            if (datas == null) {
                datas = result;
            } else {
                datas.addAll(result);
            }
        }
        return datas;
    }

	/**
	 * Replace, in both overloads, throws before any table is touched.
	 */
	@Override
	public int replace(IDbReplaceQuery dbQuery) throws DbException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int replace(Map<String, Object> fieldValues) throws DbException {
		throw new UnsupportedOperationException();
	}
}
