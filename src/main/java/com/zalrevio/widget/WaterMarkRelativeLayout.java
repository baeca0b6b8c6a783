/*
 * Draws a watermark behind this RelativeLayout's children: dispatchDraw calls
 * WaterMarkLayoutUtil.drawWaterMark before the normal child drawing. The watermark is on by
 * default, unlike WaterMarkListView, and setShowWater toggles it and invalidates to redraw.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 水印 相对布局
 */

public class WaterMarkRelativeLayout extends RelativeLayout {
    private WaterMarkLayoutUtil waterMarkLayoutUtil;
    private boolean showWater = true;
    public WaterMarkRelativeLayout(Context context) {
        super(context);
        initWaterMarkUtil(context,this);
    }

    public WaterMarkRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWaterMarkUtil(context,this);
    }

    public WaterMarkRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWaterMarkUtil(context,this);
    }

    public void setShowWater(boolean showWater) {
        this.showWater = showWater;
        invalidate();
    }

    private void initWaterMarkUtil(Context context, ViewGroup viewGroup){
        waterMarkLayoutUtil = new WaterMarkLayoutUtil(context, viewGroup);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(showWater){
            if(waterMarkLayoutUtil != null){
                waterMarkLayoutUtil.drawWaterMark(canvas);
            }
        }
        // Children are drawn after the watermark, so they paint over it.
        super.dispatchDraw(canvas);
    }
}
