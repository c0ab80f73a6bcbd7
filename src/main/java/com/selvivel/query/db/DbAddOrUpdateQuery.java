/*
 * Combines an insert builder with an update builder to produce one insert statement followed, when
 * any update assignments exist, by an "on duplicate key update" tail. Insert fields go to the
 * first builder and update fields to the second, and getParamCollection returns insert parameters
 * first and update parameters after them, matching the placeholder order in the SQL. At least one
 * insert field must be added before parameters are requested. Filters, limits and sorting are
 * rejected because the statement has no where, limit or order part.
 */
package com.selvivel.query.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 如果没有重复key值则插入一条新记录，有重复key值则更新相应的记录<br>
 * <b>前提是表必须包含主键或者唯一键字段</b><br>
 * 示例<br>
 * <code>
 * DbAddOrUpdateQuery query = new DbAddOrUpdateQuery();<br>
 * query.addInsertField("field1", 1); <br>
 * query.addInsertField("field2", 2);<br>
 * query.addInsertField("field3", 3);<br>
 * query.addUpdateClause("field4", "field4+5");<br>
 * query.addUpdateField("field5", 100);<br>
 * query.addUpdateField("field6", MATHEMATICAL_OPERATOR.MULTIPLY, 100);<br>
 * final String sql = query.getSql("my_db_table");<br>
 * final Collection<Object> paramCollection = query.getParamCollection();<br>
 * <br>
 * </code>
 *
 */
public class DbAddOrUpdateQuery extends DbCommonQueryBase implements IDbInsertQuery, IDbUpdateQuery {
	private IDbInsertQuery insertQuery;
	/**
	 * Held as DbUpdateQuery because its getUpdateClause and getUpdateParams supply the tail and
	 * its parameters.
	 */
	private DbUpdateQuery updateQuery;

	public DbAddOrUpdateQuery() {
		insertQuery = new DbInsertQuery();
		updateQuery = new DbUpdateQuery();
	}

	@Override
	public void setDuplicateIgnore(boolean duplicateIgnore) {
		insertQuery.setDuplicateIgnore(duplicateIgnore);
	}

	@Override
	public String getSql(String tableName) {
		return insertQuery.getSql(tableName) + getUpdateClause();
	}

	private String getUpdateClause() {
		String updateClause = updateQuery.getUpdateClause();
		// With no update fields the tail is empty, e.g. "insert into t(a) values(?)"; with an
		// update field the assignments follow " on duplicate key update ".
		return updateClause.isEmpty() ? "" : " on duplicate key update " + updateClause;
	}

	@Override
	public Collection<Object> getParamCollection() {
		Collection<Object> insertParams = insertQuery.getParamCollection();
		Collection<Object> updateParams = updateQuery.getUpdateParams();
		if (insertParams == null) {
			throw new IllegalStateException("sql中 insert的列为空!");
		}
		List<Object> params = new ArrayList<Object>();
		params.addAll(insertParams);
		// Update parameters may be absent, in which case only the insert parameters are bound.
		if (updateParams != null) {
			params.addAll(updateParams);
		}
		return params;
	}

	@Override
	public IDbUpdateQuery addUpdateField(String field, Object setValue) {
		updateQuery.addUpdateField(field, setValue);
		// Returns this rather than the inner builder so chained calls keep going through the
		// combined query.
		return this;
	}

	@Override
	public IDbUpdateQuery addUpdateField(String field, DbUpdateQuery.MATHEMATICAL_OPERATOR operatorCombinedWithEqual, int value) {
		updateQuery.addUpdateField(field, operatorCombinedWithEqual, value);
		return this;
	}

	@Override
	public IDbUpdateQuery addUpdateClause(String field, String setClause) {
		updateQuery.addUpdateClause(field, setClause);
		return this;
	}

	@Override
	public IDbInsertQuery addInsertField(String field, Object value) {
		insertQuery.addInsertField(field, value);
		return this;
	}

	@Override
	public void setQueryFilter(BooleanFilter filter) {
		throw new UnsupportedOperationException("DbAddOrUpdateQuery不能设置查询条件！");
	}

	@Override
	public void setLimit(int limit) {
		throw new UnsupportedOperationException("DbAddOrUpdateQuery不能设置limit条件！");
	}

	@Override
	public IDbUpdateQuery addSortOrder(String field, ORDER order) {
		throw new UnsupportedOperationException("DbAddOrUpdateQuery不能设置排序条件！");
	}

	@Override
	public String getSortClause() {
		throw new UnsupportedOperationException("DbAddOrUpdateQuery不能获得排序条件！");
	}

}
