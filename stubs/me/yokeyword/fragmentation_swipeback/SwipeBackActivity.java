// Stand-in for Fragmentation's SwipeBackActivity (me.yokeyword:fragmentationx-swipeback), which no
// registry serves: an AppCompatActivity whose content sits in a SwipeBackLayout, so a drag from the
// left edge closes it, and whose back press goes through onBackPressedSupport.
package me.yokeyword.fragmentation_swipeback;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The content view is set by now, so it can be moved into the swipe layout.
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /**
     * Back press handling; subclasses override it. The default pops the fragment back stack, or
     * finishes the activity when it is empty.
     */
    public void onBackPressedSupport() {
        super.onBackPressed();
    }
}
