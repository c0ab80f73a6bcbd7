/*
 * Builds an update statement and its parameters. Assignments accumulate in updateClause in one of
 * three forms: column = ? with a bound value, column = column op ? for an arithmetic or bitwise
 * change, or a raw SQL fragment with no parameter. A filter, sort order, row limit and ignore flag
 * complete the statement. getSql joins them as update [ignore] table set ... where ... order by
 * ... limit n. getParamCollection checks that the set and where parts are not empty, then returns
 * the set values followed by the filter values.
 */
package com.selvivel.query.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DbUpdateQuery extends DbCommonQueryBase implements IDbUpdateQuery {

  private StringBuilder updateClause;
  private StringBuilder sortClause;
  private List<Object> updateParams;

  private BooleanFilter booleanFilter;

  /**
   * Each constant's op is placed between the repeated column name and ?. For example, PLUS on
   * count with 5 writes count, ASSIGNMENT_OPERATOR, count+? and binds 5, so the new value is
   * computed from the stored one in SQL.
   */
  public static enum MATHEMATICAL_OPERATOR {
    PLUS("+"), SUBTRACT("-"), MULTIPLY("*"), DIVIDE("/"), MOD("%"), AND("&"),
    OR("|"), XOR("^"), LEFT_SHIFT("<<"), RIGHT_SHIFT(">>");
    final String op;

    MATHEMATICAL_OPERATOR(String op) {
      this.op = op;
    }
  }

  @Override
  public DbUpdateQuery addUpdateField(String fieldName, Object setValue) {
    updateClause = initOrAppendClause(updateClause, SEPARATOR);
    updateParams = initParams(updateParams);
    updateParams.add(setValue);
    updateClause.append(fieldName).append(ASSIGNMENT_OPERATOR).append("?");
    return this;
  }

  @Override
  public DbUpdateQuery addUpdateField(String fieldName,
      MATHEMATICAL_OPERATOR operatorCombinedWithEqual, int value) {
    updateClause = initOrAppendClause(updateClause, SEPARATOR);
    updateParams = initParams(updateParams);
    updateParams.add(value);
    updateClause.append(fieldName).append(ASSIGNMENT_OPERATOR).append(fieldName).append(operatorCombinedWithEqual.op)
        .append("?");
    return this;
  }

  @Override
  public IDbUpdateQuery addUpdateClause(String fieldName, String setClause) {
    updateClause = initOrAppendClause(updateClause, SEPARATOR);
    // The fragment goes into the SQL as written and adds nothing to updateParams, so a placeholder
    // inside it would pair with whichever bound value comes next in order.
    updateClause.append(fieldName).append(ASSIGNMENT_OPERATOR).append(setClause);
    return this;
  }

  private String getWhereClause() {
    // getSql and getParamCollection need a non-null filter set through setQueryFilter first; with
    // none, they fail with NullPointerException here or at the where check.
    return " where " + booleanFilter.getFilterClause();
  }

  @Override
  public String getSql(String tableName) {
    // getDuplicateIgnoreCmd carries its own spaces, so update ignore table reads correctly;
    // without the flag, the table name follows the space after update.
    return new StringBuilder("update ").append(getDuplicateIgnoreCmd()).append(tableName).append(" set ")
        .append(getUpdateClause()).append(getWhereClause()).append(getSortClause()).append(getLimitClause())
        .toString();
  }

  private String getDuplicateIgnoreCmd() {
    return duplicateIgnore ? " ignore " : "";
  }

  @Override
  public Collection<Object> getParamCollection() {
    // Both checks run before any values are collected. A query built only from addUpdateClause
    // passes the first check with null updateParams, so only filter values are returned.
    if (StringUtils.isBlank(getUpdateClause())) {
      throw new IllegalStateException("update sql中 set的列为空!");
    }
    if (booleanFilter.getFilterClause().isEmpty()) {
      throw new IllegalStateException("update sql中 where条件为空!");
    }
    List<Object> params = new ArrayList<Object>();
    if (updateParams != null) {
      params.addAll(updateParams);
    }
    params.addAll(booleanFilter.getParams());
    return params;
  }

  String getUpdateClause() {
    return updateClause == null ? "" : updateClause.toString();
  }

  public List<Object> getUpdateParams() {
    return updateParams;
  }

  @Override
  public void setQueryFilter(BooleanFilter filter) {
    if (filter != null) {
      filter.setNeedParenthesis(false);
    }

    booleanFilter = filter;
  }

  @Override
  public void setLimit(int limit) {
    this.limit = limit;
  }

  private String getLimitClause() {
    // Zero (the default) or a negative value leaves the clause out; the limit is written into the
    // text as a literal, not bound as a parameter.
    if (limit > 0) {
      return " limit " + limit;
    }
    return "";
  }

  private int limit = 0;

  @Override
  public void setDuplicateIgnore(boolean duplicateIgnore) {
    this.duplicateIgnore = duplicateIgnore;
  }

  private boolean duplicateIgnore = false;

  @Override
  public IDbUpdateQuery addSortOrder(String fieldName, ORDER order) {
    if (fieldName == null || order == null) {
      return this;
    }
    if (sortClause == null) {
      sortClause = new StringBuilder();
    } else {
      sortClause.append(SEPARATOR);
    }
    sortClause.append(fieldName);
    // Only asc leaves out the suffix; any other ORDER value sorts descending.
    if (order != ORDER.asc) {
      sortClause.append(" desc");
    }
    return this;
  }

  @Override
  public String getSortClause() {
    return sortClause == null ? "" : " order by " + sortClause;
  }
}
