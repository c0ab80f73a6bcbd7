/*
 * Delete query contract: adds filter setting to the SQL and parameters.
 */
package com.selvivel.query.db;

public interface IDbDeleteQuery extends IDbCommonQuery {

  void setQueryFilter(BooleanFilter filter);
}
