/*
 * Paints the user name saved in SpfUtil as faint text tiled diagonally over a view group.
 * drawWaterMark draws onto whatever canvas it is given, sized by the group's current width and
 * height. Text size and tile spacing are fixed at construction from sp and dp.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.zalrevio.common.util.SpfUtil;

/**
 * 布局水印：把当前用户姓名斜着平铺在布局背景上
 */
public class WaterMarkLayoutUtil {

    private final ViewGroup viewGroup;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float spaceX;
    private final float spaceY;

    public WaterMarkLayoutUtil(Context context, ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        paint.setColor(Color.parseColor("#1A858E99"));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        spaceX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
        spaceY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
    }

    /**
     * 绘制水印，用户姓名为空时不绘制
     */
    public void drawWaterMark(Canvas canvas) {
        // The name is read on every draw, so a changed name shows on the next redraw.
        String text = (String) SpfUtil.getValue("name", "");
        int width = viewGroup.getWidth();
        int height = viewGroup.getHeight();
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return;
        }
        float textWidth = paint.measureText(text);
        canvas.save();
        // The canvas turns 30 degrees counter-clockwise around the center; restore undoes this
        // afterwards.
        canvas.rotate(-30, width / 2f, height / 2f);
        // The rotated canvas must still cover the corners, so the tiles reach past every edge.
        float reach = Math.max(width, height);
        for (float y = -reach; y < height + reach; y += spaceY) {
            // Each column steps by the text width plus 60 dp, and each row by 80 dp.
            for (float x = -reach; x < width + reach; x += textWidth + spaceX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }
}
