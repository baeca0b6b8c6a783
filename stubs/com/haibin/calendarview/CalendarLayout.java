// Stand-in for CalendarView (com.haibin:calendarview), which no registry serves: a vertical layout
// holding a CalendarView and the content below it. Dragging up on the calendar collapses it to the
// selected day's week; dragging down expands it to the month again.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    private final int mTouchSlop;
    private CalendarView mCalendarView;
    private float mDownX;
    private float mDownY;
    private boolean mOnCalendar;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                CalendarView calendarView = findCalendarView();
                Rect rect = new Rect();
                if (calendarView != null) {
                    calendarView.getHitRect(rect);
                }
                mOnCalendar = calendarView != null && rect.contains((int) mDownX, (int) mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                return mOnCalendar && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOnCalendar) {
            float dy = ev.getY() - mDownY;
            if (Math.abs(dy) > mTouchSlop) {
                // The switch between week and month happens at once on release, with dragging up
                // giving week mode. The library's layout instead follows the finger and animates
                // the change.
                mCalendarView.setWeekMode(dy < 0);
            }
        }
        return mOnCalendar;
    }

    private CalendarView findCalendarView() {
        if (mCalendarView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof CalendarView) {
                    mCalendarView = (CalendarView) child;
                    break;
                }
            }
        }
        return mCalendarView;
    }
}
