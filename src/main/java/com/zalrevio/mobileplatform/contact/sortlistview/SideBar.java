/*
 * Custom view that draws a vertical column of index letters and turns touches into letter
 * selections. setIndexs replaces the letters and clears the highlight. onDraw and onTouchEvent
 * compute the same row height and top offset, so a touched row maps to the letter drawn under the
 * finger. While a finger moves across rows, the listener hears about each newly entered letter and
 * the optional TextView shows it. Lifting or cancelling hides the TextView and clears the
 * highlight.
 */
package com.zalrevio.mobileplatform.contact.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引栏：竖排显示索引字母，触摸时回调所在字母并在居中的提示框中显示
 */
public class SideBar extends View {
    /**
     * 每个字母所占的高度(px)，由屏幕密度决定，用于按字母个数计算索引栏高度
     */
    public static int singleHeight = 50;

    private String[] indexs = new String[0];
    private int choose = -1;
    private final Paint paint = new Paint();
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets the shared static row height to 18dp in px, rounded. For example, density 3.0 gives
        // (int) 54.5 = 54. Because the field is static, every SideBar sees the value from the last
        // constructed view.
        singleHeight = (int) (18 * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 触摸时显示当前字母的提示框
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setIndexs(String[] indexs) {
        // null is stored as an empty array, so the later length checks need no null test.
        this.indexs = indexs == null ? new String[0] : indexs;
        choose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexs.length == 0) {
            return;
        }
        int width = getWidth();
        // Rows are at most singleHeight tall but shrink to fit. With 27 letters, singleHeight 54
        // and a 1000 px view, height is min(54, 37.03) = 37.03, so all letters fit.
        float height = Math.min(singleHeight, (float) getHeight() / indexs.length);
        // Centers the column vertically; top is 0 whenever the rows were shrunk to fill the view.
        float top = (getHeight() - height * indexs.length) / 2;
        for (int i = 0; i < indexs.length; i++) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(height * 0.6f);
            paint.setColor(i == choose ? Color.rgb(0x31, 0x7C, 0xC6) : Color.rgb(0x66, 0x66, 0x66));
            float x = (width - paint.measureText(indexs[i])) / 2;
            // (descent + ascent) / 2 is the offset from the baseline to the text's middle (ascent
            // is negative). Subtracting it places the glyph center at the row center.
            float y = top + height * i + height / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(indexs[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexs.length == 0) {
            return super.onTouchEvent(event);
        }
        float height = Math.min(singleHeight, (float) getHeight() / indexs.length);
        float top = (getHeight() - height * indexs.length) / 2;
        // Uses the same geometry as onDraw. The int cast truncates toward zero, so a touch
        // slightly above the first row, such as -0.5 rows, still gives index 0.
        int index = (int) ((event.getY() - top) / height);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Fires only when the row changes, so dragging within one letter sends no repeated
                // callbacks. Rows outside the column are ignored.
                if (index != choose && index >= 0 && index < indexs.length) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(indexs[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(indexs[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Returns true so the view keeps receiving the MOVE and UP events of this gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
