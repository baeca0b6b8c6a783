// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: lays
// the adapter's titles side by side in equal widths with the indicator over them, and moves the
// selection and the indicator as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter mAdapter;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private final List<IPagerTitleView> mTitles = new ArrayList<>();
    private int mSelectedIndex;
    private int mScrollPosition;
    private float mScrollOffset;

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Only stores the adapter: titles are built in onAttachToMagicIndicator, so an adapter set
        // later shows nothing until the next attach, whereas the library's navigator rebuilds its
        // titles when a new adapter is set.
        mAdapter = adapter;
    }

    /** Built when the navigator is attached to its MagicIndicator; null before that. */
    public LinearLayout getTitleContainer() {
        return mTitleContainer;
    }

    public void onAttachToMagicIndicator() {
        removeAllViews();
        mTitles.clear();
        mIndicator = null;
        mTitleContainer = new LinearLayout(getContext());
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(context, i);
            mTitles.add(title);
            // Every title gets an equal share of the width and the row never scrolls, whereas the
            // library's CommonNavigator does this only in adjust mode and otherwise lays titles
            // out at their own widths in a scrollable row.
            mTitleContainer.addView((View) title,
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator != null) {
            addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        onPageSelected(Math.min(mSelectedIndex, Math.max(count - 1, 0)));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mIndicator == null || mTitleContainer == null) {
            return;
        }
        List<Rect> titleBounds = new ArrayList<>();
        List<Rect> contentBounds = new ArrayList<>();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            Rect bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            titleBounds.add(bounds);
            Rect content = new Rect(bounds);
            if (v instanceof TextView && !TextUtils.isEmpty(((TextView) v).getText())) {
                TextView tv = (TextView) v;
                int textWidth = (int) tv.getPaint().measureText(tv.getText().toString());
                int center = bounds.centerX();
                content.left = center - textWidth / 2;
                content.right = content.left + textWidth;
            }
            contentBounds.add(content);
        }
        mIndicator.onPositionDataProvide(titleBounds, contentBounds);
        mIndicator.onPageScrolled(mScrollPosition, mScrollOffset);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        for (int i = 0; i < mTitles.size(); i++) {
            float fraction;
            if (i == position) {
                fraction = 1f - positionOffset;
            } else if (i == position + 1) {
                fraction = positionOffset;
            } else {
                fraction = 0f;
            }
            mTitles.get(i).onSelectionChanged(fraction);
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        mSelectedIndex = position;
        onPageScrolled(position, 0f, 0);
    }
}
