/*
 * Builds a PartDbPairQueryer from the partDbPrefix, tableNamePrefix and primaryKeyColumn
 * properties; only prefixes are read here, and the queryer picks the database and table per key
 * later.
 */
package com.selvivel.pairquery.db;

import com.selvivel.common.data.SimpleProperties;
import com.selvivel.pairquery.core.PairQueryer;
import com.selvivel.pairquery.core.TableEngineLoader;

public class PartDbEngineLoader implements TableEngineLoader {
    @Override
    public PairQueryer loadTableStrategy(SimpleProperties properties) {
        String partDbPrefix = properties.getStringWithException("partDbPrefix");
        String tableNamePrefix = properties.getStringWithException("tableNamePrefix");
        String primaryKeyColumn = properties.getStringWithException("primaryKeyColumn");
        return new PartDbPairQueryer(partDbPrefix, tableNamePrefix, primaryKeyColumn);
    }
}
