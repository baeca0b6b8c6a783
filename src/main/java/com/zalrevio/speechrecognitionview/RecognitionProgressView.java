/*
 * Draws a centred row of rounded vertical bars and animates their heights. The view owns the bar
 * list, and an animator installed by play() or startRmsInterpolation() changes each bar's height
 * in place. While playing, the frame runnable re-posts itself on every display frame and calls
 * animate() and then invalidate(). stop() ends that loop, drops the animator and returns every bar
 * to its minimum height. That height equals the bar width, so each bar is drawn as a dot. Bar
 * positions depend on the view size, so they are recomputed when the size changes.
 */
package com.zalrevio.speechrecognitionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音输入波谱动画：一排圆角竖条。play()后竖条起伏等待说话，startRmsInterpolation()后按音量
 * （RmsAnimator.onRmsChanged）跳动，stop()后回到圆点
 */
public class RecognitionProgressView extends View {

    /**
     * 每帧更新竖条高度的动画
     */
    public interface BarAnimator {
        /**
         * Called once when the animator is installed, before its first animate().
         */
        void start();

        void stop();

        /**
         * Runs on the main thread once per frame, just before the view redraws, and changes the
         * shared bars' heights in place.
         */
        void animate();
    }

    /**
     * One bar: its centre and its current and limit heights, in pixels.
     */
    static class Bar {
        float centerX;
        float centerY;
        float height;
        /**
         * Set to the bar width by initBars, so a bar at rest is as tall as it is wide.
         */
        final float minHeight;
        final float maxHeight;

        Bar(float minHeight, float maxHeight) {
            this.minHeight = minHeight;
            this.maxHeight = maxHeight;
            this.height = minHeight;
        }
    }

    private static final int DEFAULT_BAR_COUNT = 5;
    private static final int DEFAULT_MAX_HEIGHT_DP = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final List<Bar> bars = new ArrayList<>();
    private final float density;
    private final float barWidth;
    private final float spacing;
    /**
     * Never empty: setColors ignores null or empty arrays, which keeps the modulo in onDraw from
     * dividing by zero.
     */
    private int[] colors = {Color.GRAY};
    private int[] barMaxHeightsDp;
    private BarAnimator animator;
    private boolean isPlaying;

