// Stand-in for XPopup (com.lxj:xpopup), which no registry serves: a popup whose content, the
// layout from getImplLayoutId(), sits in a white rounded box in the middle of the screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {

    private static final float MAX_WIDTH_FRACTION = 0.8f;

    protected FrameLayout centerPopupContainer;

    public CenterPopupView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        centerPopupContainer = new FrameLayout(context);
        centerPopupContainer.setClickable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        centerPopupContainer.setBackground(bg);
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * MAX_WIDTH_FRACTION);
        addView(centerPopupContainer, new LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The layout of the popup's content; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    @Override
    protected void initPopupContent() {
        int layout = getImplLayoutId();
        if (layout != 0) {
            LayoutInflater.from(getContext()).inflate(layout, centerPopupContainer, true);
        }
    }

    @Override
    protected View getPopupContentView() {
        return centerPopupContainer;
    }
}
