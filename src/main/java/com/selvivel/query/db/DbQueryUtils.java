/*
 * Adds bitwise update assignments that set or clear one flag bit in an integer column, using the
 * operator form of IDbUpdateQuery.addUpdateField.
 */
package com.selvivel.query.db;

import com.selvivel.common.utils.BitUtils;

public class DbQueryUtils {

  public static IDbUpdateQuery addUpdateBitIndexToOne(IDbUpdateQuery updateQuery, String fieldName,
      BitUtils.BitFlag bitFlag) {
    updateQuery.addUpdateField(fieldName, DbUpdateQuery.MATHEMATICAL_OPERATOR.OR, 1 << bitFlag.getBitIndex());
    return updateQuery;
  }

  public static IDbUpdateQuery addUpdateBitIndexToZero(IDbUpdateQuery updateQuery, String fieldName,
      BitUtils.BitFlag bitFlag) {
    // A bit index of 2 gives 1<<2 = 4, so the mask is 0x7FFFFFFF without 4, and field & mask
    // clears only that bit.
    updateQuery.addUpdateField(fieldName, DbUpdateQuery.MATHEMATICAL_OPERATOR.AND,
        0x7FFFFFFF ^ (1 << bitFlag.getBitIndex()));
    return updateQuery;
  }

}
