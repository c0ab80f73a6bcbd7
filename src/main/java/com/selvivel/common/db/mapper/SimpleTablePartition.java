/*
 * Lazily created singleton that loads per-table split units from AS_TablePartUnit and derives
 * table and database counts from them. PartUnitW is scaled by 10,000. A prefix without a row gets
 * a table unit of 1,000,000, and the database unit is always 10,000,000. The mappers call it for
 * table counts, tables per database and database indexes.
 */
package com.selvivel.common.db.mapper;

import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.TablePartUnit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleTablePartition {
  private static final Logger LOGGER = LoggerFactory.getLogger(SimpleTablePartition.class);
  private static final String SELECT_TABLE_PART_UNIT = "select `Table`,PartUnitW from AS_TablePartUnit;";
  private static final int DEFAULT_TABLE_PARTUNIT = 1000000;
  private static final int DEFAULT_DB_PARTUNIT = 10000000;

  private static SimpleTablePartition instance;

  /**
   * There is no synchronization, so concurrent first calls may each build an instance. On
   * DbException the error is logged, null is returned, and the next call retries.
   */
  public static SimpleTablePartition getInstance() {
    if (instance == null) {
      try {
        instance = new SimpleTablePartition();
      } catch (DbException e) {
        LOGGER.error(e.getMessage(), e);
      }
    }

    return instance;
  }

  private Map<String, Integer> tablePartUnitMap = new HashMap<String, Integer>();

  private SimpleTablePartition() throws DbException {
    List<TablePartUnit> tablePartUnits = PjaDbManager.getWorkDb().executeQuery_ObjectList(SELECT_TABLE_PART_UNIT, TablePartUnit.BUILDER);
    for (TablePartUnit tablePartUnit : tablePartUnits) {
      // PartUnitW 50 becomes a unit of 500,000.
      tablePartUnitMap.put(tablePartUnit.getTable(), tablePartUnit.getPartUnitW() * 10000);
    }
  }

  public int mapPartDbIndex(String tablePrefix, int tableIndex) {
    // Multiplying before dividing keeps precision: table 12 with a 500,000 unit gives 6,000,000 /
    // 10,000,000 = 0.
    return tableIndex * getTablePartUnit(tablePrefix) / getDbPartUnit(tablePrefix);
  }

  /**
   * 获取数据表的总数
   * 
   * @param partDbPrefix
   * @param tablePrefix
   * @return
   */
  public int getTableCount(String partDbPrefix, String tablePrefix) {
    // Two split databases with the default 10 tables each give 20 tables.
    return PjaDbManager.getPartDbCount(partDbPrefix) * getTableCountPerPartDb(tablePrefix);
  }

  public int getTableCountPerPartDb(String tablePrefix) {
    // Integer division: a table unit of 3,000,000 gives 3 tables per database, and any unit above
    // 10,000,000 gives 0.
    return getDbPartUnit(tablePrefix) / getTablePartUnit(tablePrefix);
  }

  /**
   * 获取拆表的最小单元
   * 
   * @param tablePrefix
   * @return
   */
  public int getTablePartUnit(String tablePrefix) {
    Integer partUnit = tablePartUnitMap.get(tablePrefix);
    // Prefixes missing from AS_TablePartUnit fall back to the default table unit.
    if (partUnit == null) {
      partUnit = DEFAULT_TABLE_PARTUNIT;
    }
    return partUnit;
  }

  /**
   * 获取拆库的最小单元
   * 
   * @param tablePrefix
   * @return
   */
  public int getDbPartUnit(String tablePrefix) {
    // FIXME:该功能暫時不開放，走默認邏輯
    return DEFAULT_DB_PARTUNIT;
  }
}
