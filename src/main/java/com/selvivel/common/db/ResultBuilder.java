/*
 * Turns the current row into MapData through the shared ScalarResultBuilder builder and passes it
 * to the subclass's parse. When no MapData comes back it returns null without parsing.
 */
package com.selvivel.common.db;

import com.selvivel.common.data.MapData;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ResultBuilder<T> implements ResultObjectBuilder<T> {

	@Override
	public final T build(ResultSet rs) throws SQLException {
		MapData mapData = ScalarResultBuilder.mapDataBuilder.build(rs);
		return mapData == null ? null : parse(mapData);
	}
	
	public abstract T parse(MapData mapData);
}
