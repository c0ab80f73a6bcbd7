/*
 * Spreads keys over several databases and tables by asking TableMapperHelper for the executor that
 * serves a key or key collection, passing the prefixes given at construction. Which partition a
 * key lands in is decided entirely by TableMapperHelper.
 */
package com.selvivel.pairquery.db;

import com.selvivel.common.db.TableMapperHelper;
import com.selvivel.query.db.DbQueryExecutor;

import java.util.Collection;

public class PartDbPairQueryer extends BaseDbPairQueryer {
    private final String dbNamePrefix;
    private final String tableNamePrefix;

    public PartDbPairQueryer(String dbNamePrefix, String tableNamePrefix, String primaryKeyColumn) {
        super(primaryKeyColumn);
        this.dbNamePrefix = dbNamePrefix;
        this.tableNamePrefix = tableNamePrefix;
    }

    @Override
    protected DbQueryExecutor map(String mapKey) {
        // A fresh lookup is made on every call; this class keeps no executor of its own.
        return TableMapperHelper.getInstance().map(mapKey, dbNamePrefix, tableNamePrefix);
    }

    @Override
    protected DbQueryExecutor map(Collection<String> mapKeys) {
        return TableMapperHelper.getInstance().map(mapKeys, dbNamePrefix, tableNamePrefix);
    }
}
