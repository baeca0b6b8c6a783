/*
 * Pager adapter that turns a shared list of MainActivity tabs into pages: each tab supplies the
 * fragment class, title string resource and icon, and the adapter also serves icons and titles to
 * a view-pager indicator.
 */
package com.zalrevio.mobileplatform.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalrevio.mobileplatform.activity.MainActivity;
import com.zalrevio.mobileplatform.fragment.BaseFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private Context mContext;
    private List<MainActivity.Tab<? extends BaseFragment>> mTabList;

    public MainFragmentAdapter(FragmentManager fm, Context context, List<MainActivity.Tab<? extends BaseFragment>> tabList) {
        super(fm);
        mContext = context;
        mTabList = tabList;
    }

    @Override
    public Fragment getItem(int position) {
        // Creates the fragment by class name and stores it back on the tab so the tab holds the
        // live instance; the cast fails if the tab's class is not a BaseFragment.
        Fragment fragment = Fragment.instantiate(mContext, mTabList.get(position).getClassName().getName(), null);
        mTabList.get(position).setInstance((BaseFragment) fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mTabList.get(position).getTitleId());
    }

    @Override
    public int getIconResId(int index) {
        return mTabList.get(index).getIcon();
    }

    @Override
    public int getTitleId(int index) {
        return mTabList.get(index).getTitleId();
    }

    @Override
    public int getCount() {
        return mTabList.size();
    }
}
