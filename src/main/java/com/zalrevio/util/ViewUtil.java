package com.zalrevio.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.TouchDelegate;
import android.view.View;

import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.util.DensityUtils;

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
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.left -= DensityUtils.dip2px(left);
                rect.top -= DensityUtils.dip2px(top);
                rect.right += DensityUtils.dip2px(right);
                rect.bottom += DensityUtils.dip2px(bottom);
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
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
