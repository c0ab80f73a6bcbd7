/*
 * Select query contract, implemented by DbSelectQuery: columns, sort keys, offset/limit, filter
 * and forced indexes, with most builder methods returning the query for chaining.
 */
package com.selvivel.query.db;

public interface IDbSelectQuery extends IDbCommonQuery {

  IDbSelectQuery addQueryField(String fieldName);

  IDbSelectQuery addSortOrder(String fieldName, ORDER order);
  
  IDbSelectQuery setOffsetLimit(int offset, int limit);

  String getSortClause();

  String getOffsetLimitClause();

  void setQueryFilter(BooleanFilter filter);

  BooleanFilter getBooleanFilter();

  IDbSelectQuery addForceIndex(String indexName);
}
