/*
 * Formats a Date as a date-time string by delegating to Utility.getDateFormatString.
 */
package com.selvivel.common;

import java.util.Date;

public class DateUtils {

    /**
     * yyyy-MM-dd HH:mm:ss，线程安全
     */
    @SuppressWarnings("deprecation")
    public static String formatDateTime(Date date) {
        return Utility.getDateFormatString(date);
    }
}
