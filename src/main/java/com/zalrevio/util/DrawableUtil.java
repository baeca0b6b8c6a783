/*
 * Produces placeholder drawables. A colour is chosen from a fixed nine-colour palette by summing a
 * pinyin string's characters. That colour is then painted into an oval, a rounded rectangle, or a
 * tinted copy of a drawable resource. The rounded variants convert the corner radius from dp to
 * pixels before building the shape.
 */
package com.zalrevio.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import androidx.core.content.ContextCompat;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.weizhushou.R;

public class DrawableUtil {

    /**
     * Sums the char codes and takes the sum modulo 9, so equal strings always get equal colours.
     * For example, "ab" gives 97+98=195, and 195%9=6 selects "#6b77e7". Input that
     * StringUtils.isNull reports gets the first colour.
     */
    public static int getColorByPinyin(String pinYin){
        String[] colors = new String[]{"#67cac9","#5ec9f6","#ff953f","#e9c068","#f65e5e","#e085e3","#6b77e7","#947df4","#a8ca6c"};
        int drawableInt = Color.parseColor(colors[0]);
        if(!StringUtils.isNull(pinYin)){
            int total = 0;
            for(int i=0;i<pinYin.length();i++){
                total=total+pinYin.charAt(i);
            }
            drawableInt = Color.parseColor(colors[total%9]);
        }
        return drawableInt;
    }

    /**
     * 获取圆形默认图标
     */
    public static Drawable getDefaultIconDrawable(String pinYin) {
        return getDefaultIconDrawable(getColorByPinyin(pinYin), new OvalShape());
    }

    /**
     * 获取圆角默认图标
     */
    public static Drawable getDefaultRoundIconDrawable(String pinYin,int corner) {
        return getDefaultRoundIconDrawable(getColorByPinyin(pinYin),corner);
    }

    /**
     * 获取圆角默认图标
     */
    public static Drawable getDefaultRoundIconDrawable(String pinYin) {
        return getDefaultRoundIconDrawable(getColorByPinyin(pinYin));
    }

    /**
     * 获取圆角默认图标，corner单位为dp
     */
    public static Drawable getDefaultRoundIconDrawable(int colorInt,int corner) {

        float cornerF = DensityUtils.dip2px(corner);
        // RoundRectShape takes eight radii, an x and a y for each corner, so all four corners
        // share one radius here. The null arguments mean there is no inner cut-out.
        return getDefaultIconDrawable(colorInt, new RoundRectShape(new float[]{cornerF, cornerF, cornerF, cornerF, cornerF, cornerF, cornerF, cornerF}, null, null));
    }

    /**
     * 获取圆角默认图标
     */
    public static Drawable getDefaultRoundIconDrawable(int colorInt) {

        return getDefaultRoundIconDrawable(colorInt,8);
    }

    /**
     * 获取默认图标
     */
    public static Drawable getDefaultIconDrawable(int colorInt, Shape shape) {
        ShapeDrawable mDrawable = new ShapeDrawable(shape);
        // ShapeDrawable fills the shape with its Paint, so this colour becomes the fill of the
        // whole shape.
        mDrawable.getPaint().setColor(colorInt);
        return mDrawable;
    }

    public static Drawable getStrokeIconDrawable(Context context,String pinYin){
        int drawableInt = getColorByPinyin(pinYin);

        // The cast requires bg_person_info_img to inflate to a GradientDrawable.
        GradientDrawable mGradientDrawable = (GradientDrawable)ContextCompat.getDrawable(context, R.drawable.bg_person_info_img);
        // mutate gives this drawable its own state. Without it, the alpha and colour set next
        // would also change other drawables loaded from the same resource. An alpha of 178 out of
        // 255 is about 70% opacity.
        mGradientDrawable.mutate();
        mGradientDrawable.setAlpha(178);
        mGradientDrawable.setColor(drawableInt);

        return mGradientDrawable;
    }

    public static Drawable getDrawableByResCorStr(Context context,int drawable,int colorInt){
        // Follows the same mutate-then-tint steps but sets no alpha. Returns null when the
        // resource yields none, and the cast needs a GradientDrawable resource.
        GradientDrawable mGradientDrawable = (GradientDrawable)ContextCompat.getDrawable(context, drawable);
        if (mGradientDrawable != null) {
            mGradientDrawable.mutate();
            mGradientDrawable.setColor(colorInt);
        }
        return mGradientDrawable;
    }
}
