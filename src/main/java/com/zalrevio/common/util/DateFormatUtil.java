/*
 * Formats the current time and compares two instants by calendar day in the default time zone.
 */
package com.zalrevio.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与比较
 */
public class DateFormatUtil {

    public enum TimeCompare {
        BEFORE, EQUAL, AFTER
    }

    /**
     * 当前时间，精确到毫秒，如 2024-01-31 08:05:09.123
     */
    public static String getMillisCurrentTime() {
        // A new SimpleDateFormat is built on each call because the class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }

    /**
     * 按自然日比较两个毫秒时间：A 的日期早于、等于或晚于 B 的日期
     */
    public static TimeCompare compareTimeAToBOnDay(long timeA, long timeB) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(timeA);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(timeB);
        // Encodes the day as year*1000+day-of-year so a single int comparison orders days.
        // Day-of-year never exceeds 366, so the values of different years cannot overlap. Example:
        // 2024-02-01 gives 2024032.
        int dayA = a.get(Calendar.YEAR) * 1000 + a.get(Calendar.DAY_OF_YEAR);
        int dayB = b.get(Calendar.YEAR) * 1000 + b.get(Calendar.DAY_OF_YEAR);
        if (dayA < dayB) {
            return TimeCompare.BEFORE;
        } else if (dayA == dayB) {
            return TimeCompare.EQUAL;
        }
        return TimeCompare.AFTER;
    }
}
