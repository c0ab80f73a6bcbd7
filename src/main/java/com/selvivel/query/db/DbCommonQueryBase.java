/*
 * Shared helpers for the SQL builders: lazily creating a clause buffer or parameter list, deriving
 * the parameter array from getParamCollection, and rendering SQL with its parameters as text.
 */
package com.selvivel.query.db;

import com.selvivel.common.Utility;

import java.util.ArrayList;
import java.util.List;

abstract class DbCommonQueryBase implements IDbCommonQuery {

	static final String SEPARATOR = ",";
	static final String ASSIGNMENT_OPERATOR = "=";

	/**
	 * The first call returns a fresh empty buffer without the separator; later calls append it, so
	 * fields join as a,b,c.
	 */
	static StringBuilder initOrAppendClause(StringBuilder clause, String appendStr) {
		if (clause == null) {
			clause = new StringBuilder();
		} else {
			clause.append(appendStr);
		}
		return clause;
	}

	static List<Object> initParams(List<Object> params) {
		if (params == null) {
			params = new ArrayList<Object>();
		}
		return params;
	}

	@Override
	public Object[] getParams() {
		return getParamCollection().toArray();
	}

	public String toString() {
		return String.format("sql=%s\nparams=[%s]\n", getSql("Table"), Utility.arrayToStringWithSplitor(getParams(), SEPARATOR));
	}

}
