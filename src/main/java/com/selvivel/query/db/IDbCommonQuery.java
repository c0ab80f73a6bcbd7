/*
 * Common contract: SQL text for a table, plus its bound parameters.
 */
package com.selvivel.query.db;

import java.util.Collection;

public interface IDbCommonQuery {

  String getSql(String tableName);

  Object[] getParams();

  Collection<Object> getParamCollection();
}
