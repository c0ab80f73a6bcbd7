/*
 * Serves every key from one table through an executor created once at construction.
 */
package com.selvivel.pairquery.db;

import com.selvivel.common.db.PjaDbManager;
import com.selvivel.query.db.DbQueryExecutor;
import com.selvivel.query.db.SingleTableDbQueryExecutor;

import java.util.Collection;

public class DbPairQueryer extends BaseDbPairQueryer {
    /**
     * Shared by all operations and all keys for the life of this object.
     */
    private DbQueryExecutor dbExecutor;

    public DbPairQueryer(PjaDbManager dbManager, String tableName, String primaryKeyColumn) {
        super(primaryKeyColumn);
        dbExecutor = new SingleTableDbQueryExecutor(dbManager, tableName);
    }

    @Override
    protected DbQueryExecutor map(String mapKey) {
        return dbExecutor;
    }

    @Override
    protected DbQueryExecutor map(Collection<String> mapKeys) {
        return dbExecutor;
    }
}
