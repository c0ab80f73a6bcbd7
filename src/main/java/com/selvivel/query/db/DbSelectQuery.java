/*
 * Builds a select statement and its bound parameters. Builder calls store the selected columns,
 * sort keys, forced indexes, filter and offset/limit in fields. getSql assembles them in a fixed
 * order: columns, table, force index, where, order by, limit. getParamCollection returns the
 * filter's values followed by offset and limit, which matches the order of the placeholders in
 * that text.
 */
package com.selvivel.query.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DbSelectQuery extends DbCommonQueryBase implements IDbSelectQuery {

  private StringBuilder selectClause;
  private StringBuilder sortClause;
  private StringBuilder indexClause;
  private int offset;
  /**
   * A null limit means no limit clause. getOffsetLimitClause and getParamCollection both test it,
   * so the ?,? placeholders and their two values are always added or left out together.
   */
  private Integer limit = null;

  private BooleanFilter booleanFilter;

  private String getWhereClause() {
    return booleanFilter == null ? "" : " where " + booleanFilter.getFilterClause();
  }

  private String getIndexClause() {
    // Index names from repeated addForceIndex calls are joined by SEPARATOR inside a single force
    // index(...).
    return indexClause == null ? "" : " force index(" + indexClause.toString() + ") ";
  }

  @Override
  public IDbSelectQuery addQueryField(String fieldName) {
    selectClause = initOrAppendClause(selectClause, SEPARATOR);
    selectClause.append(fieldName);
    return this;
  }

  @Override
  public String getSortClause() {
    return sortClause == null ? "" : " order by " + sortClause;
  }

  @Override
  public IDbSelectQuery addSortOrder(String fieldName, ORDER order) {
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
  public String getOffsetLimitClause() {
    return limit == null ? "" : " limit ?,?";
  }

  @Override
  public IDbSelectQuery setOffsetLimit(int offset, int limit) {
    if (offset < 0) {
      throw new IllegalArgumentException("illeagl offset:" + offset);
    }
    this.offset = offset;
    if (limit < 0) {
      throw new IllegalArgumentException("illeagl limit:" + limit);
    }
    // Integer.MAX_VALUE means no limit: with no offset the limit clause and its two parameters
    // are left out, with an offset the clause keeps it.
    this.limit = limit == Integer.MAX_VALUE && offset == 0 ? null : limit;
    return this;
  }

  @Override
  public String getSql(String tableName) {
    // With no addQueryField calls, every column is selected.
    String selectFields = selectClause == null ? "*" : selectClause.toString();
    return new StringBuilder("select ").append(selectFields).append(" from ").append(tableName).append(getIndexClause())
        .append(getWhereClause()).append(getSortClause()).append(getOffsetLimitClause()).toString();
  }

  @Override
  public void setQueryFilter(BooleanFilter filter) {
    if (filter != null) {
      // The filter is set not to wrap itself in parentheses because it forms the whole where
      // clause. This changes the passed filter object itself, which matters if another query
      // shares it.
      filter.setNeedParenthesis(false);
    }
    booleanFilter = filter;
  }

  @Override
  public BooleanFilter getBooleanFilter() {
    return booleanFilter;
  }

  @Override
  public Collection<Object> getParamCollection() {
    // The order follows the SQL text: filter values fill the where placeholders, then offset and
    // limit fill limit ?,?. For example, setOffsetLimit(20, 10) with one filter value v gives [v,
    // 20, 10].
    List<Object> params = new ArrayList<Object>();
    if (booleanFilter != null) {
      params.addAll(booleanFilter.getParams());
    }
    if (limit != null) {
      params.add(offset);
      params.add(limit);
    }
    return params;
  }

  @Override
  public IDbSelectQuery addForceIndex(String indexName) {
    // A null index name is ignored, as null arguments to addSortOrder are.
    if(indexName==null){
      return this;
    }
    if (indexClause == null) {
      indexClause = new StringBuilder();
    } else {
      indexClause.append(SEPARATOR);
    }
    indexClause.append(indexName);
    return this;
  }
}
