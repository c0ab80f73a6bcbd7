/*
 * Loads table definitions from the D_KVPairTableConfig table of the work database and turns each
 * row into a TableInfo. Only rows whose Enable column equals 1 are kept. The query runs eagerly
 * when loadTableIterator is called, and the returned iterator only converts the already-fetched
 * rows one at a time.
 */
package com.selvivel.pairquery.config;

import com.selvivel.common.data.SimpleProperties;
import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.ScalarResultBuilder;
import com.selvivel.pairquery.core.TableInfo;
import com.selvivel.pairquery.core.TableInfoLoador;
import com.selvivel.query.db.BasicFilter;
import com.selvivel.query.db.BooleanFilter;
import com.selvivel.query.db.SingleTableDbQueryExecutor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MySqlTableInfoLoador implements TableInfoLoador{

	private SingleTableDbQueryExecutor dbSQLExecutor = new SingleTableDbQueryExecutor(PjaDbManager.getWorkDb(), 
			"D_KVPairTableConfig");

	private final static int ENABLE_FLAG_TRUE = 1;
	
	@Override
	public Iterator<TableInfo> loadTableIterator() throws PairQueryConfigurationException{
		BooleanFilter filter = new BooleanFilter();		
		filter.add(new BasicFilter("Enable",
				BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, ENABLE_FLAG_TRUE), BooleanFilter.Occur.MUST);
		List<Map<String, String>> fieldValueList;
		try {
			// Offset 0 with Integer.MAX_VALUE as the limit fetches every matching row. A
			// DbException is rewrapped so callers see a single exception type.
			fieldValueList = dbSQLExecutor.selectList(filter,
					0, Integer.MAX_VALUE, ScalarResultBuilder.stringMapBuilder);
		} catch (DbException e) {
			throw new PairQueryConfigurationException(e.getMessage(), e);
		}
        final Iterator<Map<String, String>> fieldValuesIterator = fieldValueList.iterator();
        
        Iterator<TableInfo> tableInfoIterator = new Iterator<TableInfo>(){

			@Override
			public boolean hasNext() {
				return fieldValuesIterator.hasNext();
			}

			@Override
			public TableInfo next() {
				// The Table and Engine columns give the table name and its engine. The whole row,
				// including those two columns, becomes the table's properties.
				Map<String, String> fieldValue = fieldValuesIterator.next();
				String tableName = fieldValue.get("Table");
				String engine = fieldValue.get("Engine");
				return new TableInfo(tableName, engine, 
						new SimpleProperties(fieldValue));
			}

			@Override
			public void remove() {
				fieldValuesIterator.remove();
			}
        };
        return tableInfoIterator;
	}

}
