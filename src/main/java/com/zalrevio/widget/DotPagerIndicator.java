/*
 * Draws a centred horizontal row of dot views that marks a pager position. setDotCount rebuilds
 * every dot from scratch, while setCurrent restyles the existing children in place. The dot at
 * index current is 6dp with the current drawable, and every other dot is 5dp with the other
 * drawable. Each constructor stores context before initView because the drawables are loaded from
 * it.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

public class DotPagerIndicator extends LinearLayout {
    /**
     * Loaded once in initDotDrawable and shared by every dot; rebuilding does not reload them.
     */
    private Drawable currentDrawable;
    private Drawable notCurrentDrawable;
    private int dotCount = 0;
    /**
     * Index of the highlighted dot; a value outside 0..dotCount-1 is kept but highlights no dot.
     */
    private int current = 0;

    private Context context;

    public DotPagerIndicator(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DotPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DotPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public DotPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initDotDrawable() {
        if (context == null) {
            return;
        }
        if (currentDrawable == null) {
            currentDrawable = ContextCompat.getDrawable(context, R.drawable.banner_dot_current);
        }
        if (notCurrentDrawable == null) {
            notCurrentDrawable = ContextCompat.getDrawable(context, R.drawable.banner_dot_not_current);
        }
    }

    /**
     * Removes and recreates every child, so any other views in this layout are removed too. With
     * dotCount 0 or less the row ends up empty. Each dot is a TextView used only for its
     * background, with 5dp side margins and 8dp top and bottom margins.
     */
    private void initView() {
        removeAllViews();
        initDotDrawable();
        setGravity(Gravity.CENTER);
        if (dotCount > 0) {
            for (int i = 0; i < dotCount; i++) {
                TextView textView = new TextView(context);
                LayoutParams params;
                if (current >= 0 && current < dotCount && current == i) {
                    params = new LayoutParams(DensityUtils.dip2px(6.0F), DensityUtils.dip2px(6.0F));
                    ViewUtil.setBackground(textView, currentDrawable);
                } else {
                    params = new LayoutParams(DensityUtils.dip2px(5.0F), DensityUtils.dip2px(5.0F));
                    ViewUtil.setBackground(textView, notCurrentDrawable);
                }
                params.leftMargin = DensityUtils.dip2px(5.0F);
                params.rightMargin = DensityUtils.dip2px(5.0F);
                params.topMargin = DensityUtils.dip2px(8.0F);
                params.bottomMargin = DensityUtils.dip2px(8.0F);
                textView.setLayoutParams(params);
                addView(textView);
            }
        }
    }

    public int getDotCount() {
        return dotCount;
    }

    /**
     * Example: setCurrent(1) followed by setDotCount(3) builds three dots with the middle one
     * large, because current survives rebuilds.
     */
    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        initView();
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        // current is stored even when out of range, so a later setDotCount uses it; the existing
        // layout params objects are changed in place, and every child is cast to TextView.
        this.current = current;
        for (int i = 0; i < dotCount; i++) {
            TextView textView = (TextView)getChildAt(i);
            if (textView != null) {
                if (current >= 0 && current < dotCount && current == i) {
                    textView.getLayoutParams().width = DensityUtils.dip2px(6.0F);
                    textView.getLayoutParams().height = DensityUtils.dip2px(6.0F);
                    ViewUtil.setBackground(textView, currentDrawable);
                } else {
                    textView.getLayoutParams().width = DensityUtils.dip2px(5.0F);
                    textView.getLayoutParams().height = DensityUtils.dip2px(5.0F);
                    ViewUtil.setBackground(textView, notCurrentDrawable);
                }
            }
        }
    }
}
