/*
 * Day comparisons against the current date, plus the zero padding used by the wheel pickers. Both
 * day checks share the private isSameDay. That method compares the year and the day of the year in
 * the default Calendar, and a null date never matches.
 */
package com.zalrevio.pickview;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 是否为今天
     */
    public static boolean isSameDay(Date date) {
        return isSameDay(date, Calendar.getInstance());
    }

    /**
     * 是否为昨天
     */
    public static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        // add rolls over months and years, so on January 1 this gives December 31 of the previous
        // year.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return isSameDay(date, yesterday);
    }

    /**
     * 小于10的数字前补0，如 5 为 "05"
     */
    public static String fillZero(int number) {
        // For example, 5 gives "05" and 12 stays "12".
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    private static boolean isSameDay(Date date, Calendar day) {
        if (date == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Matching both the year and the day of the year means the same calendar day.
        return calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
