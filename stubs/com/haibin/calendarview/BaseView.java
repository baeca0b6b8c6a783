// Stand-in for CalendarView (com.haibin:calendarview), which no registry serves: what MonthView
// and WeekView share — a grid of day cells, seven to a row, the paints their subclasses draw
// with, and taps (select a day) and horizontal swipes (next or previous page).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lays out the days seven to a row, draws each cell through drawCell, and turns a tap into a day
 * selection and a wide horizontal swipe into a page change. Here the cell height, text sizes and
 * colours are fixed values. In the library they come from the CalendarView's attributes, and
 * months are paged by a ViewPager rather than by swipes read in this view.
 */
abstract class BaseView extends View {

    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurMonthLunarTextPaint = new Paint();
    protected Paint mOtherMonthLunarTextPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSchemeLunarTextPaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mSelectedLunarTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mCurDayLunarTextPaint = new Paint();

    protected int mItemWidth;
    protected int mItemHeight;
    /** Baseline that centres a day number vertically in a cell whose top is at 0. */
    protected float mTextBaseLine;

    /** The days on show, row by row. */
    List<Calendar> mItems = new ArrayList<>();
    CalendarView mCalendarView;

    private final int mTouchSlop;
    private final int mSwipeDistance;
    private float mDownX;
    private float mDownY;

    BaseView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSwipeDistance = dp(48);
        mItemHeight = dp(56);
        float textSize = sp(15);
        float lunarSize = sp(10);
        initTextPaint(mCurMonthTextPaint, textSize, 0xFF333333);
        initTextPaint(mOtherMonthTextPaint, textSize, 0xFFBBBBBB);
        initTextPaint(mCurMonthLunarTextPaint, lunarSize, 0xFF999999);
        initTextPaint(mOtherMonthLunarTextPaint, lunarSize, 0xFFD5D5D5);
        initTextPaint(mSchemeTextPaint, textSize, 0xFF333333);
        initTextPaint(mSchemeLunarTextPaint, lunarSize, 0xFF999999);
        initTextPaint(mSelectTextPaint, textSize, Color.WHITE);
        initTextPaint(mSelectedLunarTextPaint, lunarSize, Color.WHITE);
        initTextPaint(mCurDayTextPaint, textSize, 0xFFE53935);
        initTextPaint(mCurDayLunarTextPaint, lunarSize, 0xFFE53935);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF4A90E2);
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
    }

    /** Called before the cells are drawn, once the cell size is known. */
    protected void onPreviewHook() {
    }

    protected boolean isSelected(Calendar calendar) {
        return mCalendarView != null && calendar.isSameDay(mCalendarView.getSelectedCalendar());
    }

    /** Draws one cell whose left edge is at x and top at y. */
    abstract void drawCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    int getRowCount() {
        return (mItems.size() + 6) / 7;
    }

    void setItems(List<Calendar> items) {
        mItems = items;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, mItemHeight * getRowCount());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) {
            return;
        }
        mItemWidth = getWidth() / 7;
        onPreviewHook();
        Map<String, Calendar> schemes = mCalendarView != null ? mCalendarView.getSchemeDate() : null;
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            calendar.applyScheme(schemes != null ? schemes.get(calendar.toString()) : null);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            drawCell(canvas, calendar, x, y, calendar.hasScheme(), isSelected(calendar));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (mCalendarView == null) {
                    return true;
                }
                if (Math.abs(dx) > mSwipeDistance && Math.abs(dx) > Math.abs(dy)) {
                    mCalendarView.onSwipe(dx < 0 ? 1 : -1);
                } else if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop && mItemWidth > 0) {
                    int col = Math.min((int) (event.getX() / mItemWidth), 6);
                    int row = (int) (event.getY() / mItemHeight);
                    int index = row * 7 + col;
                    if (index >= 0 && index < mItems.size()) {
                        mCalendarView.onDayClicked(mItems.get(index));
                    }
                }
                return true;
        }
        return true;
    }

    private void initTextPaint(Paint paint, float size, int color) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);
        paint.setColor(color);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
