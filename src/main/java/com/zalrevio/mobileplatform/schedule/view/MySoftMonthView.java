/*
 * Paints each day cell of the calendar library's month grid. The selected day gets a rounded
 * background, days with a scheme get a small dot near the bottom, and every day shows its number,
 * with a lunar or solar-term label beneath it only when the app language is Chinese. The library's
 * drawing callbacks pass in the cell's top-left corner (x, y), and colors come from app resources
 * through MySoftDataManager's context. The paint objects are shared by all cells, so each callback
 * sets the color it needs before drawing.
 */
package com.zalrevio.mobileplatform.schedule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.mine.MultiLangUtil;
import com.zalrevio.weizhushou.R;

public class MySoftMonthView extends MonthView {
    private Paint mTextPaint = new Paint();
    private Paint mSolarTermTextPaint = new Paint();

    private Paint mPointPaint = new Paint();
    private Paint mCurrentDayPaint = new Paint();

    /**
     * The selection rectangle is inset from each cell edge by this amount and uses this corner
     * radius, both 3dp in pixels.
     */
    private int selectPadding = DensityUtils.dip2px(3f);
    private int selectRadius = DensityUtils.dip2px(3f);

    private float mCircleRadius;
    /**
     * Three times this value is how far the scheme dot's center sits above the cell bottom.
     */
    private int mPadding;
    private float mPointRadius;

    public MySoftMonthView(Context context) {
        super(context);
        mTextPaint.setTextSize(dipToPx(context, 8f));
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(false);

        mSolarTermTextPaint.setColor(0xff489DFF);
        mSolarTermTextPaint.setAntiAlias(true);
        mSolarTermTextPaint.setTextAlign(Paint.Align.CENTER);

        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        mCurrentDayPaint.setColor(Color.parseColor("#ff0000"));

        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(Color.RED);

        mCircleRadius =  dipToPx(getContext(), 7);
        mPadding =  dipToPx(getContext(), 3);
        mPointRadius = dipToPx(context, 2f);
    }

    @Override
    protected void onPreviewHook() {
        // Keeps solar-term labels the same size as the current-month lunar text they stand in for.
        mSolarTermTextPaint.setTextSize(mCurMonthLunarTextPaint.getTextSize());
    }

    /**
     * Insets the cell by selectPadding on all sides; a 100x80 cell at (0,0) with 9px padding gives
     * the rectangle (9,9)-(91,71).
     */
    private void drawDayBg(Canvas canvas, Paint paint, int x, int y) {
        RectF rectF = new RectF(x + selectPadding, y + selectPadding, x + mItemWidth - selectPadding, y + mItemHeight - selectPadding);
        canvas.drawRoundRect(rectF, selectRadius, selectRadius, paint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Today gets the red_bg selection background; any other selected day uses bg_login_normal.
        if (calendar.isCurrentDay()) {
            mSelectedPaint.setColor(ContextCompat.getColor(MySoftDataManager.getInstance().getContext(), R.color.red_bg));
        } else {
            mSelectedPaint.setColor(ContextCompat.getColor(MySoftDataManager.getInstance().getContext(), R.color.bg_login_normal));
        }
        drawDayBg(canvas, mSelectedPaint, x, y);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        // The dot is white on a selected day so it stays visible on the colored selection
        // background; otherwise it takes the bg_login_normal color.
        if (isSelected(calendar)) {
            mPointPaint.setColor(Color.WHITE);
        }else{
            mPointPaint.setColor(ContextCompat.getColor(MySoftDataManager.getInstance().getContext(), R.color.bg_login_normal));
        }

        // For an 80px cell with mPadding of 9px, the dot is centered horizontally at height y+53.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - mPadding * 3, mPointRadius, mPointPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // Lifts the day number a sixth of the cell height above the library's baseline, while the
        // lunar line sits a tenth of the height below it; for a 60px cell at y=0 the number is
        // drawn at baseline-10 and the lunar text at baseline+6.
        int cx = x + mItemWidth / 2;
        int cy = y - mItemHeight / 6;
        if (hasScheme) {
            mTextPaint.setColor(calendar.getSchemeColor());
        }

        // Reset on every draw so none of the library's text paints renders bold.
        mCurMonthTextPaint.setFakeBoldText(false);
        mCurMonthLunarTextPaint.setFakeBoldText(false);
        mSchemeTextPaint.setFakeBoldText(false);
        mSchemeLunarTextPaint.setFakeBoldText(false);
        mOtherMonthLunarTextPaint.setFakeBoldText(false);
        mOtherMonthTextPaint.setFakeBoldText(false);
        mSelectTextPaint.setFakeBoldText(false);
        mSelectedLunarTextPaint.setFakeBoldText(false);
        mCurDayTextPaint.setFakeBoldText(false);
        mCurDayLunarTextPaint.setFakeBoldText(false);

        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy, mSelectTextPaint);
            // Drawn only when the app locale's language equals the Chinese enum value, ignoring
            // case.
            if (MultiLangUtil.getCurrentAppLocale().getLanguage().equalsIgnoreCase(MultiLangUtil.ENUM_LANGUAGE.CHINESE.value())) {
                canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10, mSelectedLunarTextPaint);
            }
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + cy, calendar.isCurrentDay() ? mCurDayTextPaint :
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            if (MultiLangUtil.getCurrentAppLocale().getLanguage().equalsIgnoreCase(MultiLangUtil.ENUM_LANGUAGE.CHINESE.value())) {
                // Today uses the current-day lunar paint. Other current-month days use the
                // solar-term paint when they have a solar term and the lunar paint otherwise.
                // Remaining days outside the current month use the other-month lunar paint.
                canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10,
                        calendar.isCurrentDay() ? mCurDayLunarTextPaint :
                                calendar.isCurrentMonth() ? TextUtils.isEmpty(calendar.getSolarTerm()) ? mCurMonthLunarTextPaint : mSolarTermTextPaint : mOtherMonthLunarTextPaint);
            }
        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; 7dp at density 2.75 gives
     * 19.25+0.5=19.75, which becomes 19.
     */
    private static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
