/*
 * Callback that converts the ResultSet's current row into one object of type T.
 */
package com.selvivel.common.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultObjectBuilder<T> {
	T build(ResultSet rs)throws SQLException;
}
