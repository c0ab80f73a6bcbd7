package com.selvivel.common;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Joins arrays and collections into delimited strings, turning each item into text with a
 * pluggable handler, and formats dates with a per-thread formatter. A null or empty input gives
 * "". The collection joins skip null elements, while the array join keeps them, so under the
 * default handler a null array element appears as "null".
 */
public class Utility {

    /**
     * Turns one item into its text form for the join methods.
     */
    public static interface IArrayItemHandler<T> {
        public abstract String handleArrayItem(T item);
    }

    /**
     * Shared default using String.valueOf, so a null item that reaches it becomes "null".
     */
    private static final IArrayItemHandler<Object> defaultArrayItemHandler = new IArrayItemHandler<Object>(){

        @Override
        public String handleArrayItem(Object item) {
            return String.valueOf(item);
        }

    };

    public static <T> String arrayToStringWithSplitor(T[] array, String splitor) {
        return arrayToStringWithSplitor(array, splitor, defaultArrayItemHandler);
    }

    /**
     * 根据分隔符链接集合元素
     * @param collection 集合
     * @param splitor    分隔符
     */
    public static <T> String collectionToStringWithSplitor(Collection<T> collection, String splitor) {
        if (collection == null) return "";
        StringBuilder sb = null;
        for (T t : collection) {
            // A null element adds neither text nor separator, so [a, null, b] joined with ","
            // gives "a,b".
            if (t != null) {
                if (sb == null) {
                    sb = new StringBuilder();
                } else {
                    sb.append(splitor);
                }
                sb.append(defaultArrayItemHandler.handleArrayItem(t));
            }
        }
        //如果sb为空说明集合为空或者元素都为null
        return sb == null ? "" : sb.toString();
    }

    public static <T> String collectionToStringWithSplitor(Collection<T> collection, String splitor, IArrayItemHandler<T> arrayItemHandler) {
        if (collection == null) return "";
        StringBuilder sb = null;
        for (T t : collection) {
            if (t != null) {
                if (sb == null) {
                    sb = new StringBuilder();
                } else {
                    sb.append(splitor);
                }
                sb.append(arrayItemHandler.handleArrayItem(t));
            }
        }
        //如果sb为空说明集合为空或者元素都为null
        return sb == null ? "" : sb.toString();
    }

    /**
     * Unlike the collection joins, nulls are passed to the handler: [a, null, b] joined with ","
     * under the default handler gives "a,null,b".
     */
    public static <T> String arrayToStringWithSplitor(T[] array, String splitor, IArrayItemHandler<Object> arrayItemHandler) {
        if(ArrayUtils.isEmpty(array)){
            return "";
        }

        // The first item is appended before the loop, so a separator only ever goes between two
        // items.
        String itemStr = arrayItemHandler.handleArrayItem(array[0]);
        StringBuilder stringBuilder = new StringBuilder(itemStr);
        for(int i = 1; i < array.length; i++){
            itemStr = arrayItemHandler.handleArrayItem(array[i]);
            stringBuilder.append(splitor).append(itemStr);
        }

        return stringBuilder.toString();
    }


    @Deprecated
    public static final ThreadLocal<SimpleDateFormat> DEFAULT_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    @Deprecated
    public static String getDateFormatString(Date t) {
        // A null date gives "" rather than an exception; other dates are formatted in the JVM
        // default time zone.
        if(t == null) return "";
        return  DEFAULT_DATE_FORMAT.get().format(t);
    }
}
