/*
 * Stores and looks up which part-table index each id maps to, in the named table of the database
 * chosen at construction, and caches every mapping it reads or inserts in a concurrent map. This
 * class never removes or refreshes a cached entry, so a cached index is returned even if the row
 * changes later.
 */
package com.selvivel.common.db.dynamic;

import com.selvivel.common.Utility;
import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主要是处理IDMap的落地，以及缓存业务。
 */
class DynamicIdMapDao {
    private String idMapDbName;

    private String idMapTableName;

    private PjaDbManager pjaDbManager;

    // ID映射的缓存
    private Map<Integer, Integer> idCache = new ConcurrentHashMap<>();

    public DynamicIdMapDao(String idMapDbName, String idMapTableName) {
        this.idMapDbName = idMapDbName;
        this.idMapTableName = idMapTableName;
        pjaDbManager = PjaDbManager.getDb(this.idMapDbName);
    }

    /**
     * "$" is replaced with the mapping table name before each query.
     */
    private String SELECT_INDEX = " select TableIndex from $ where Id = ? ";

    public Integer selectTableIndex(int id) throws DbException {
        Integer index = idCache.get(id);
        if (index != null) {
            return index;
        }
        String sql = SELECT_INDEX.replace("$", this.idMapTableName);
        index = pjaDbManager.executeScalarInt(sql, new Object[]{id});
        // Only found indexes are cached, so an unmapped id is looked up in the database again on
        // the next call.
        if (index != null)
            idCache.put(id, index);
        return index;

    }

    private String INSERT = " insert ignore into $(Id,TableIndex) values(?,?)";

    public boolean insertTopicIdMap(int id, int tableIndex) throws DbException {
        String sql = INSERT.replace("$", this.idMapTableName);
        // insert ignore affects no row when the id already exists, so the cache changes only when
        // this call's row was stored.
        if (pjaDbManager.executeCommand(sql, new Object[]{id, tableIndex}) > 0) {
            idCache.put(id, tableIndex);
            return true;
        }
        return false;
    }

    private String SELECT_LIST = " select * from $ where Id in (#) ";

    public Map<Integer, Integer> selectTableIndexMap(List<Integer> idList) throws DbException {
        List<Integer> uncachedIdList = new ArrayList<Integer>();
        Map<Integer, Integer> idTableIndexMap = new HashMap<Integer, Integer>();
        for (Integer id : idList) {
            Integer tableIndex = idCache.get(id);
            if (tableIndex != null) {
                idTableIndexMap.put(id, tableIndex);
            } else {
                uncachedIdList.add(id);
            }
        }
        // Skipping the query when every id was cached also avoids an empty IN list; the ids are
        // ints and go into the SQL as literals joined with commas.
        if (uncachedIdList.size() > 0) {
            String sql = SELECT_LIST.replace("$", this.idMapTableName).replace("#",
                    Utility.collectionToStringWithSplitor(uncachedIdList, ","));
            List<DynamicIdMapInfo> idMapInfoList = pjaDbManager.executeQuery_ObjectList(sql, DynamicIdMapInfo.IDMAPINFO_BUILDER);
            for (DynamicIdMapInfo idMapInfo : idMapInfoList) {
                idTableIndexMap.put(idMapInfo.getId(), idMapInfo.getTableIndex());
                idCache.put(idMapInfo.getId(), idMapInfo.getTableIndex());
            }
        }
        return idTableIndexMap;

    }
}
