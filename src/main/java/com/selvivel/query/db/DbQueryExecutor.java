/*
 * Declares the operations an executor runs against one table: existence checks, counts, selects
 * that map rows through a ResultObjectBuilder, inserts, replaces, updates, increments, deletes and
 * combined update-or-insert calls. Most operations come in two forms. One takes a BooleanFilter or
 * a field map, from which the implementation forms the statement. The other takes a prebuilt query
 * object whose getSql and parameter collection describe the statement. No method here takes a
 * table name, although every query object's getSql needs one, so the implementing executor
 * supplies the table.
 */
package com.selvivel.query.db;

import com.selvivel.common.db.DbException;
import com.selvivel.common.db.ResultObjectBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DbQueryExecutor {

  /**
   * Checks existence by filter alone; the overload below also honours the selected fields,
   * ordering and forced indexes set on an IDbSelectQuery.
   */
  boolean isRecordExist(BooleanFilter filter) throws DbException;

  boolean isRecordExist(IDbSelectQuery selectQuery) throws DbException;

  /**
   * The field map pairs column names with values, matching the name/value pairs that the query
   * builders take.
   */
  int addOrUpdate(Map<String, Object> fieldValues) throws DbException;

  int addOrUpdate(DbAddOrUpdateQuery dbAddOrUpdateQuery) throws DbException;

  /**
   * Batch form: each list entry is one row's field map, and the result is an int array rather than
   * a single count.
   */
  int[] addOrUpdate(List<Map<String, Object>> batchList) throws DbException;

  /** 插入 */
  int insert(Map<String, Object> fieldValues, boolean duplicateIgnore) throws DbException;

  int insert(IDbInsertQuery dbInsertQuery) throws DbException;

  /**
   * The one duplicateIgnore flag applies to every row in the batch.
   */
  int[] insert(List<Map<String, Object>> batchList, boolean duplicateIgnore) throws DbException;

  int delete(BooleanFilter filter) throws DbException;

  int delete(IDbDeleteQuery dbDeleteQuery) throws DbException;

  /**
   * Assignments and increments share one filter; incrByFields maps column names to integer
   * amounts.
   */
  int updateAndIncrBy(
      BooleanFilter filter, Map<String, Object> updateFields, Map<String, Integer> incrByFields) throws DbException;

  /** 增加 */
  int incrBy(BooleanFilter filter, String fieldName, int incrAmount) throws DbException;

  int incrBy(BooleanFilter filter, Map<String, Integer> incrFields) throws DbException;

  int update(BooleanFilter filter, String fieldName, Object value) throws DbException;

  int update(BooleanFilter filter, Map<String, Object> fields) throws DbException;

  int update(IDbUpdateQuery updateQuery) throws DbException;

  /**
   * Takes separate maps for the update and insert paths, so columns that are set only on insert
   * need not appear in updateFields.
   */
  void updateOrInsert(
      BooleanFilter filter,
      Map<String, Object> updateFields,
      Map<String, Object> insertFields) throws DbException;

  /**
   * 当指定的记录不存在时插入默认记录,并对指定的字段进行incrBy操作
   */
  void incrOrInsert(
      BooleanFilter filter, Map<String, Integer> incrFields, Map<String, Object> insertFields) throws DbException;

  /**
   * Combines the inputs of updateOrInsert and incrOrInsert (assignments, increments and an insert
   * row) under one filter.
   */
  void updateAndIncrOrInsert(
      BooleanFilter filter,
      Map<String, Object> updateFields,
      Map<String, Integer> incrFields,
      Map<String, Object> insertFields) throws DbException;

  /**
   * Accepts any mix of query kinds through the common interface and returns an int array, where
   * executeCommand returns a single int.
   */
  int[] executeCommands(Collection<IDbCommonQuery> commands) throws DbException;

  int executeCommand(IDbCommonQuery command) throws DbException;

  /**
   * Returns a long, unlike the int results of the write methods.
   */
  long selectCount(BooleanFilter filter) throws DbException;

  <T> T select(BooleanFilter filter, ResultObjectBuilder<T> objectBuilder) throws DbException;

  <T> T select(BooleanFilter filter, String fieldName, ResultObjectBuilder<T> objectBuilder) throws DbException;

  <T> T select(BooleanFilter filter, Collection<String> fieldNames,
      ResultObjectBuilder<T> objectBuilder) throws DbException;

  <T> T select(IDbSelectQuery selectQuery,
      ResultObjectBuilder<T> objectBuilder) throws DbException;

  <T> List<T> selectList(
      BooleanFilter filter,
      int offset,
      int limit,
      ResultObjectBuilder<T> objectBuilder)
      throws DbException;

  <T> List<T> selectList(
      BooleanFilter filter,
      String fieldName,
      int offset,
      int limit,
      ResultObjectBuilder<T> objectBuilder)
      throws DbException;

  <T> List<T> selectList(
      BooleanFilter filter,
      Collection<String> fieldNames,
      int offset,
      int limit,
      ResultObjectBuilder<T> objectBuilder)
    throws DbException;

  <T> List<T> selectList(
      BooleanFilter filter,
      String fieldName,
      ORDER order,
      int offset,
      int limit,
      ResultObjectBuilder<T> objectBuilder)
      throws DbException;

  <T> List<T> selectList(
      BooleanFilter filter,
      String fieldName,
      String orderByFieldName,
      ORDER order,
      int offset,
      int limit,
      ResultObjectBuilder<T> objectBuilder)
      throws DbException;

  <T> List<T> selectList(
      BooleanFilter filter,
      Collection<String> fieldNames,
      String orderByFieldName,
      ORDER order,
      int offset,
      int limit,
      ResultObjectBuilder<T> objectBuilder)
      throws DbException;

  <T> List<T> selectList(IDbSelectQuery selectQuery,
      ResultObjectBuilder<T> objectBuilder)
      throws DbException;

  /**
   * Replace takes only an IDbReplaceQuery or a field map; DbReplaceQuery builds its statement from
   * the same name/value pairs.
   */
  int replace(IDbReplaceQuery replaceQuery) throws DbException;

  int replace(Map<String, Object> fieldValues) throws DbException;

}
