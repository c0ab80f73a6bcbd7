/*
 * Holds one mapping: a fixed table prefix plus table and database postfixes, which only
 * same-package strategies set. The table name is prefix plus table postfix, so prefix "user_" with
 * postfix "3" gives "user_3".
 */
package com.selvivel.common.db.mapper;

/**
 * 表关键字与表后缀的映射结果
 * 
 *
 */
public class KeyTableMapperResult {
  private final String tablePrefix;
  /**
   * Empty defaults let getTableName and equals work when a strategy sets only one postfix, as the
   * hash mapper does.
   */
  private String tablePostfix = "";
  private String dbPostfix = "";

  public KeyTableMapperResult(String tablePrefix) {
	  // Rejecting null keeps equals, hashCode and getTableName from failing on the prefix.
	  if( tablePrefix == null )
		  throw new NullPointerException("tablePrefix is null!");
	  
    this.tablePrefix = tablePrefix;
  }

  public String getTableName() {
    return tablePrefix + tablePostfix;
  }

  public String getDbPostfix() {
    return dbPostfix;
  }

  void setDbPostfix(String dbPostfix) {
    this.dbPostfix = dbPostfix;
  }

  public String getTablePostfix() {
    return tablePostfix;
  }

  void setTablePostfix(String tablePostfix) {
    this.tablePostfix = tablePostfix;
  }

  public String getTablePrefix() {
    return tablePrefix;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof KeyTableMapperResult) {
      KeyTableMapperResult mapperResult = (KeyTableMapperResult) object;
      return tablePrefix.equals(mapperResult.tablePrefix) && tablePostfix.equals(mapperResult.tablePostfix)
          && dbPostfix.equals(mapperResult.dbPostfix);
    }

    return false;
  }

  @Override
  public int hashCode() {
	  int result = 17;
		// Each step starts again from result rather than the running value, so the returned hash
		// is 31 * 17 + dbPostfix.hashCode(). Equal objects still hash alike because dbPostfix is
		// part of equals.
		int hashCode = 31 * result + tablePrefix.hashCode();
		hashCode = 31 * result + tablePostfix.hashCode();
		hashCode = 31 * result + dbPostfix.hashCode();
		return hashCode;
  }
  
  @Override
  public String toString() {
    return String.format("tablePrefix=%s, dbPostfix=%s, tablePostfix=%s", tablePrefix, dbPostfix, tablePostfix);
  }
}
