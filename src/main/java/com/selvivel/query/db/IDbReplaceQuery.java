/*
 * Replace query contract: only name/value fields; DbReplaceQuery implements it.
 */
package com.selvivel.query.db;

public interface IDbReplaceQuery extends IDbCommonQuery {

  IDbReplaceQuery addInsertField(String fieldName, Object fieldValue);
}
