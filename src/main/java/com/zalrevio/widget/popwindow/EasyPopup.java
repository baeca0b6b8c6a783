/*
 * Builds a PopupWindow through chained setters and shows it beside an anchor or at a window
 * location, optionally dimming the host activity. Calls go in order: setContentView, the other
 * setters, apply, then a show method. apply creates the window and calls the view listener; a show
 * method called before apply does nothing. Dimming adds a ColorDrawable to the activity's root
 * overlay, and the dismiss listener removes it, so dimParent and dimDrawable hold the dim state
 * between show and dismiss.
 */
package com.zalrevio.widget.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口：链式设置内容布局、外部点击关闭和背景变暗，apply()后显示
 */
public class EasyPopup {

    /** Vertical position for {@link #showAtAnchorView}. */
    public static final int VERTICAL_CENTER = 0;
    public static final int VERTICAL_ABOVE = 1;
    public static final int VERTICAL_BELOW = 2;
    /** Horizontal position for {@link #showAtAnchorView}. */
    public static final int HORIZONTAL_CENTER = 0;
    public static final int HORIZONTAL_LEFT = 1;
    public static final int HORIZONTAL_RIGHT = 2;

    public interface OnViewListener {
        /**
         * 内容布局创建后调用，用于查找和设置控件
         */
        void initViews(View contentView, EasyPopup popup);
    }

    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    private boolean focusAndOutsideEnable = true;
    /**
     * Off by default; dimColor is used only when this is enabled.
     */
    private boolean backgroundDimEnable = false;
    private int dimColor = Color.parseColor("#66000000");
    private ColorDrawable dimDrawable;
    private ViewGroup dimParent;
    private OnViewListener onViewListener;
    private PopupWindow.OnDismissListener onDismissListener;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        this.context = context;
        // The layout is inflated without a parent, so its root layout params are dropped and the
        // window sizes it to wrap_content.
        this.contentView = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    /**
     * 可获取焦点，并且点击外部时关闭
     */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        this.focusAndOutsideEnable = enable;
        return this;
    }

    /**
     * 显示时窗口背景变暗
     */
    public EasyPopup setBackgroundDimEnable(boolean enable) {
        this.backgroundDimEnable = enable;
        return this;
    }

    public EasyPopup setDimColor(int color) {
        this.dimColor = color;
        return this;
    }

    public EasyPopup setOnViewListener(OnViewListener listener) {
        this.onViewListener = listener;
        return this;
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    /**
     * 按设置创建弹窗，之后可以显示
     */
    public EasyPopup apply() {
        // contentView must already be set; the window is sized to its content.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(focusAndOutsideEnable);
        // One flag drives both focus and outside touch, so a popup that closes on outside taps
        // also takes focus.
        popupWindow.setOutsideTouchable(focusAndOutsideEnable);
        // A background is needed for outside touches to reach the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Removing the dim here covers every way the popup closes, including outside taps.
        popupWindow.setOnDismissListener(() -> {
            clearDim();
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        });
        if (onViewListener != null) {
            // This runs after the window exists, so the listener may keep the popup it is given
            // and call dismiss on it later.
            onViewListener.initViews(contentView, this);
        }
        return this;
    }

    /**
     * 相对锚点显示
     *
     * @param vertical   VERTICAL_CENTER、VERTICAL_ABOVE 或 VERTICAL_BELOW
     * @param horizontal HORIZONTAL_CENTER、HORIZONTAL_LEFT 或 HORIZONTAL_RIGHT
     */
    public void showAtAnchorView(View anchor, int vertical, int horizontal) {
        if (popupWindow == null || anchor == null) {
            return;
        }
        // The content is measured without limits, because it may not be laid out yet; this gives
        // its natural size.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        int x;
        int y;
        switch (vertical) {
            case VERTICAL_ABOVE:
                // showAsDropDown counts offsets from the anchor's bottom-left corner; above lifts
                // the popup by the anchor height plus the popup height, so a 40 px anchor and a
                // 100 px popup give y = -140.
                y = -(anchor.getHeight() + popupHeight);
                break;
            case VERTICAL_BELOW:
                y = 0;
                break;
            default:
                // Center lifts by half that sum, which lines up the middles: -(40 + 100) / 2 =
                // -70.
                y = -(anchor.getHeight() + popupHeight) / 2;
                break;
        }
        switch (horizontal) {
            case HORIZONTAL_LEFT:
                // Left puts the popup's right edge at the anchor's left edge; right starts the
                // popup at the anchor's right edge.
                x = -popupWidth;
                break;
            case HORIZONTAL_RIGHT:
                x = anchor.getWidth();
                break;
            default:
                // Centered: a 200 px anchor and a 120 px popup give x = 40.
                x = (anchor.getWidth() - popupWidth) / 2;
                break;
        }
        applyDim();
        popupWindow.showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (popupWindow == null || parent == null) {
            return;
        }
        applyDim();
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void applyDim() {
        Activity activity = findActivity(context);
        // Dimming needs an Activity window; if the context does not wrap one, dimming is skipped
        // without notice.
        if (!backgroundDimEnable || activity == null) {
            return;
        }
        // Any earlier dim is removed first, so repeated shows do not stack drawables.
        clearDim();
        dimParent = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        dimDrawable = new ColorDrawable(dimColor);
        // The overlay does not size its drawables, so the bounds are set to the root's size at
        // this moment.
        dimDrawable.setBounds(0, 0, dimParent.getWidth(), dimParent.getHeight());
        dimParent.getOverlay().add(dimDrawable);
    }

    private void clearDim() {
        if (dimParent != null && dimDrawable != null) {
            dimParent.getOverlay().remove(dimDrawable);
        }
        dimParent = null;
        dimDrawable = null;
    }

    private static Activity findActivity(Context context) {
        // This walks through wrapped contexts, because a themed wrapper around an activity is not
        // itself an Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
