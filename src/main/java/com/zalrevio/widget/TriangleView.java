/*
 * Draws a small left-pointing triangle whose fill color comes from a string. setBackGroundColor
 * stores the string and invalidates, and onDraw parses it and rebuilds the path on each draw. When
 * the parsed color is white, a divider-colored outline is drawn over the two slanted edges.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.util.ColorUtil;
import com.zalrevio.weizhushou.R;

/**
 * 自定义三角形View
 */
public class TriangleView extends View {
    private Paint p = new Paint();
    private Paint pStroke = new Paint();
    private Path path = new Path();
    private Path strokePath = new Path();
    private String colorStr = "";

    public TriangleView(Context context) {
        super(context);
        invalidate();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        invalidate();
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint and path are reset on every draw so nothing from the previous frame carries
        // over.
        p.reset();
        // -1 is passed as the fallback; it is the same int as Color.WHITE, so a fallback result
        // also draws the outline below.
        int color = ColorUtil.getColor(colorStr,-1);
        p.setColor(color);//设置上画笔的颜色

        path.reset();
        //移动到指定坐标点(初始化一个指定坐标点)
        path.moveTo(DensityUtils.dip2px(13), 0);
        path.lineTo(DensityUtils.dip2px(6),DensityUtils.dip2px(6.5f));
        path.lineTo(DensityUtils.dip2px(13),DensityUtils.dip2px(13));
        path.close();//使这些点构成封闭的多边形
        canvas.drawPath(path, p);

        if(color == Color.WHITE){
            pStroke.reset();
            pStroke.setColor(ContextCompat.getColor(getContext(),R.color.default_divider));
            pStroke.setStyle(Paint.Style.STROKE);
            // The stroke width is 2 raw pixels, not converted with dip2px.
            pStroke.setStrokeWidth(2f);
            strokePath.reset();
            // The outline path is not closed, so only the two slanted edges are stroked and the
            // vertical side at x=13dp is not.
            strokePath.moveTo(DensityUtils.dip2px(13), 0);
            strokePath.lineTo(DensityUtils.dip2px(6),DensityUtils.dip2px(6.5f));
            strokePath.lineTo(DensityUtils.dip2px(13),DensityUtils.dip2px(13));
            canvas.drawPath(strokePath,pStroke);
        }

    }

    public void setBackGroundColor(String color){
        colorStr = color;
        invalidate();
    }
}
