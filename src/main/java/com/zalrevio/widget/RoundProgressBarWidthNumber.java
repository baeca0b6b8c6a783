/*
 * Replaces ProgressBar drawing with a ring. It draws a faint full circle, a white arc running
 * clockwise from 12 o'clock for the progress, and the white percentage at the center. Sizes come
 * from dp and sp in the constructor; onDraw recomputes the geometry from the current size and
 * padding on every frame.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 带百分比数字的圆形进度条（0~100）
 */
public class RoundProgressBarWidthNumber extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float ringWidth;
    private final int ringColor = Color.parseColor("#33FFFFFF");
    private final int progressColor = Color.WHITE;
    private final int textColor = Color.WHITE;

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
        setMax(100);
        ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The ring fits the smaller side of the padded area; a view with no room draws nothing.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius runs to the middle of the stroke, so the ring's outer edge touches the padded
        // bounds; a 100 px side and a 6 px ring give radius 47.
        float radius = (size - ringWidth) / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(progressColor);
        // A max of zero or less falls back to 100, so the sweep and the percentage never divide by
        // zero.
        int max = getMax() > 0 ? getMax() : 100;
        // -90 degrees is 12 o'clock; progress 25 of 100 sweeps 90 degrees clockwise.
        canvas.drawArc(arcRect, -90, 360f * getProgress() / max, false, paint);

        // Integer division truncates, so progress 2 of 3 shows 66%.
        String text = getProgress() * 100 / max + "%";
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        float textWidth = paint.measureText(text);
        // Subtracting the average of descent and ascent centers the glyph box vertically on cy.
        float textY = cy - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, cx - textWidth / 2f, textY, paint);
    }
}
