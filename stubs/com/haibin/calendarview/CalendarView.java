// Stand-in for CalendarView (com.haibin:calendarview), which no registry serves: a weekday bar
// over a month grid (or, collapsed by CalendarLayout, a week strip). It holds the selected day,
// reports each selection, and draws the days marked with setSchemeDate. Tapping a day selects it;
// swiping sideways turns the month (or week). The layout names the cell-drawing classes in the
// attributes month_view and week_view (subclasses of MonthView and WeekView).
package com.haibin.calendarview;

import android.content.Context;
import android.icu.text.DateFormatSymbols;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {

        /**
         * @param isClick true when the user tapped the day, false when it was selected by a swipe,
         *                by scrollToCalendar or as the first selection
         */
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    private final MonthView mMonthView;
    private final WeekView mWeekView;
    private Calendar mSelected;
    private Map<String, Calendar> mSchemeDate = Collections.emptyMap();
    private OnDateSelectedListener mListener;
    private boolean mWeekMode;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMonthView = newCellView(attrs, "month_view", MonthView.class);
        mWeekView = newCellView(attrs, "week_view", WeekView.class);
        mMonthView.mCalendarView = this;
        mWeekView.mCalendarView = this;
        addView(createWeekBar(context));
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mWeekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mWeekView.setVisibility(GONE);
        mSelected = Calendar.from(java.util.Calendar.getInstance());
        refresh();
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    /** Selects the given day (month 1-12), shows it and reports it. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        select(Calendar.from(c), false);
    }

    /** Marks the days in the map, keyed by Calendar.toString() ("yyyyMMdd"). */
    public void setSchemeDate(Map<String, Calendar> schemeDate) {
        mSchemeDate = schemeDate != null ? schemeDate : Collections.emptyMap();
        mMonthView.invalidate();
        mWeekView.invalidate();
    }

    /** The listener also hears of the current selection, once the view is on screen. */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
        if (listener != null) {
            post(() -> {
                if (mListener != null) {
                    mListener.onDateSelected(mSelected, false);
                }
            });
        }
    }

    Map<String, Calendar> getSchemeDate() {
        return mSchemeDate;
    }

    boolean isWeekMode() {
        return mWeekMode;
    }

    /** Collapses to the selected day's week (true) or expands to its month (false). */
    void setWeekMode(boolean weekMode) {
        if (mWeekMode == weekMode) {
            return;
        }
        mWeekMode = weekMode;
        mMonthView.setVisibility(weekMode ? GONE : VISIBLE);
        mWeekView.setVisibility(weekMode ? VISIBLE : GONE);
    }

    void onDayClicked(Calendar calendar) {
        select(calendar, true);
    }

    /** @param direction 1 for the next month (week), -1 for the previous */
    void onSwipe(int direction) {
        java.util.Calendar c = mSelected.toJavaCalendar();
        if (mWeekMode) {
            c.add(java.util.Calendar.DAY_OF_MONTH, 7 * direction);
        } else {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
            c.add(java.util.Calendar.MONTH, direction);
            java.util.Calendar today = java.util.Calendar.getInstance();
            if (today.get(java.util.Calendar.YEAR) == c.get(java.util.Calendar.YEAR)
                    && today.get(java.util.Calendar.MONTH) == c.get(java.util.Calendar.MONTH)) {
                c.set(java.util.Calendar.DAY_OF_MONTH, today.get(java.util.Calendar.DAY_OF_MONTH));
            }
        }
        select(Calendar.from(c), false);
    }

    private void select(Calendar calendar, boolean isClick) {
        mSelected = Calendar.from(calendar.toJavaCalendar());
        refresh();
        if (mListener != null) {
            mListener.onDateSelected(mSelected, isClick);
        }
    }

    private void refresh() {
        int year = mSelected.getYear();
        int month = mSelected.getMonth();
        // Month grid: from the Sunday on or before the 1st to the Saturday on or after the last day.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int daysInMonth = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int leading = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int cells = (leading + daysInMonth + 6) / 7 * 7;
        c.add(java.util.Calendar.DAY_OF_MONTH, -leading);
        List<Calendar> monthItems = new ArrayList<>(cells);
        for (int i = 0; i < cells; i++) {
            Calendar day = Calendar.from(c);
            day.setCurrentMonth(day.getYear() == year && day.getMonth() == month);
            monthItems.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        mMonthView.setItems(monthItems);

        java.util.Calendar w = mSelected.toJavaCalendar();
        w.add(java.util.Calendar.DAY_OF_MONTH, -(w.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        List<Calendar> weekItems = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            Calendar day = Calendar.from(w);
            day.setCurrentMonth(day.getYear() == year && day.getMonth() == month);
            weekItems.add(day);
            w.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        mWeekView.setItems(weekItems);
    }

    private View createWeekBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        Locale locale = getResources().getConfiguration().getLocales().get(0);
        String[] names = DateFormatSymbols.getInstance(locale)
                .getWeekdays(DateFormatSymbols.STANDALONE, DateFormatSymbols.NARROW);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        for (int day = java.util.Calendar.SUNDAY; day <= java.util.Calendar.SATURDAY; day++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(0xFF666666);
            name.setText(names[day]);
            bar.addView(name, new LayoutParams(0, height, 1f));
        }
        return bar;
    }

    private <T extends BaseView> T newCellView(AttributeSet attrs, String attrName, Class<T> base) {
        String className = null;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (attrName.equals(attrs.getAttributeName(i))) {
                    className = attrs.getAttributeValue(i);
                }
            }
        }
        if (className == null) {
            throw new IllegalStateException("CalendarView needs the attribute " + attrName);
        }
        try {
            Class<?> clazz = Class.forName(className);
            return base.cast(clazz.getConstructor(Context.class).newInstance(getContext()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className + " for " + attrName, e);
        }
    }
}