    /**
     * Each run schedules the next one only while isPlaying is true and an animator exists, so
     * clearing either ends the loop after at most one more frame.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (isPlaying && animator != null) {
                animator.animate();
                invalidate();
                postOnAnimation(this);
            }
        }
    };

    public RecognitionProgressView(Context context) {
        this(context, null);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        // Bar width and gap are both 5 dp converted to pixels; with density 2 each is 10 px.
        barWidth = 5 * density;
        spacing = 5 * density;
    }

    /**
     * 竖条颜色，依次循环使用
     */
    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            invalidate();
        }
    }

    /**
     * 各竖条的最大高度（dp），数组长度即竖条数
     */
    public void setBarMaxHeightsInDp(int[] heights) {
        // Null or empty restores the default of five bars at 30 dp each; heights below the bar
        // width are raised to it.
        this.barMaxHeightsDp = heights;
        initBars();
        // A fresh RmsAnimator is needed because RmsAnimator sizes its target array to the bar
        // count when it is constructed, and initBars may have changed that count.
        if (animator instanceof RmsAnimator) {
            startRmsInterpolation();
        }
        invalidate();
    }

    public BarAnimator getAnimator() {
        return animator;
    }

    /**
     * 开始等待说话的起伏动画
     */
    public void play() {
        startAnimator(new IdleAnimator(bars));
    }

    /**
     * 切换为按音量跳动，之后用 ((RmsAnimator) getAnimator()).onRmsChanged(rmsdB) 输入音量
     */
    public void startRmsInterpolation() {
        // Building the bars before constructing RmsAnimator gives its target array the right
        // length.
        if (bars.isEmpty()) {
            initBars();
        }
        startAnimator(new RmsAnimator(bars));
    }

    public void stop() {
        // Clearing the flag before removing the callback also stops a frame that is already
        // running from posting itself again.
        isPlaying = false;
        removeCallbacks(frame);
        if (animator != null) {
            animator.stop();
            animator = null;
        }
        for (Bar bar : bars) {
            bar.height = bar.minHeight;
        }
        invalidate();
    }

    private void startAnimator(BarAnimator newAnimator) {
        if (bars.isEmpty()) {
            initBars();
        }
        if (animator != null) {
            animator.stop();
        }
        animator = newAnimator;
        animator.start();
        // The frame loop is posted only when it is not already running, so switching animators
        // never starts a second loop.
        if (!isPlaying) {
            isPlaying = true;
            postOnAnimation(frame);
        }
    }

    private void initBars() {
        bars.clear();
        // With a custom array, the array length sets the number of bars and each entry sets that
        // bar's maximum height.
        int count = barMaxHeightsDp != null && barMaxHeightsDp.length > 0 ? barMaxHeightsDp.length : DEFAULT_BAR_COUNT;
        for (int i = 0; i < count; i++) {
            int maxDp = barMaxHeightsDp != null && barMaxHeightsDp.length > 0 ? barMaxHeightsDp[i] : DEFAULT_MAX_HEIGHT_DP;
            bars.add(new Bar(barWidth, Math.max(barWidth, maxDp * density)));
        }
        layoutBars();
    }

    private void layoutBars() {
        // Example: 5 bars of 10 px with 10 px gaps need 90 px, so in a 200 px wide view left is 55
        // and the centres fall at 60, 80, 100, 120 and 140. Before the first layout the width is 0
        // and left is negative, and onSizeChanged lays the bars out again.
        float total = bars.size() * barWidth + (bars.size() - 1) * spacing;
        float left = (getWidth() - total) / 2f;
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            bar.centerX = left + i * (barWidth + spacing) + barWidth / 2f;
            bar.centerY = getHeight() / 2f;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bars are built here when nothing built them earlier; otherwise only their positions
        // follow the new size.
        if (bars.isEmpty()) {
            initBars();
        } else {
            layoutBars();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the frame loop stops here; the animator is kept, and the next call to play() or
        // startRmsInterpolation() posts the loop again.
        removeCallbacks(frame);
        isPlaying = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            // Colours repeat along the row: with two colours, bars 0, 2 and 4 take the first one.
            paint.setColor(colors[i % colors.length]);
            rect.set(bar.centerX - barWidth / 2f, bar.centerY - bar.height / 2f,
                    bar.centerX + barWidth / 2f, bar.centerY + bar.height / 2f);
            // A corner radius of half the width makes the bar ends round, and a bar at minimum
            // height becomes a circle.
            canvas.drawRoundRect(rect, barWidth / 2f, barWidth / 2f, paint);
        }
    }

    /**
     * Waiting for speech: the bars rise and fall in a gentle wave.
     */
    private static class IdleAnimator implements BarAnimator {
        private final List<Bar> bars;
        private long startTime;

        IdleAnimator(List<Bar> bars) {
            this.bars = bars;
        }

        @Override
        public void start() {
            startTime = System.currentTimeMillis();
        }

        @Override
        public void stop() {
        }

        @Override
        public void animate() {
            // Seconds since start(), so one full wave takes one second.
            double t = (System.currentTimeMillis() - startTime) / 1000.0;
            for (int i = 0; i < bars.size(); i++) {
                Bar bar = bars.get(i);
                // Each bar lags the previous one by 0.6 rad, and wave stays in 0..1. A bar whose
                // heights run from 10 to 60 px therefore moves between 10 and 25 px, because only
                // 30% of its range is used.
                double wave = (Math.sin(t * 2 * Math.PI - i * 0.6) + 1) / 2;
                bar.height = (float) (bar.minHeight + (bar.maxHeight - bar.minHeight) * 0.3 * wave);
            }
        }
    }
}
