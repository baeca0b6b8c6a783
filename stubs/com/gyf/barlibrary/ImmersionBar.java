// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary), which no registry serves: colours an
// activity's status bar and switches its icons to dark. Given a status-bar view, the content is laid
// out under the status bar and that view, sized to the bar's height, carries the colour.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {

    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final Activity mActivity;
    private View mStatusBarView;
    private int mStatusBarColor = Color.TRANSPARENT;
    private boolean mDarkFont;
    private float mDarkFontAlpha;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    /** One instance per activity, so settings made in separate calls add up until init(). */
    public static ImmersionBar with(Activity activity) {
        synchronized (BARS) {
            ImmersionBar bar = BARS.get(activity);
            if (bar == null) {
                bar = new ImmersionBar(activity);
                BARS.put(activity, bar);
            }
            return bar;
        }
    }

    public ImmersionBar statusBarView(View view) {
        mStatusBarView = view;
        return this;
    }

    public ImmersionBar statusBarColor(@ColorRes int statusBarColor) {
        mStatusBarColor = ContextCompat.getColor(mActivity, statusBarColor);
        return this;
    }

    /**
     * @param statusAlpha where the system cannot draw dark icons, the bar colour is darkened by this
     *                    fraction instead so light icons stay readable
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        mDarkFont = isDarkFont;
        mDarkFontAlpha = statusAlpha;
        return this;
    }

    public void init() {
        Window window = mActivity.getWindow();
        View decor = window.getDecorView();
        int color = mStatusBarColor;
        int visibility = decor.getSystemUiVisibility();
        if (mDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (mDarkFont) {
                color = ColorUtils.blendARGB(color, Color.BLACK, mDarkFontAlpha);
            }
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (mStatusBarView != null) {
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(Color.TRANSPARENT);
            ViewGroup.LayoutParams lp = mStatusBarView.getLayoutParams();
            if (lp != null) {
                lp.height = getStatusBarHeight();
                mStatusBarView.setLayoutParams(lp);
            }
            mStatusBarView.setBackgroundColor(color);
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(color);
        }
        decor.setSystemUiVisibility(visibility);
    }

    public void destroy() {
        synchronized (BARS) {
            BARS.remove(mActivity);
        }
    }

    private int getStatusBarHeight() {
        int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }
}
