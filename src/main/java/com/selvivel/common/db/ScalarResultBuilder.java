/*
 * Shared, stateless ResultObjectBuilder instances, each turning the current row of a ResultSet
 * into one value: the first column as String or Long, or every column in a map keyed by column
 * label.
 */
package com.selvivel.common.db;

import com.selvivel.common.data.MapData;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 常用的结果构建器
 */
public class ScalarResultBuilder
{
    public static final ResultObjectBuilder<String> stringResultBuilder = new ResultObjectBuilder<String>() {
        @Override
        public String build(ResultSet rs) throws SQLException {
            return rs.getString(1);
        }
    };

    public static final ResultObjectBuilder<Long> longResultBuilder = new ResultObjectBuilder<Long>() {
        @Override
        public Long build(ResultSet rs) throws SQLException {
            // getLong returns 0 for SQL NULL, so wasNull tells a real 0 from a missing value, and
            // the latter becomes null.
            long value = rs.getLong(1);
            return rs.wasNull() ? null : value;
        }
    };

    /**
     * 列标签到值
     */
    public static final ResultObjectBuilder<MapData> mapDataBuilder = new ResultObjectBuilder<MapData>() {
        @Override
        public MapData build(ResultSet rs) throws SQLException {
            // objectMapBuilder is declared below this field, but it is read only when build runs,
            // after class initialization has set both fields.
            return new MapData(objectMapBuilder.build(rs));
        }
    };

    public static final ResultObjectBuilder<Map<String, Object>> objectMapBuilder = new ResultObjectBuilder<Map<String, Object>>() {
        @Override
        public Map<String, Object> build(ResultSet rs) throws SQLException {
            ResultSetMetaData meta = rs.getMetaData();
            Map<String, Object> map = new HashMap<String, Object>();
            for (int i = 1; i <= meta.getColumnCount(); i++)
                map.put(meta.getColumnLabel(i), rs.getObject(i));
            return map;
        }
    };

    public static final ResultObjectBuilder<Map<String, String>> stringMapBuilder = new ResultObjectBuilder<Map<String, String>>() {
        @Override
        public Map<String, String> build(ResultSet rs) throws SQLException {
            ResultSetMetaData meta = rs.getMetaData();
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 1; i <= meta.getColumnCount(); i++)
                map.put(meta.getColumnLabel(i), rs.getString(i));
            return map;
        }
    };
}
