/*
 * Accumulates column names, one placeholder per column and the matching values in call order, then
 * renders "insert [ignore] into table(cols) values(?,...)".
 */
package com.selvivel.query.db;

import java.util.Collection;
import java.util.List;

public class DbInsertQuery extends DbCommonQueryBase implements IDbInsertQuery {
	/**
	 * The three fields stay null until the first addInsertField and then grow together, so the nth
	 * column, nth ? and nth parameter correspond.
	 */
	private StringBuilder insertFieldsClause;
	private StringBuilder insertValuesClause;
	private List<Object> insertParams;
	private boolean duplicateIgnore = false;

	@Override
	public IDbInsertQuery addInsertField(String field, Object value) {
		this.insertFieldsClause = initOrAppendClause(this.insertFieldsClause, SEPARATOR);
		this.insertValuesClause = initOrAppendClause(this.insertValuesClause, SEPARATOR);
		this.insertParams = initParams(this.insertParams);
		this.insertParams.add(value);
		this.insertFieldsClause.append(field);
		this.insertValuesClause.append("?");
		return this;
	}

	private String getInsertFieldsClause() {
		// With no fields the SQL gets empty parentheses, while getParamCollection throws for the
		// same state.
		return this.insertFieldsClause == null ? "()" : "(" + insertFieldsClause + ")";
	}

	private String getInsertValuesClause() {
		return this.insertValuesClause == null ? "()" : "(" + insertValuesClause + ")";
	}

	@Override
	public String getSql(String tableName) {
		return "insert" + getDuplicateIgnoreCmd() + " into " + tableName + getInsertFieldsClause() + " values"
				+ getInsertValuesClause();
	}

	private String getDuplicateIgnoreCmd() {
		// Turns the statement into an insert ignore, e.g. "insert ignore into t(a,b) values(?,?)".
		return duplicateIgnore ? " ignore" : "";
	}

	@Override
	public Collection<Object> getParamCollection() {
		if (insertParams == null) {
			throw new IllegalStateException("sql中 insert的列为空!");
		}
		return insertParams;
	}

	@Override
	public void setDuplicateIgnore(boolean duplicateIgnore) {
		this.duplicateIgnore = duplicateIgnore;
	}
}
