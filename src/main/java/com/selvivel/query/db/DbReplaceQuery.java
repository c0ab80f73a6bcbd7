/*
 * Builds a replace into statement from name/value pairs. Each addInsertField call appends the
 * column name to one list, a ? placeholder to a second list and the value to the parameter list,
 * which keeps the three aligned. getSql wraps both lists in parentheses, and getParamCollection
 * returns the values in the order they were added.
 */
package com.selvivel.query.db;

import java.util.Collection;
import java.util.List;

public class DbReplaceQuery extends DbCommonQueryBase implements
    IDbReplaceQuery {

  private StringBuilder insertFieldsClause;
  private StringBuilder insertValuesClause;
  private List<Object> insertParams;

  @Override
  public IDbReplaceQuery addInsertField(String fieldName, Object fieldValue) {
    insertFieldsClause = initOrAppendClause(insertFieldsClause, SEPARATOR);
    insertValuesClause = initOrAppendClause(insertValuesClause, SEPARATOR);
    insertParams = initParams(insertParams);

    insertParams.add(fieldValue);

    insertFieldsClause.append(fieldName);
    insertValuesClause.append("?");

    return this;
  }

  private String getInsertFieldsClause() {
    // With no fields added, this yields an empty () list, and getParamCollection then throws
    // IllegalStateException instead of returning empty parameters.
    return insertFieldsClause == null ? "()" : "(" + insertFieldsClause + ")";
  }

  private String getInsertValuesClause() {
    return insertValuesClause == null ? "()" : "(" + insertValuesClause + ")";
  }

  @Override
  public String getSql(String tableName) {
    return new StringBuilder().append("replace").append(" into ").append(tableName)
        .append(getInsertFieldsClause()).append(" values").append(getInsertValuesClause())
        .toString();
  }

  @Override
  public Collection<Object> getParamCollection() {
    if (insertParams == null) {
      throw new IllegalStateException("sql中 insert的列为空!");
    }
    return insertParams;
  }
}
