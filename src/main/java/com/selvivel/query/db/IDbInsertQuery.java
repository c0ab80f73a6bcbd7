/*
 * Insert query contract: name/value fields plus a duplicate-ignore switch.
 */
package com.selvivel.query.db;

public interface IDbInsertQuery extends IDbCommonQuery {

  IDbInsertQuery addInsertField(String fieldName, Object fieldValue);


  void setDuplicateIgnore(boolean duplicateIgnore);
}
