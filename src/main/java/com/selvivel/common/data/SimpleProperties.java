/*
 * Extends MapData with typed getters that either take a default or throw when the value is
 * missing. The default-taking getters call MapData's single-argument getter and substitute the
 * default when it returns null. The WithException getters pass that same result through
 * checkNullWithException, which throws a RuntimeException naming the key. getInt and getString
 * with defaults delegate straight to the parent.
 */
package com.selvivel.common.data;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SimpleProperties extends MapData
{
    private static final long serialVersionUID = -421203746995139602L;

    public SimpleProperties()
    {
    }

    public SimpleProperties(MapData mapData)
    {
        super(mapData);
    }

    public SimpleProperties(Map<String, ?> fieldValue)
    {
        super(fieldValue);
    }

    public SimpleProperties(SimpleProperties simpleProperties)
    {
        // The copy constructor goes through the Map constructor, using the source's
        // getKeyValues().
        this(simpleProperties.getKeyValues());
    }

    @Override
    public int getInt(String key, int defaultValue)
    {
        return super.getInt(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue)
    {
        Float value = getFloat(key);
        // A null from getFloat(key) gives the default, so getFloat("rate", 1.5f) returns 1.5 when
        // "rate" is absent.
        return value == null ? defaultValue : value.floatValue();
    }

    public double getDouble(String key, double defaultValue)
    {
        Double value = getDouble(key);
        return value == null ? defaultValue : value.doubleValue();
    }

    public long getLong(String key, long defaultValue)
    {
        Long value = getLong(key);
        return value == null ? defaultValue : value.longValue();
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        Boolean value = getBoolean(key);
        return value == null ? defaultValue : value.booleanValue();
    }

    @Override
    public String getString(String key, String defaultValue)
    {
        return super.getString(key, defaultValue);
    }

    public Date getDate(String key, Date defaultValue)
    {
        Date value = getDate(key);
        return value == null ? defaultValue : value;
    }

    public <T> T[] getArr(String key, T[] defaultValue)
    {
        // Unlike the other default getters, this checks containsKey, so the default applies only
        // to an absent key. A present key returns whatever getArr(key) gives, through an unchecked
        // cast to T[].
        return containsKey(key) ? (T[]) getArr(key) : defaultValue;
    }

    public <T> Collection<T> getCollection(String key, Collection<T> defaultValue)
    {
        Collection<T> value = getCollection(key);
        return value == null ? defaultValue : value;
    }

    public <T> List<T> getList(String key, List<T> defaultValue)
    {
        List<T> value = getList(key);
        return value == null ? defaultValue : value;
    }

    public int getIntegerWithException(String key)
    {
        // The null check runs before unboxing, so a missing key raises the descriptive
        // RuntimeException rather than a NullPointerException.
        return checkNullWithException(key, getInteger(key)).intValue();
    }

    public float getFloatWithException(String key)
    {
        return checkNullWithException(key, getFloat(key)).floatValue();
    }

    public double getDoubleWithException(String key)
    {
        return checkNullWithException(key, getDouble(key)).doubleValue();
    }

    public long getLongWithException(String key)
    {
        return checkNullWithException(key, getLong(key)).longValue();
    }

    public boolean getBooleanWithException(String key)
    {
        return checkNullWithException(key, getBoolean(key)).booleanValue();
    }

    public String getStringWithException(String key)
    {
        // String and Date need no unboxing, so the checked value is returned as is.
        return checkNullWithException(key, getString(key));
    }

    public Date getDateWithException(String key)
    {
        return checkNullWithException(key, getDate(key));
    }

    private <T> T checkNullWithException(String key, T value)
    {
        if (value == null)
        {
            // The message embeds the key; for key "age" it reads 找不到key=age的value!
            throw new RuntimeException("找不到key=" + key + "的value!");
        }
        return value;
    }

}
