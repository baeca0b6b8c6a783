/*
 * Makes a grayscale copy of a bitmap. It creates a new ARGB_8888 bitmap of the same size and draws
 * the source onto it through a color filter.
 */
package com.zalrevio.mobileplatform.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ImageUtils {

    /**
     * 灰度化图片
     *
     * @param bitmap 原图，不会被修改
     * @return 同样大小的灰度图
     */
    public static Bitmap grayBitmap(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gray);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all color from the matrix, so each drawn pixel keeps only its gray
        // level.
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }
}
