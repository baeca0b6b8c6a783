/*
 * Resizes an activity's content view to the visible window height while the soft keyboard shows,
 * for layouts where adjustResize has no effect. assistActivity must run after the content view is
 * set. It records the first child of the content frame and listens to its global layout passes.
 * Each pass compares the visible frame with the root height and sets the child's height.
 */
package com.zalrevio.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏（沉浸式）页面中软键盘弹出时 adjustResize 不起作用：按可见区域调整内容高度，使输入框不被遮住
 */
public class SoftHideKeyBoardUtil {
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams layoutParams;
    private final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            possiblyResizeChildOfContent();
        }
    };

    public void assistActivity(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        mChildOfContent = content.getChildAt(0);
        layoutParams = mChildOfContent.getLayoutParams();
        // The listener stays registered until unAssist() removes it.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void unAssist() {
        if (mChildOfContent != null) {
            mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            mChildOfContent = null;
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom of the visible frame is used, so a status bar at the top does not reduce the
        // measured height.
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap of more than a quarter of the root height counts as a keyboard. Example: root
            // 2000 and visible bottom 1200 give a gap of 800, which is above 500, so the height
            // becomes 1200. A bottom of 1900 gives a gap of 100, which restores MATCH_PARENT.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘弹出
                layoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
