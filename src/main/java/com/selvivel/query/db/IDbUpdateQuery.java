/*
 * Update query contract, implemented by DbUpdateQuery: assignments by value, by operator or by raw
 * clause, plus filter, limit, ignore flag and sort order.
 */
package com.selvivel.query.db;

public interface IDbUpdateQuery extends IDbCommonQuery {

  IDbUpdateQuery addUpdateField(String fieldName, Object setValue);

  IDbUpdateQuery addUpdateField(String fieldName,
      DbUpdateQuery.MATHEMATICAL_OPERATOR operatorCombinedWithEqual, int value);

  /**
   * The raw-clause form binds no parameter of its own.
   */
  IDbUpdateQuery addUpdateClause(String fieldName, String setClause);

  void setQueryFilter(BooleanFilter filter);

  /**
   * 指定更新的最大记录数
   */
  void setLimit(int limit);

  void setDuplicateIgnore(boolean duplicateIgnore);

  IDbUpdateQuery addSortOrder(String fieldName, ORDER order);

  String getSortClause();
}
