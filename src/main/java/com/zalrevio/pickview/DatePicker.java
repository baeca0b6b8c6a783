/*
 * A year-month-day wheel dialog built on WheelPicker. The range and the selection must be set
 * before show(), because addWheels reads those fields once when the dialog is built. addWheels
 * clamps the year into the range and then rebuilds the months and the days in that order, since
 * each range depends on the value above it. Turning the year rebuilds months and days, and turning
 * the month rebuilds days. The selected fields track every wheel change, and onSubmit reports them
 * as strings.
 */
package com.zalrevio.pickview;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zalrevio.weizhushou.R;

import java.util.Calendar;

/**
 * 年月日选择器
 */
public class DatePicker extends WheelPicker {

    public static abstract class OnYearMonthDayPickListener {
        /**
         * @param requestCode 请求码，本选择器为0
         * @param year  四位年份，如 "2024"
         * @param month 两位月份，如 "05"
         * @param day   两位日期，如 "09"
         */
        public abstract void onDatePicked(int requestCode, String year, String month, String day);
    }

    /**
     * By default the range runs from 2000-01-01 to 2050-12-31.
     */
    private int startYear = 2000, startMonth = 1, startDay = 1;
    private int endYear = 2050, endMonth = 12, endDay = 31;
    /**
     * selectedMonth is 1-based, unlike Calendar.MONTH.
     */
    private int selectedYear, selectedMonth, selectedDay;
    private OnYearMonthDayPickListener onDatePickListener;
    private NumberPicker yearWheel, monthWheel, dayWheel;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar today = Calendar.getInstance();
        selectedYear = today.get(Calendar.YEAR);
        // Adding 1 turns Calendar's zero-based month into 1..12.
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    /**
     * @param month 1~12
     */
    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    @Override
    protected void addWheels(LinearLayout wheelLayout) {
        yearWheel = addWheel(wheelLayout, R.string.frame_picker_year);
        monthWheel = addWheel(wheelLayout, R.string.frame_picker_month);
        dayWheel = addWheel(wheelLayout, R.string.frame_picker_day);
        setWheelRange(yearWheel, startYear, endYear, selectedYear);
        // The clamped value is read back, so a current year of 2060 against the default end
        // becomes 2050, and the month and day bounds are then computed for 2050.
        selectedYear = yearWheel.getValue();
        refreshMonths(selectedMonth);
        refreshDays(selectedDay);
        yearWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            selectedYear = newVal;
            // With reset on, 0 selects the first month in range; otherwise the old month is kept
            // and clamped by setWheelRange.
            refreshMonths(isResetWhileWheel() ? 0 : monthWheel.getValue());
            refreshDays(isResetWhileWheel() ? 0 : dayWheel.getValue());
        });
        monthWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            selectedMonth = newVal;
            refreshDays(isResetWhileWheel() ? 0 : dayWheel.getValue());
        });
        dayWheel.setOnValueChangedListener((picker, oldVal, newVal) -> selectedDay = newVal);
    }

    /**
     * The months of the selected year that lie inside the range. A value of 0 picks the first.
     */
    private void refreshMonths(int month) {
        // Only the boundary years are narrowed: with a range starting 2020-06-15, year 2020 offers
        // months 6..12 and year 2021 offers 1..12.
        int min = selectedYear == startYear ? startMonth : 1;
        int max = selectedYear == endYear ? endMonth : 12;
        setWheelRange(monthWheel, min, max, month == 0 ? min : month);
        selectedMonth = monthWheel.getValue();
    }

    private void refreshDays(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The calendar is cleared and set to day 1 so that getActualMaximum gives the month's
        // length; the month is shifted by 1 for Calendar.
        calendar.set(selectedYear, selectedMonth - 1, 1);
        int min = selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
        // For example, February 2024 gives 29 and February 2023 gives 28.
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // In the end month the last day is capped, so an end of 2050-02-10 gives days 1..10.
        if (selectedYear == endYear && selectedMonth == endMonth) {
            max = Math.min(max, endDay);
        }
        setWheelRange(dayWheel, min, max, day == 0 ? min : day);
        // The clamped day is read back, so 31 carried into a 30-day month becomes 30.
        selectedDay = dayWheel.getValue();
    }

    @Override
    protected void onSubmit() {
        if (onDatePickListener != null) {
            // The request code is always 0, the year is sent unpadded, and the month and day are
            // two digits through fillZero.
            onDatePickListener.onDatePicked(0, String.valueOf(selectedYear),
                    DateUtils.fillZero(selectedMonth), DateUtils.fillZero(selectedDay));
        }
    }
}
