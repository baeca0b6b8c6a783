/*
 * Bottom tab bar bound to a ViewPager: it builds one TabItemView per adapter page, with equal
 * widths, and keeps one tab selected. Selection flows one way. A tab click moves the pager, and
 * the pager's page-selected callback calls setCurrentItem, which recolours and reselects the tabs.
 * Titles and icons are set only when the adapter implements IconPagerAdapter.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页底部页签栏：每页一个等宽的TabItemView（图标、标题、角标），点击切换页面，随页面切换选中
 */
public class TabPageIndicator extends LinearLayout {

    private ViewPager viewPager;
    private final List<TabItemView> tabs = new ArrayList<>();
    /**
     * -1 means no tab is selected yet; setCurrentItem skips an index equal to this.
     */
    private int selectedIndex = -1;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
        }
    };

    public TabPageIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * 绑定ViewPager，其adapter须实现IconPagerAdapter
     */
    public void setViewPager(ViewPager pager) {
        // Rebinding the same pager returns here and does not rebuild the tabs.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageChangeListener);
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        removeAllViews();
        tabs.clear();
        // Reset so the final setCurrentItem call is not skipped when the pager stays on the index
        // that was selected before the rebuild.
        selectedIndex = -1;
        PagerAdapter adapter = viewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        for (int i = 0; i < adapter.getCount(); i++) {
            TabItemView tab = new TabItemView(getContext());
            if (iconAdapter != null) {
                tab.setPageIndicatorText(iconAdapter.getTitleId(i));
                tab.setPageIndicatorIcon(iconAdapter.getIconResId(i));
            }
            // Every tab starts with its badge hidden.
            tab.setBadgeVisibility(View.GONE);
            final int index = i;
            // Jumps without animation. The tab is then selected through pageChangeListener, not by
            // this handler.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(index, false));
            // Width 0 with weight 1 splits the bar evenly, e.g. four pages on a 1080-pixel bar get
            // 270 pixels each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        setCurrentItem(viewPager.getCurrentItem());
    }

    private void setCurrentItem(int index) {
        // Out-of-range indexes are ignored, so a pager with no pages leaves nothing selected.
        if (index == selectedIndex || index < 0 || index >= tabs.size()) {
            return;
        }
        selectedIndex = index;
        int selectedColor = ContextCompat.getColor(getContext(), R.color.tab_text_color_selected);
        int normalColor = ContextCompat.getColor(getContext(), R.color.main_text_right_color);
        for (int i = 0; i < tabs.size(); i++) {
            TabItemView tab = tabs.get(i);
            boolean selected = i == index;
            // The icon is a state list drawable, so the selected state switches it.
            tab.setSelected(selected);
            tab.setTabTextColor(selected ? selectedColor : normalColor);
        }
    }

    /**
     * @return 第position个页签，不存在时为null
     */
    public TabItemView getTab(int position) {
        if (position < 0 || position >= tabs.size()) {
            return null;
        }
        return tabs.get(position);
    }
}
