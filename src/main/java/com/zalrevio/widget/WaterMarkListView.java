/*
 * Adds an optional watermark under a ListView's rows: dispatchDraw paints it through
 * WaterMarkLayoutUtil before the list draws its children. It is off by default. When the view is
 * built from XML the value comes from the WaterMarkListView styleable, and setShowWater can change
 * it later and invalidates.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrevio.weizhushou.R;

/**
 * 水印 list view
 */

public class WaterMarkListView extends ListView {
    private WaterMarkLayoutUtil waterMarkLayoutUtil;
    private boolean showWater = false;
    public WaterMarkListView(Context context) {
        super(context);
        // No attributes are available here, so showWater stays false until setShowWater is called.
        initWaterMarkUtil(context,this,null);
    }

    public WaterMarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWaterMarkUtil(context,this,attrs);
    }

    public WaterMarkListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWaterMarkUtil(context,this,attrs);
    }

    public void setShowWater(boolean showWater) {
        this.showWater = showWater;
        invalidate();
    }

    private void initWaterMarkUtil(Context context, ViewGroup viewGroup, AttributeSet attrs){
        waterMarkLayoutUtil = new WaterMarkLayoutUtil(context, viewGroup);
        if(attrs != null){
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.WaterMarkListView);
            // Index 0 is the first attribute of R.styleable.WaterMarkListView; if it is not set,
            // the watermark stays off.
            showWater = ta.getBoolean(0,false);
            // The TypedArray must not be used after recycle.
            ta.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(showWater){
            if(waterMarkLayoutUtil != null){
                waterMarkLayoutUtil.drawWaterMark(canvas);
            }
        }
        // Rows are drawn after the watermark, so they cover it where they are opaque.
        super.dispatchDraw(canvas);
    }
}
