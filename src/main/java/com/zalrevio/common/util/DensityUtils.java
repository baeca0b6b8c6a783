/*
 * Caches the display metrics of a context in static fields and converts between pixels, dips and
 * sp with them. init must run before the converters, or they use a density of 1, and the screen
 * size getters return 0. The class also reads the full physical display size of an activity and
 * the status and navigation bar heights from the system dimension resources. Those heights fall
 * back to 24 and 48 dips.
 */
package com.zalrevio.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtils {

    /**
     * Set only by init and shared by every caller; each later init call overwrites them.
     */
    public static DisplayMetrics dm;
    public static float screenDensity = 1;
    public static float scaledDensity = 1;
    public static int screenHeight;
    public static int screenWidth;

    public static void init(Context context) {
        if (context != null) {
            dm = context.getResources().getDisplayMetrics();
            if (dm != null) {
                screenDensity = dm.density;
                scaledDensity = dm.scaledDensity;
                screenHeight = dm.heightPixels;
                screenWidth = dm.widthPixels;
            }
        }
        // Logged whether or not a context was given, so a null context shows the default values.
        LogUtil.i("DensityUtils", "screenDensity=" + screenDensity + " scaledDensity=" + scaledDensity + " screenHeight=" + screenHeight + " screenWidth=" + screenWidth);
    }

    public static int px2dip(float pxValue) {
        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer: 100 px
        // at density 3.0 gives 33.33 + 0.5, so 33 dip; 45 px at density 2.0 gives 22.5 + 0.5, so
        // 23.
        return (int) (pxValue / screenDensity + 0.5f);
    }

    public static int dip2px(float dipValue) {
        return (int) (dipValue * screenDensity + 0.5f);
    }

    public static int px2sp(float pxValue) {
        // Uses scaledDensity, which also includes the user's font size setting, so sp values
        // follow text scaling.
        return (int) (pxValue / scaledDensity + 0.5f);
    }

    public static int sp2px(float spValue) {
        return (int) (spValue * scaledDensity + 0.5f);
    }


    /**
     * 屏幕宽度。
     *
     * @return
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 屏幕高度。
     *
     * @return
     */
    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 获取显示屏分辨率的高度和宽度 displayMetrics.widthPixels
     * displayMetrics.heightPixels 方法会随着屏幕高度的改变而改变.
     * (例如:如果程序是横屏的,当我们显示软键盘的时候,widthPixels 的值会发生改变)
     *
     * @param activity
     * @return
     */
    public static DisplayMetrics getRealMetrics(Activity activity) {
        // This local DisplayMetrics hides the static dm field, so the cache is not changed; with a
        // null activity the metrics come back unfilled.
        DisplayMetrics dm = new DisplayMetrics();
        if (activity != null) {
            // getRealMetrics covers the whole display including system bar areas, unlike the
            // cached getDisplayMetrics values.
            activity.getWindowManager().getDefaultDisplay()
                    .getRealMetrics(dm);
        }
        return dm;
    }


    /**
     * 获取状态栏高度：（状态栏就是最上面一个bar，显示电池，电量，信号和WiFi信号的地方）
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // The 24-dip fallback is used only when context is null, and it relies on init having set
        // screenDensity.
        int statusBarHeight = dip2px(24);
        if (context != null) {
            Resources resources = context.getResources();
            // Looks up the platform's own dimension by name in the android package.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 获取虚拟按键bar的高度
     *
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        int notificationBarHeight = dip2px(48);
        if (context != null) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            // A zero id means the resource was not found, so the 48-dip fallback is kept.
            if (resourceId > 0) {
                notificationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        return notificationBarHeight;
    }

}
