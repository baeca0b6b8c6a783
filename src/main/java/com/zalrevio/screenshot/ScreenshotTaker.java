/*
 * Draws an activity's whole decor view into a bitmap of the same size. Listed views are hidden
 * only for the draw and shown again afterwards. It must run on the main thread because it changes
 * view visibility and draws directly.
 */
package com.zalrevio.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 截取Activity窗口的画面（含状态栏区域）
 */
public class ScreenshotTaker {

    /**
     * @param activity       要截屏的Activity，须在主线程调用
     * @param excludeViewIds 截屏时隐藏的控件id，可为null
     * @return 与窗口同样大小的图片
     */
    public static Bitmap getScreenshotBitmap(Activity activity, int[] excludeViewIds) {
        View decorView = activity.getWindow().getDecorView();
        List<View> hidden = new ArrayList<>();
        if (excludeViewIds != null) {
            for (int id : excludeViewIds) {
                View view = decorView.findViewById(id);
                // Only views that are currently VISIBLE are hidden and tracked, so views that are
                // already invisible or gone stay that way afterwards.
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    // INVISIBLE keeps the view's space, so the rest of the layout does not shift
                    // in the shot.
                    view.setVisibility(View.INVISIBLE);
                    hidden.add(view);
                }
            }
        }
        // The size is at least 1 pixel, because createBitmap rejects a zero size, as a view that
        // has not been laid out yet would give.
        int width = Math.max(1, decorView.getWidth());
        int height = Math.max(1, decorView.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing happens at once on the calling thread, so the hidden views can be restored right
        // after.
        decorView.draw(new Canvas(bitmap));
        for (View view : hidden) {
            view.setVisibility(View.VISIBLE);
        }
        return bitmap;
    }
}
