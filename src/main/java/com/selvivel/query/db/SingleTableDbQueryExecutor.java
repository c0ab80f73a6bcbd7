/*
 * Runs inserts, updates, deletes, replaces, upserts and selects against one table whose name is
 * fixed at construction. Methods that take maps or filters build a query object, then hand it to
 * the overload that takes that query. That overload renders the SQL with the stored table name and
 * passes the SQL and its parameters, with the held db manager, to SQLExecutorHelper. List variants
 * build one query per map and go through executeCommands, which batches them when every rendered
 * SQL string is identical. The three OrInsert methods chain an update, an insert that ignores
 * duplicates, and a second update.
 */
package com.selvivel.query.db;

import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.ResultObjectBuilder;
import com.selvivel.common.db.ScalarResultBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleTableDbQueryExecutor implements DbQueryExecutor{
	
	/**
	 * Shared empty field list used by the select overloads that name no fields; getSelectQuery
	 * then adds no query fields, so which columns come back is left to DbSelectQuery's defaults.
	 */
	private static final Collection<String> EMPTY_COLLECTION = Collections.emptyList();
	
	private final PjaDbManager dbManager;
	/**
	 * Supplied to every getSql call, so the query objects never store a table themselves and the
	 * same query can be rendered for this executor's table only.
	 */
	private final String tableName;
	
	public SingleTableDbQueryExecutor(PjaDbManager dbManager,String tableName) {
		this.dbManager = dbManager;
		this.tableName = tableName;
	}
	
	@Override
	public boolean isRecordExist(BooleanFilter filter) throws DbException {
		IDbSelectQuery dbQuery = this.getSelectQuery(filter);
		return this.isRecordExist(dbQuery);
	}
	
	@Override
	public boolean isRecordExist(IDbSelectQuery dbQuery) throws DbException {
		return SQLExecutorHelper.isRecordExist(this.dbManager, dbQuery.getSql(this.tableName), dbQuery.getParams());
	}
		
	@Override
	public int addOrUpdate(Map<String, Object> fieldValues) throws DbException {
		DbAddOrUpdateQuery dbQuery = this.getAddOrUpdateQuery(fieldValues);
		return this.addOrUpdate(dbQuery);
	}

	@Override
	public int addOrUpdate(DbAddOrUpdateQuery dbQuery) throws DbException {
		return this.executeCommand(dbQuery);
	}

	@Override
	public int[] addOrUpdate(List<Map<String, Object>> fieldValues) throws DbException {
		List<IDbCommonQuery> queries = this.getAddOrUpdateQueries(fieldValues);
		return this.executeCommands(queries);
	}

	/**
	 * Builds one query per map, in the list's iteration order, so result positions from
	 * executeCommands line up with the input maps; an empty list yields an empty query list, which
	 * executeCommands answers with int[0] without touching the database.
	 */
	private List<IDbCommonQuery> getAddOrUpdateQueries(List<Map<String, Object>> fieldValues) {
		List<IDbCommonQuery> queries = new ArrayList<IDbCommonQuery>();
		
		for(Map<String,Object> fieldValue : fieldValues){
			queries.add(this.getAddOrUpdateQuery(fieldValue));
		}
		
		return queries;
	}
	
	/**
	 * Each entry goes into both the insert part and the update part with the same value, so a map
	 * {a=1, b=2} gives two insert fields and two update fields; how the two parts combine into SQL
	 * is up to DbAddOrUpdateQuery.
	 */
	private DbAddOrUpdateQuery getAddOrUpdateQuery(Map<String, Object> fieldValues){
		
		DbAddOrUpdateQuery dbQuery = new DbAddOrUpdateQuery();
		
		for(Map.Entry<String, Object> entry : fieldValues.entrySet()){
			String field = entry.getKey();
			Object value = entry.getValue();
			
			dbQuery.addInsertField(field, value);
			dbQuery.addUpdateField(field, value);
		}
		
		return dbQuery;
	}

	@Override
	public int insert(Map<String, Object> fieldValues, boolean duplicateIgnore) throws DbException {
		DbInsertQuery dbQuery = this.getInsertQuery(fieldValues, duplicateIgnore);
		return this.insert(dbQuery);
	}
	
	@Override
	public int insert(IDbInsertQuery dbQuery) throws DbException {
		return this.executeCommand(dbQuery);
	}
	
	@Override
	public int[] insert(List<Map<String, Object>> fieldValues, boolean duplicateIgnore) throws DbException {
		List<IDbCommonQuery> queries = this.getInsertQueries(fieldValues, duplicateIgnore);
		return this.executeCommands(queries);
	}

	private List<IDbCommonQuery> getInsertQueries(List<Map<String, Object>> fieldValues,boolean duplicateIgnore) {
		List<IDbCommonQuery> queries = new ArrayList<IDbCommonQuery>();
		
		for(Map<String,Object> fieldValue : fieldValues){
			queries.add(this.getInsertQuery(fieldValue,duplicateIgnore));
		}
		
		return queries;
	}
	
	/**
	 * The duplicateIgnore flag is set once on the query before any fields, and every query built
	 * by getInsertQueries receives the same flag.
	 */
	private DbInsertQuery getInsertQuery(Map<String, Object> fieldValues,boolean duplicateIgnore){
		
		DbInsertQuery dbQuery = new DbInsertQuery();
		dbQuery.setDuplicateIgnore(duplicateIgnore);

		for(Map.Entry<String, Object> entry : fieldValues.entrySet()){
			String field = entry.getKey();
			Object value = entry.getValue();
			
			dbQuery.addInsertField(field, value);
		}
		
		return dbQuery;
	}

	@Override
	public int delete(BooleanFilter filter) throws DbException {
		// The filter is passed through unchanged; its null handling is left to DbDeleteQuery.
		DbDeleteQuery dbQuery = new DbDeleteQuery();
		dbQuery.setQueryFilter(filter);
		
		return this.delete(dbQuery);
	}
	
	@Override
	public int delete(IDbDeleteQuery dbQuery) throws DbException {
		return this.executeCommand(dbQuery);
	}
	
	@Override
	public int updateAndIncrBy(BooleanFilter filter, Map<String, Object> fieldValues,Map<String, Integer> fieldIncrements) throws DbException {
		// Plain assignments are added first, then each increment as a PLUS update field; a field
		// present in both maps is added twice, once from each loop.
		DbUpdateQuery query = new DbUpdateQuery();
		query.setQueryFilter(filter);
		
		for(Map.Entry<String, Object> entry : fieldValues.entrySet()){
			String field = entry.getKey();
			Object value = entry.getValue();
			
			query.addUpdateField(field, value);
		}
		
		for(Map.Entry<String, Integer> entry : fieldIncrements.entrySet()){
			String field = entry.getKey();
			Integer increment = entry.getValue();
			
			query.addUpdateField(field, DbUpdateQuery.MATHEMATICAL_OPERATOR.PLUS, increment);
		}
		
		return this.update(query);
	}
	
	@Override
	public int incrBy(BooleanFilter filter, String field, int increment) throws DbException {
		// Wraps the single field in a one-entry map, so one increment goes through the same path
		// as the map overload.
		Map<String, Integer> fieldIncrements = new HashMap<String, Integer>();
		fieldIncrements.put(field, increment);
		
		return this.incrBy(filter, fieldIncrements);
	}
	
	@Override
	public int incrBy(BooleanFilter filter,Map<String, Integer> fieldIncrements) throws DbException {

		DbUpdateQuery query = new DbUpdateQuery();
		query.setQueryFilter(filter);
		
		for(Map.Entry<String, Integer> entry : fieldIncrements.entrySet()){
			String field = entry.getKey();
			Integer increment = entry.getValue();
			
			query.addUpdateField(field, DbUpdateQuery.MATHEMATICAL_OPERATOR.PLUS, increment);
		}
		
		return this.update(query);
	}
	
	@Override
	public int update(BooleanFilter filter,String field, Object value) throws DbException {
		Map<String, Object> fieldValues = new HashMap<String, Object>();
		fieldValues.put(field, value);
		
		return this.update(filter, fieldValues);
	}
	
	@Override
	public int update(BooleanFilter filter, Map<String, Object> fieldValues) throws DbException {
		DbUpdateQuery dbQuery = new DbUpdateQuery();
		
		for(Map.Entry<String, Object> entry : fieldValues.entrySet()){
			String field = entry.getKey();
			Object value = entry.getValue();
			
			dbQuery.addUpdateField(field, value);
		}
		
		dbQuery.setQueryFilter(filter);
		
		return this.update(dbQuery);
	}
	
	@Override
	public int update(IDbUpdateQuery dbQuery) throws DbException {
		return this.executeCommand(dbQuery);
	}
	
	@Override
	public void updateOrInsert(BooleanFilter filter, Map<String, Object> updateFieldValues, Map<String, Object> insertFieldValues) throws DbException {
		// Update first; only when it reports no affected rows is an insert tried with duplicates
		// ignored. An insert that reports 0 rows, such as one skipped as a duplicate, leads to a
		// second update. Example: update returns 0, insert returns 0, retry update returns 1, and
		// the method finishes normally. The retry succeeds only if a row matching the filter now
		// exists, so insertFieldValues should produce a row the filter matches. If all three steps
		// give 0, an IllegalStateException is thrown, not a DbException.
		if(0 >= this.update(filter, updateFieldValues)){
			if(0 >= this.insert(insertFieldValues,true)){
				if(0 >= this.update(filter, updateFieldValues)){
					throw new IllegalStateException("updateOrInsert失败!");
				}
			}
		}
	}

	@Override
	public void incrOrInsert(BooleanFilter filter, Map<String, Integer> fieldIncrements, Map<String, Object> insertFieldValues)throws DbException {
		// Same three-step sequence as updateOrInsert, but each update step applies only the
		// increments.
		if(0 >= this.incrBy(filter, fieldIncrements)){
			if(0 >=  this.insert(insertFieldValues,true)){
				if(0 >= this.incrBy(filter, fieldIncrements)){
					throw new IllegalStateException("updateOrInsert失败!");
				}
			}
		}
	}

	@Override
	public void updateAndIncrOrInsert(BooleanFilter filter,Map<String, Object> updateFieldValues, Map<String, Integer> fieldIncrements, Map<String, Object> insertFieldValues) throws DbException {
		
		// Same sequence again; each update step applies both the plain assignments and the
		// increments in one statement.
		if(0 >= this.updateAndIncrBy(filter, updateFieldValues, fieldIncrements)){
			if(0 >=  this.insert(insertFieldValues,true)){
				if(0 >=  this.updateAndIncrBy(filter, updateFieldValues, fieldIncrements)){
					throw new IllegalStateException("updateOrInsert失败!");
				}
			}
		}
	}
	

	
	@Override
	public int[] executeCommands(Collection<IDbCommonQuery> queries) throws DbException {
		// An empty collection returns an empty array before any SQL is rendered or sent.
		if (queries.isEmpty()) {
			return new int[0];
		}
		
		int[] effectedRows;		
		boolean batchExecute = this.isSameSql(queries);
		
		// Batching renders the SQL from the first query only, which is valid because isSameSql has
		// confirmed every query renders to that same string. The parameter arrays are collected in
		// iteration order, one per query.
		if(batchExecute){
			//所有的sql都相同,执行批量更新
			String sql = queries.iterator().next().getSql(this.tableName);
			Collection<Object[]> paramsList = new ArrayList<Object[]>();
			
			for(IDbCommonQuery query : queries){
				paramsList.add(query.getParams());
			}
			
			effectedRows = SQLExecutorHelper.executeBatchCommand(this.dbManager, sql,paramsList);
		} else {
			effectedRows = new int[queries.size()];
			int i = 0;
			
			for(IDbCommonQuery query : queries){
				effectedRows[i++] = this.executeCommand(query);
			}
		}
		
		return effectedRows;
	}

	@Override
	public int executeCommand(IDbCommonQuery dbQuery) throws DbException {
		return SQLExecutorHelper.executeCommand(this.dbManager, dbQuery.getSql(this.tableName), dbQuery.getParams());
	}
	
	/**
	 * Compares each query's rendered SQL with the one before it and stops at the first mismatch;
	 * since equality chains, a true result means all of them equal the first. A single query
	 * always yields true. Each comparison renders both queries again, so getSql must return the
	 * same string on repeated calls.
	 */
	private boolean isSameSql(Collection<IDbCommonQuery> queries) {
		//判断所有的sql是否都相同
		boolean batchExecute = true;
		IDbCommonQuery preQuery = null;
		
		for(IDbCommonQuery query : queries){
			if(null != preQuery && !query.getSql(this.tableName).equals(preQuery.getSql(this.tableName))){
				batchExecute = false;
				break;
			}
			
			preQuery = query;
		}
		
		return batchExecute;
	}

	@Override
	public long selectCount(BooleanFilter filter) throws DbException {
		// count(*) becomes the only query field, and longResultBuilder turns the single result
		// into a long.
		DbSelectQuery dbQuery = this.getSelectQuery(filter);
		dbQuery.addQueryField("count(*)");
		return this.select(dbQuery, ScalarResultBuilder.longResultBuilder);
	}

	@Override
	public <T> T select(BooleanFilter filter, ResultObjectBuilder<T> builder) throws DbException {
		return this.select(filter, EMPTY_COLLECTION, builder);
	}
	
	@Override
	public <T> T select(BooleanFilter filter, String field, ResultObjectBuilder<T> builder) throws DbException {
		Collection<String> fields = new ArrayList<String>();
		fields.add(field);
		
		return this.select(filter, fields, builder);
	}

	@Override
	public <T> T select(BooleanFilter filter, Collection<String> fields, ResultObjectBuilder<T> builder) throws DbException {
		// Uses the two-argument getSelectQuery, so no offset or limit is set and the builder
		// decides how many rows it consumes.
		return this.select(this.getSelectQuery(filter, fields), builder);
	}

	@Override
	public <T> T select(IDbSelectQuery dbQuery, ResultObjectBuilder<T> builder) throws DbException {
		return SQLExecutorHelper.executeSelect(this.dbManager, dbQuery.getSql(this.tableName), dbQuery.getParams(), builder);
	}
	
	@Override
	public <T> List<T> selectList(BooleanFilter filter, int offset, int limit, ResultObjectBuilder<T> builder) throws DbException {
		return this.selectList(filter, EMPTY_COLLECTION,offset,limit,builder);
	}
	
	@Override
	public <T> List<T> selectList(BooleanFilter filter,String field, int offset, int limit, ResultObjectBuilder<T> builder) throws DbException {
		Collection<String> fields = new ArrayList<String>();
		fields.add(field);
		
		return this.selectList(filter,fields,offset,limit,builder);
	}
	
	@Override
	public <T> List<T> selectList(BooleanFilter filter, Collection<String> fields, int offset, int limit, ResultObjectBuilder<T> builder) throws DbException {
		DbSelectQuery dbQuery = this.getSelectQuery(filter, fields, offset, limit);
		return this.selectList(dbQuery,builder);
	}

	@Override
	public <T> List<T> selectList(BooleanFilter filter, String sortField,ORDER sortOrder, int offset, int limit,ResultObjectBuilder<T> builder) throws DbException {
		return this.selectList(filter, EMPTY_COLLECTION, sortField, sortOrder, offset, limit, builder);
	}

	@Override
	public <T> List<T> selectList(BooleanFilter filter, String field,String sortField, ORDER sortOrder, int offset, int limit,ResultObjectBuilder<T> builder) throws DbException {
		Collection<String> fields = new ArrayList<String>();
		fields.add(field);
		
		return this.selectList(filter,fields,sortField, sortOrder, offset, limit, builder);
	}
	
	@Override
	public <T> List<T> selectList(BooleanFilter filter, Collection<String> fields,String sortField, ORDER sortOrder, int offset, int limit,ResultObjectBuilder<T> builder) throws DbException {
		// The sort order is added after offset and limit are set; how these appear in the SQL is
		// decided by DbSelectQuery.
		DbSelectQuery dbQuery = this.getSelectQuery(filter, fields, offset, limit);
		dbQuery.addSortOrder(sortField, sortOrder);
		return this.selectList(dbQuery, builder);
	}

	@Override
	public <T> List<T> selectList(IDbSelectQuery dbQuery, ResultObjectBuilder<T> builder) throws DbException {
		return SQLExecutorHelper.executeSelectList(this.dbManager, dbQuery.getSql(this.tableName), dbQuery.getParams(), builder);
	}
	
	private DbSelectQuery getSelectQuery(BooleanFilter filter) {
		// Passing null skips field adding entirely, which selectCount relies on so that count(*)
		// is the only query field.
		return getSelectQuery(filter, null);
	}

	private DbSelectQuery getSelectQuery(BooleanFilter filter, Collection<String> fields) {
		DbSelectQuery dbQuery = new DbSelectQuery();
		// The filter is set even when null, unlike the paged variant below.
		dbQuery.setQueryFilter(filter);

		if(null != fields){
			for (String field : fields){
				dbQuery.addQueryField(field);
			}  
		}
		
		return dbQuery;
	}

	private DbSelectQuery getSelectQuery(BooleanFilter filter,Collection<String> fields, int offset, int limit) {
		DbSelectQuery dbQuery = new DbSelectQuery();

		// A null filter is skipped here, so paged selects with no filter never call
		// setQueryFilter.
		if (null != filter) {
			dbQuery.setQueryFilter(filter);
		}
		
		if(null != fields){
			for (String field : fields){
				dbQuery.addQueryField(field);
			}  
		}

		// Offset and limit are passed as given, with no range check in this class.
		dbQuery.setOffsetLimit(offset, limit);

		return dbQuery;
	}

	public PjaDbManager getDbManager() {
		return dbManager;
	}

	public String getTableName() {
		return tableName;
	}

	@Override
	public int replace(IDbReplaceQuery dbQuery) throws DbException {
		return this.executeCommand(dbQuery);
	}

	@Override
	public int replace(Map<String, Object> fieldValues) throws DbException {
		return this.executeCommand(this.getReplaceQuery(fieldValues));
	}
	
	/**
	 * Each entry becomes an insert field only; unlike getAddOrUpdateQuery, no update part is
	 * built.
	 */
	private DbReplaceQuery getReplaceQuery(Map<String, Object> fieldValues){
		
		DbReplaceQuery dbQuery = new DbReplaceQuery();
		
		for(Map.Entry<String, Object> entry : fieldValues.entrySet()){
			String field = entry.getKey();
			Object value = entry.getValue();
			
			dbQuery.addInsertField(field, value);
		}
		
		return dbQuery;
	}
	
}
