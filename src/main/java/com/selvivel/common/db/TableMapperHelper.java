/*
 * Maps business keys onto partitioned databases and tables and runs SQL against the results. Each
 * key becomes a string and is resolved by the strategy that KeyTableMapperFacade picks for the
 * table prefix. The db postfix is appended to a caller-given db prefix to fetch a PjaDbManager.
 * The table postfix or name goes into the SQL template or a query executor. Multi-key calls
 * deduplicate or group by mapping result, so each distinct database-and-table pair is handled
 * once.
 */
package com.selvivel.common.db;

import com.selvivel.common.db.mapper.KeyTableMapperFacade;
import com.selvivel.common.db.mapper.KeyTableMapperResult;
import com.selvivel.common.db.mapper.SimpleTablePartition;
import com.selvivel.query.db.DbQueryExecutor;
import com.selvivel.query.db.MutiTableDbQueryExecutor;
import com.selvivel.query.db.SingleTableDbQueryExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableMapperHelper {

	private static TableMapperHelper instance;

	/**
	 * Lazily creates the shared instance on first call; the class keeps no per-instance state.
	 */
	public static TableMapperHelper getInstance() {
		if (instance == null) {
			instance = new TableMapperHelper();
		}
		return instance;
	}

	@Deprecated
	public int getTableCount(String partDbPrefix, String tablePrefix) {
		return SimpleTablePartition.getInstance().getTableCount(partDbPrefix, tablePrefix);
	}

	@Deprecated
	public int getTableCountPerPartDb(String tablePrefix) {
		return SimpleTablePartition.getInstance().getTableCountPerPartDb(tablePrefix);
	}

	@Deprecated
	public int getTablePartUnit(String tablePrefix) {
		return SimpleTablePartition.getInstance().getTablePartUnit(tablePrefix);
	}
	
	@Deprecated
	public int getDbPartUnit(String tablePrefix){
		return SimpleTablePartition.getInstance().getDbPartUnit(tablePrefix);
	}
	
	public List<KeyTableMapperResult> getAllPartTable(String partDbPrefix, String tablePrefix) throws Exception{
		return KeyTableMapperFacade.getInstance().getTableMapperStrategy(tablePrefix).getAllPartTable(partDbPrefix, tablePrefix);
	}
	
	public DbQueryExecutor map(Object key ,String dbPrefix,String tablePrefix){
		return getDbSQLExecutor(dbPrefix, mapKey(key, tablePrefix));
	}
	
	/**
	 * An empty collection yields a MutiTableDbQueryExecutor with no table executors. Keys that
	 * land in the same table produce a single executor.
	 */
	public DbQueryExecutor map(Collection<?> mapKeys ,String dbPrefix,String tablePrefix){
		Set<KeyTableMapperResult> mapperResults = mapKeysWithDuplicateFilter(tablePrefix, mapKeys);
		Collection<SingleTableDbQueryExecutor> dbSQLExecutors = new ArrayList<SingleTableDbQueryExecutor>();
		for(KeyTableMapperResult mapperResult : mapperResults){
			dbSQLExecutors.add(getDbSQLExecutor(dbPrefix, mapperResult));
		}
		return new MutiTableDbQueryExecutor(dbSQLExecutors);
	}
	
	/**
	 * 对key数组进行映射并且去掉重复的映射结果
	 * @param tablePrefix
	 * @param keys
	 * @return
	 */
	public Set<KeyTableMapperResult> mapKeysWithDuplicateFilter(String tablePrefix,Collection<?> keys){
		Map<?,KeyTableMapperResult> key2ResultMap = mapKeys(keys, tablePrefix);
		return duplicateFilter(key2ResultMap.values());
	}
	
	/**
	 * 去掉映射结果中的重复项，结果不允许存在相同库相同表
	 * @param mapperResults
	 * @return
	 */
	private Set<KeyTableMapperResult> duplicateFilter(Collection<KeyTableMapperResult> mapperResults){
		// HashSet decides duplicates through KeyTableMapperResult's equals and hashCode, and its
		// iteration order is unspecified, so callers see tables in no fixed order.
		return new HashSet<KeyTableMapperResult>(mapperResults);
	}
	
	/**
	 * 对每个key进行映射，并返回映射映射结果
	 * @param keys
	 * @param tablePrefix
	 * @return
	 */
	public <T> Map<T,KeyTableMapperResult> mapKeys(Collection<T> keys,String tablePrefix){
		Map<T,KeyTableMapperResult> key2ResultMap = new HashMap<T,KeyTableMapperResult>();
		// Equal keys collapse into one map entry; a null key fails inside mapKey.
		for(T key : keys){
			KeyTableMapperResult mapperResult = mapKey(key, tablePrefix);
			key2ResultMap.put(key, mapperResult);
		}
		return key2ResultMap;
	}
	
	/**
	 * 对key进行映射，返回db号和表后缀
	 * @param key
	 * @param tablePrefix
	 * @return
	 */
	public KeyTableMapperResult mapKey(Object key,String tablePrefix){
		try {
			// getKey runs inside the try, so a null key surfaces as a RuntimeException whose cause
			// is the IllegalArgumentException; strategy failures are wrapped the same way.
			return KeyTableMapperFacade.getInstance().getTableMapperStrategy(tablePrefix).mapKey(getKey(key), tablePrefix);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(),e);
		}
	}
	
	/**
	 * 对key进行映射，返回db连接和执行的sql
	 * @param key
	 * @param dbPrefix
	 * @param tablePrefix
	 * @param sql
	 * @return
	 */
	public PjaTableMapOutput map(Object key,String dbPrefix,String tablePrefix,String sql){
		KeyTableMapperResult result = mapKey(getKey(key), tablePrefix);
		return getTableMapOutput(dbPrefix,result, sql);
	}

	/**
	 * 根据db后缀和表后缀还有sql模板获取db连接和执行的sql
	 * @param dbPrefix
	 * @param result
	 * @param sql
	 * @return
	 */
	public PjaTableMapOutput getTableMapOutput(String dbPrefix,KeyTableMapperResult result,String sql) {
		// Example: the template "select * from t_%s where id=?" with postfix "7" becomes "select *
		// from t_7 where id=?", run on the db named dbPrefix plus the db postfix.
		return new PjaTableMapOutput(formatSql(sql,
				result.getTablePostfix()), PjaDbManager.getDb(dbPrefix+ result.getDbPostfix()));
	}
	
	public DbQueryExecutor getDbQueryExecutor(String dbPrefix, KeyTableMapperResult mapperResult){
		return getDbSQLExecutor(dbPrefix, mapperResult);
	}
	
	private SingleTableDbQueryExecutor getDbSQLExecutor(String dbPrefix, KeyTableMapperResult mapperResult){
		PjaDbManager dbManager = PjaDbManager.getDb(dbPrefix+ mapperResult.getDbPostfix());
		String tableName = mapperResult.getTableName();
		return new SingleTableDbQueryExecutor(dbManager, tableName);
	}

	
	/**
	 * 根据分表编号映射db连接和生成的sql语句(将sql模板中的占位符替换成分表编号)
	 * @param dbPrefix
	 * @param tablePrefix
	 * @param tableIndex
	 * @param sql
	 * @return
	 */
	@Deprecated
	public PjaTableMapOutput mapWithTableIndex(String dbPrefix,String tablePrefix,int tableIndex,String sql){
		// Example, if the prefix's units are 1000000 per table and 10000000 per db: tableIndex 25
		// gives 25 * 1000000 / 10000000 = 2, so the db is dbPrefix + "2". The index itself is
		// formatted into the SQL.
		int dbIndex = mapPartDbIndex(tablePrefix, tableIndex);
		return new PjaTableMapOutput(String.format(sql, tableIndex),PjaDbManager.getDb(dbPrefix+dbIndex));
	}
	
	@Deprecated
	private int mapPartDbIndex(String tablePrefix,int tableIndex){
		// Integer division truncates, so all indexes within one db-sized range land on the same
		// db. tableIndex times the table unit must stay within int range.
		return tableIndex * getTablePartUnit(tablePrefix) / getDbPartUnit(tablePrefix);
	}
	
	/**
	 * 格式化sql模板，将%s替换成表后缀
	 * @param sql
	 * @param tablePostfix
	 * @return
	 */
	private String formatSql(String sql,String tablePostfix){
		// A literal percent sign in the template must be written as %%. String.format ignores an
		// unused argument, so a template without a placeholder is not rejected.
		return String.format(sql, tablePostfix);
	}
	
	
	/**
	 * 查询每个key对应的分区表中的数据,并先对每个key进行映射，去掉重复的映射结果后再进行查询
	 * @param dbPrefix
	 * @param tablePrefix
	 * @param sql
	 * @param params
	 * @param mapKeys
	 * @param builder
	 * @return
	 * @throws DbException
	 */
	public <T> List<T> executeSelectWithinPartTable(String dbPrefix , String tablePrefix, String sql,
			Object[] params, Collection<?> mapKeys,ResultObjectBuilder<T> builder) throws DbException {
		Set<KeyTableMapperResult> mapperResults = mapKeysWithDuplicateFilter(tablePrefix, mapKeys);
		List<T> datas = new ArrayList<T>();
		// The same SQL and params run against each distinct table in turn, and rows are appended
		// in set iteration order. A DbException from any table ends the call with no partial list
		// returned.
		for(KeyTableMapperResult mapperResult : mapperResults){
			PjaTableMapOutput tmo = getTableMapOutput(dbPrefix, mapperResult, sql);
			List<T> values = tmo.executeQuery_ObjectList(params, builder);
			datas.addAll(values);
		}
		return datas;
	}
	
	/**
	 * 先对每个key进行映射，将属于同一映射的执行和参数收集到一起后批量执行
	 * @param dbPrefix
	 * @param tablePrefix
	 * @param sql
	 * @param mapKey2ParamMap
	 * @throws DbException
	 */
	public void executeBatchCommandWithinPartTable(String dbPrefix, String tablePrefix,
			String sql, Map<?,Object[]> mapKey2ParamMap)
			throws DbException {
		Map<KeyTableMapperResult,Collection<Object[]>> mapperResult2ParamsMap = new HashMap<KeyTableMapperResult,Collection<Object[]>>();
		// Grouping by mapping result gives each distinct db-and-table pair one batch holding every
		// param array mapped to it. For example, two keys sharing a table give one batch of two.
		for(Map.Entry<?, Object[]> entry : mapKey2ParamMap.entrySet()){
			Object mapKey = entry.getKey();
			KeyTableMapperResult mapperResult = mapKey(getKey(mapKey), tablePrefix);
			Collection<Object[]> params = mapperResult2ParamsMap.get(mapperResult);
			if(params == null){
				params = new ArrayList<Object[]>();
				mapperResult2ParamsMap.put(mapperResult, params);
			}
			params.add(entry.getValue());
		}
		// Batches run one table after another; if one throws, batches already run are not undone
		// here.
		for(Map.Entry<KeyTableMapperResult,Collection<Object[]>> entry : mapperResult2ParamsMap.entrySet()){
			KeyTableMapperResult mapperResult = entry.getKey();
			Collection<Object[]> paramsList = entry.getValue();
			PjaTableMapOutput tmo = getTableMapOutput(dbPrefix, mapperResult, sql);
			tmo.executeBatchCommand(paramsList);
		}
	}
	
	/**
	 * Non-string keys map through toString, so Integer 42 and "42" resolve to the same table.
	 */
	private String getKey(Object key){
		if(key == null){
			throw new IllegalArgumentException("param key is null!");
		}
		String keyStr;
		if(key instanceof String){
			keyStr = (String)key;
		}else{
			keyStr = key.toString();
		}
		return keyStr;
	}
}
