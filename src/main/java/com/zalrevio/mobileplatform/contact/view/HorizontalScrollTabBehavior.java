/*
 * Keeps the tab strip drawn just below the AppBarLayout inside a CoordinatorLayout. The app bar is
 * declared as the dependency, and each time it moves or resizes, the strip is shifted down to the
 * app bar's bottom edge.
 */
package com.zalrevio.mobileplatform.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.weizhushou.R;

/**
 * 随着标题栏的滑动而滑动
 */
public class HorizontalScrollTabBehavior extends CoordinatorLayout.Behavior<HorizontalScrollTab> {
    public static final String TAG = "HorizontalScrollTabBehavior";
    private float toolbarHeightInPixel;
    private final float statusBarHeight;

    public HorizontalScrollTabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.statusBarHeight = DensityUtils.getStatusBarHeight(context);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, HorizontalScrollTab child, View dependency) {
        toolbarHeightInPixel = 0;
        if (null != parent)
            toolbarHeightInPixel = ((RelativeLayout) parent.findViewById(R.id.innerHeadView)).getMeasuredHeight();
        // Only an AppBarLayout sibling counts as a dependency, so onDependentViewChanged runs only
        // for it.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, HorizontalScrollTab child, View dependency) {
        if (null != dependency) {
            // Translation follows the app bar's bottom: an app bar spanning 0 to 180 px gives
            // translationY 180, and collapsing it to a bottom of 56 moves the strip to 56.
            float offset = dependency.getBottom();
            child.setTranslationY(offset);
        }
        return super.onDependentViewChanged(parent, child, dependency);
    }
}
