// Stand-in for CalendarView (com.haibin:calendarview), which no registry serves: the Chinese
// lunar date of a day (from ICU's Chinese calendar) and the solar term that falls on it (from the
// sun's apparent longitude, in China's time zone).
package com.haibin.calendarview;

import android.icu.util.ChineseCalendar;

import java.util.TimeZone;

final class LunarCalendar {

    private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    /** Solar terms by the sun's longitude in steps of 15 degrees, from 0 (spring equinox). */
    private static final String[] SOLAR_TERMS = {"春分", "清明", "谷雨", "立夏", "小满", "芒种",
            "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬",
            "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰"};
    private static final TimeZone CHINA = TimeZone.getTimeZone("GMT+08:00");

    private LunarCalendar() {
    }

    static String lunarText(int year, int month, int day) {
        java.util.Calendar date = java.util.Calendar.getInstance(CHINA);
        date.clear();
        date.set(year, month - 1, day, 12, 0);
        ChineseCalendar chinese = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+08:00"));
        chinese.setTimeInMillis(date.getTimeInMillis());
        int lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        if (lunarDay == 1) {
            String name = MONTHS[chinese.get(ChineseCalendar.MONTH)];
            return chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + name : name;
        }
        if (lunarDay <= 10) {
            return "初" + DAY_UNITS[lunarDay - 1];
        }
        if (lunarDay < 20) {
            return "十" + DAY_UNITS[lunarDay - 11];
        }
        if (lunarDay == 20) {
            return "二十";
        }
        if (lunarDay < 30) {
            return "廿" + DAY_UNITS[lunarDay - 21];
        }
        return "三十";
    }

    static String solarTerm(int year, int month, int day) {
        java.util.Calendar start = java.util.Calendar.getInstance(CHINA);
        start.clear();
        start.set(year, month - 1, day);
        double jdStart = start.getTimeInMillis() / 86400000.0 + 2440587.5;
        int termStart = (int) Math.floor(sunLongitude(jdStart) / 15.0);
        int termEnd = (int) Math.floor(sunLongitude(jdStart + 1) / 15.0);
        if (termStart == termEnd) {
            return "";
        }
        return SOLAR_TERMS[termEnd % 24];
    }

    /** The sun's apparent ecliptic longitude in degrees [0, 360) at a Julian day (low precision). */
    private static double sunLongitude(double jd) {
        double t = (jd - 2451545.0) / 36525.0;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
                + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        lambda %= 360.0;
        return lambda < 0 ? lambda + 360.0 : lambda;
    }
}
