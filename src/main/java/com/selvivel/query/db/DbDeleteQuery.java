/*
 * Builds a delete statement whose where clause and parameters both come from one optional
 * BooleanFilter; without a filter the statement has no where clause and binds nothing.
 */
package com.selvivel.query.db;

import java.util.Collection;
import java.util.Collections;

public class DbDeleteQuery extends DbCommonQueryBase implements IDbDeleteQuery {

	private BooleanFilter booleanFilter;

	private String getWhereClause() {
		return this.booleanFilter == null ? "" : " where " + this.booleanFilter.getFilterClause();
	}

	@Override
	public String getSql(String tableName) {
		return new StringBuilder("delete from ").append(tableName).append(getWhereClause()).toString();
	}

	@Override
	public Collection<Object> getParamCollection() {
		return booleanFilter == null ? Collections.emptyList() : booleanFilter.getParams();
	}

	@Override
	public void setQueryFilter(BooleanFilter filter) {
		if (filter != null) {
			// Drops the outer parentheses, e.g. " where a=? and b=?" rather than " where (a=? and
			// b=?)"; the caller's filter object is changed in place.
			filter.setNeedParenthesis(false);
		}
		this.booleanFilter = filter;
	}
}
