package com.viewpagerindicator;

/**
 * A pager adapter that gives each page a tab icon and a tab title.
 */
public interface IconPagerAdapter {

    /**
     * @return drawable resource id of the tab icon at the index
     */
    int getIconResId(int index);

    /**
     * @return string resource id of the tab title at the index
     */
    int getTitleId(int index);

    int getCount();
}
