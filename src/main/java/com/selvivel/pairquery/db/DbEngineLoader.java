/*
 * Builds a DbPairQueryer from configuration, taking the database named by dbName and the table
 * named by tableName, with rows identified by primaryKeyColumn.
 */
package com.selvivel.pairquery.db;

import com.selvivel.common.data.SimpleProperties;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.pairquery.core.PairQueryer;
import com.selvivel.pairquery.core.TableEngineLoader;

public class DbEngineLoader implements TableEngineLoader {
    @Override
    public PairQueryer loadTableStrategy(SimpleProperties properties) {
        PjaDbManager dbManager = PjaDbManager.getDb(properties.getStringWithException("dbName"));
        String tableName = properties.getStringWithException("tableName");
        String primaryKeyColumn = properties.getStringWithException("primaryKeyColumn");
        return new DbPairQueryer(dbManager, tableName, primaryKeyColumn);
    }
}
