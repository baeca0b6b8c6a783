// Stand-in for CalendarView (com.haibin:calendarview), which no registry serves: one day of the
// calendar (month 1-12) with its weekday, its Chinese lunar date or solar term, and the marks
// (schemes) put on it.
package com.haibin.calendarview;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Calendar implements Serializable {

    private int year;
    private int month;
    private int day;
    private boolean currentMonth = true;
    private String scheme;
    private int schemeColor;
    private List<Scheme> schemes;
    private transient String lunar;
    private transient String solarTerm;

    public Calendar() {
    }

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
        lunar = null;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
        lunar = null;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
        lunar = null;
    }

    /** 0 for Sunday through 6 for Saturday. */
    public int getWeek() {
        return toJavaCalendar().get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    public boolean isCurrentDay() {
        java.util.Calendar today = java.util.Calendar.getInstance();
        return today.get(java.util.Calendar.YEAR) == year
                && today.get(java.util.Calendar.MONTH) + 1 == month
                && today.get(java.util.Calendar.DAY_OF_MONTH) == day;
    }

    /** Whether this day belongs to the month on show (false for the neighbouring months' days). */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    /** The solar term falling on this day, else the lunar day ("初八"), or the month on its 1st. */
    public String getLunar() {
        computeLunar();
        return TextUtils.isEmpty(solarTerm) ? lunar : solarTerm;
    }

    /** The solar term falling on this day, or "". */
    public String getSolarTerm() {
        computeLunar();
        return solarTerm;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void addScheme(Scheme scheme) {
        if (schemes == null) {
            schemes = new ArrayList<>();
        }
        schemes.add(scheme);
    }

    boolean hasScheme() {
        return !TextUtils.isEmpty(scheme) || (schemes != null && !schemes.isEmpty());
    }

    /** Takes over the marks of the given day, or clears them when it is null. */
    void applyScheme(Calendar marked) {
        scheme = marked != null ? marked.scheme : null;
        schemeColor = marked != null ? marked.schemeColor : 0;
        schemes = marked != null && marked.schemes != null ? new ArrayList<>(marked.schemes) : null;
    }

    java.util.Calendar toJavaCalendar() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    static Calendar from(java.util.Calendar c) {
        return new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private void computeLunar() {
        if (lunar == null) {
            lunar = LunarCalendar.lunarText(year, month, day);
            solarTerm = LunarCalendar.solarTerm(year, month, day);
        }
    }

    boolean isSameDay(Calendar other) {
        return other != null && other.year == year && other.month == month && other.day == day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && isSameDay((Calendar) o);
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    /** "yyyyMMdd"; the key of a day in the map given to CalendarView.setSchemeDate. */
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%04d%02d%02d", year, month, day);
    }

    /** One mark on a day. */
    public static final class Scheme implements Serializable {

        public Scheme() {
        }
    }
}
