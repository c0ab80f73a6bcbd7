/*
 * Filter contract: a condition text paired with its bound values.
 */
package com.selvivel.query.db;

import java.util.List;

public interface IQueryFilter {

  String getFilterClause();

  List<Object> getParams();
}
