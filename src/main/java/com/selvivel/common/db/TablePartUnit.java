/*
 * Holds one table's name and its partition unit, filled by BUILDER from the "Table" and
 * "PartUnitW" columns.
 */
package com.selvivel.common.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TablePartUnit {
	private String table;
	
	private int partUnitW;
	
	public static final ResultObjectBuilder<TablePartUnit> BUILDER = new ResultObjectBuilder<TablePartUnit>() {
		
		@Override
		public TablePartUnit build(ResultSet rs) throws SQLException {
			// Reads the current row only; the caller must advance the cursor before calling build.
			TablePartUnit tablePartUnit = new TablePartUnit();
			tablePartUnit.setTable(rs.getString("Table"));
			tablePartUnit.setPartUnitW(rs.getInt("PartUnitW"));
			return tablePartUnit;
		}
	};

	public int getPartUnitW() {
		return partUnitW;
	}

	public void setPartUnitW(int partUnitW) {
		this.partUnitW = partUnitW;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}
}
