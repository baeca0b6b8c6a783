/*
 * Small view helpers. They set a background while tolerating a null view, enlarge a view's touch
 * area through its parent's TouchDelegate, and copy plain text to the clipboard using the app-wide
 * context from MySoftCommonDataManager.
 */
package com.zalrevio.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;

import com.zalrevio.common.MySoftCommonDataManager;

/**
 * View 工具
 */
public class ViewUtil {

    /**
     * enlargeClickRect 不指定时四边各扩大的距离（dp）
     */
    private static final int DEFAULT_ENLARGE_DP = 10;

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void enlargeClickRect(View view) {
        enlargeClickRect(view, DEFAULT_ENLARGE_DP, DEFAULT_ENLARGE_DP, DEFAULT_ENLARGE_DP, DEFAULT_ENLARGE_DP);
    }

    /**
     * 把 view 的点击区域向四边扩大（dp），由父 View 的 TouchDelegate 转交；父 View 只能有一个 TouchDelegate
     */
    public static void enlargeClickRect(final View view, final int left, final int top, final int right, final int bottom) {
        // The TouchDelegate lives on the parent, so a view without a View parent cannot be
        // enlarged.
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        // Posting waits for layout, because getHitRect gives an empty rect before the view has
        // been laid out.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                // Each side is converted from dp on its own; at density 2, the default 10 dp grows
                // each side by 20 px.
                rect.left -= dp(view, left);
                rect.top -= dp(view, top);
                rect.right += dp(view, right);
                rect.bottom += dp(view, bottom);
                // This replaces any delegate already on the parent, so enlarging two siblings
                // leaves only the last one enlarged.
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * The float pixel value is truncated, so at density 1.5, 10 dp gives 15 and 3 dp gives 4.
     */
    private static int dp(View view, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics());
    }

    /**
     * 复制文本到剪贴板
     */
    public static void setClipText(String text) {
        Context context = MySoftCommonDataManager.getInstance().getContext();
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
