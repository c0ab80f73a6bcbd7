/*
 * Holds one row of the DynamicIDMapBase table, which ties a table prefix to a part-database
 * prefix, an id name, the database and table of its id mapping, and a count string. The counts are
 * stored as one string of numbers joined by ";", one per part table in order. getIdCountsList
 * parses that string into DynamicIdCount objects and setIdCountsList rebuilds it, so the list form
 * and the string form share the one field.
 */
package com.selvivel.common.db.dynamic;

import com.selvivel.common.db.ResultObjectBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class DynamicIdMapBase {
    public static final String separator = ";";

    private String tablePrefix;

    private String partDbPrefix;

    private String idName;

    private String idCounts;

    private String idMapDbName;

    private String idMapTableName;

    public List<DynamicIdCount> getIdCountsList() {
        if (idCounts == null) {
            return null;
        }
        // Pieces that are not all digits, such as an empty piece or "-1", are dropped, so "12;x;7"
        // gives two counts, 12 and 7, and the list can be shorter than the piece count; a digit
        // run beyond int range makes parseInt throw NumberFormatException.
        String[] idCountsStrings = idCounts.split(DynamicIdMapBase.separator);
        List<DynamicIdCount> idCountsList = new ArrayList<>();
        for (int i = 0; i < idCountsStrings.length; i++) {
            String idCount = idCountsStrings[i];
            if (StringUtils.isNumeric(idCount)) {
                idCountsList.add(new DynamicIdCount(Integer.parseInt(idCount)));
            }
        }
        return idCountsList;
    }

    public void setIdCountsList(List<DynamicIdCount> idCountList) {
        if (idCountList == null || idCountList.isEmpty()) {
            return;
        }
        // Joins each getTotalCount value with the separator and no trailing one, so totals 3 and 5
        // become "3;5"; a null or empty list returns earlier and leaves the old string in place.
        String idTotalCountString = "";
        for (int i = 0; i < idCountList.size(); i++) {
            if (i == idCountList.size() - 1) {
                idTotalCountString = idTotalCountString + idCountList.get(i).getTotalCount();
            } else {
                idTotalCountString = idTotalCountString + idCountList.get(i).getTotalCount() + DynamicIdMapBase.separator;
            }
        }
        idCounts = idTotalCountString;
    }

    public void setIdCounts(String idCounts) {
        this.idCounts = idCounts;
    }

    public static final ResultObjectBuilder<DynamicIdMapBase> IdMapInfo_Builder = new ResultObjectBuilder<DynamicIdMapBase>() {
        @Override
        public DynamicIdMapBase build(ResultSet rs) throws SQLException {
            DynamicIdMapBase idMapInfo = new DynamicIdMapBase();
            idMapInfo.setTablePrefix(rs.getString("TablePrefix"));
            idMapInfo.setPartDbPrefix(rs.getString("PartDbPrefix"));
            idMapInfo.setIdName(rs.getString("IdName"));
            // getString gives null for a SQL NULL column, and a null count string is what
            // DynamicIdMapBaseDao treats as a first deployment.
            idMapInfo.setIdCounts(rs.getString("IdCounts"));
            idMapInfo.setIdMapDbName(rs.getString("IdMapDbName"));
            idMapInfo.setIdMapTableName(rs.getString("IdMapTableName"));
            return idMapInfo;
        }
    };

    public String getPartDbPrefix() {
        return partDbPrefix;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getIdCounts() {
        return idCounts;
    }

    public void setPartDbPrefix(String partDbPrefix) {
        this.partDbPrefix = partDbPrefix;
    }

    public String getIdMapTableName() {
        return idMapTableName;
    }

    public void setIdMapTableName(String idMapTableName) {
        this.idMapTableName = idMapTableName;
    }

    public String getTablePrefix() {
        return tablePrefix;
    }

    public void setTablePrefix(String tablePrefix) {
        this.tablePrefix = tablePrefix;
    }

    public String getIdMapDbName() {
        return idMapDbName;
    }

    public void setIdMapDbName(String idMapDbName) {
        this.idMapDbName = idMapDbName;
    }
}
