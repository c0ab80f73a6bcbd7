/*
 * Typed getters convert each stored value by its runtime type: Number values go through Number's
 * conversion methods, and any other non-null value is parsed from its trimmed toString(). A
 * missing key or null value gives null from the boxed getters, which getInt and getlong turn into
 * a default. The array, collection and list getters are plain casts, so a value of another type
 * throws ClassCastException.
 */
package com.selvivel.common.data;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 以字段名为键的数据记录，提供按类型读取的方法；值多来自JDBC（Number、String、Boolean、Timestamp）
 */
public class MapData extends HashMap<String, Object> implements Serializable
{
    private static final long serialVersionUID = 6319563286327352457L;

    public MapData()
    {
    }

    public MapData(MapData mapData)
    {
        super(mapData);
    }

    public MapData(Map<String, ?> fieldValue)
    {
        super(fieldValue);
    }

    public int getInt(String key)
    {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue)
    {
        Integer value = getInteger(key);
        return value == null ? defaultValue : value.intValue();
    }

    public Integer getInteger(String key)
    {
        Object value = get(key);
        if (value == null)
            return null;
        // A Double 3.9 gives 3 because intValue truncates, while the string " 42 " is trimmed and
        // parsed to 42; non-numeric text throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    public Long getLong(String key)
    {
        Object value = get(key);
        if (value == null)
            return null;
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    /**
     * Returns 0 when getLong gives null; non-numeric text still throws.
     */
    public long getlong(String key)
    {
        Long value = getLong(key);
        return value == null ? 0L : value.longValue();
    }

    public Float getFloat(String key)
    {
        Object value = get(key);
        if (value == null)
            return null;
        return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
    }

    public Double getDouble(String key)
    {
        Object value = get(key);
        if (value == null)
            return null;
        return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
    }

    public Boolean getBoolean(String key)
    {
        Object value = get(key);
        if (value == null)
            return null;
        if (value instanceof Boolean)
            return (Boolean) value;
        // Numbers count as true when their int value is non-zero, so 0.5 is false after truncation
        // to 0.
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        String str = value.toString().trim();
        // Text is true only for "1" or "true" in any letter case; anything else, "yes" included,
        // is false.
        return "1".equals(str) || Boolean.valueOf(str);
    }

    /**
     * Numbers are read as epoch milliseconds and LocalDateTime becomes a Timestamp; null stays
     * null, and any other type, a String included, throws ClassCastException.
     */
    public Date getDate(String key)
    {
        Object value = get(key);
        if (value instanceof Number)
            return new Date(((Number) value).longValue());
        if (value instanceof LocalDateTime)
            return Timestamp.valueOf((LocalDateTime) value);
        return (Date) value;
    }

    public String getString(String key)
    {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public String getString(String key, String defaultValue)
    {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    public Object[] getArr(String key)
    {
        return (Object[]) get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> Collection<T> getCollection(String key)
    {
        return (Collection<T>) get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key)
    {
        return (List<T>) get(key);
    }

    public Map<String, Object> getKeyValues()
    {
        // A shallow copy as a plain HashMap: adding or removing keys in it leaves this record
        // unchanged, but the value objects are shared.
        return new HashMap<String, Object>(this);
    }

    /**
     * 值为容器或其他对象时只写出类名：节点数据中保存着父子节点，展开会无限递归
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : entrySet())
        {
            Object value = e.getValue();
            // The length check puts the separator before every entry but the first, since only "{"
            // is present at the start.
            if (sb.length() > 1)
                sb.append(", ");
            sb.append(e.getKey()).append('=');
            // Only null, text, numbers, booleans and dates print in full; a List value, for
            // example, prints as its class name such as ArrayList.
            if (value == null || value instanceof CharSequence || value instanceof Number
                    || value instanceof Boolean || value instanceof Date)
                sb.append(value);
            else
                sb.append(value.getClass().getSimpleName());
        }
        return sb.append('}').toString();
    }
}
