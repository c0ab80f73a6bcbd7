/*
 * One row of an id mapping table: an id and the index of the part table it was placed on.
 * IDMAPINFO_BUILDER fills both from the Id and TableIndex columns for DynamicIdMapDao's batch
 * lookup.
 */
package com.selvivel.common.db.dynamic;

import com.selvivel.common.db.ResultObjectBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

class DynamicIdMapInfo {

    public DynamicIdMapInfo() {

    }

    public DynamicIdMapInfo(int id, int tableIndex) {
        this.id = id;
        this.tableIndex = tableIndex;
    }

    private int id;

    private int tableIndex;

    public static final ResultObjectBuilder<DynamicIdMapInfo> IDMAPINFO_BUILDER = new ResultObjectBuilder<DynamicIdMapInfo>() {
        @Override
        public DynamicIdMapInfo build(ResultSet rs) throws SQLException {
            DynamicIdMapInfo idMapInfo = new DynamicIdMapInfo();
            // getInt gives 0 for a SQL NULL column.
            idMapInfo.setId(rs.getInt("Id"));
            idMapInfo.setTableIndex(rs.getInt("TableIndex"));
            return idMapInfo;
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTableIndex() {
        return tableIndex;
    }

    public void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
    }
}
