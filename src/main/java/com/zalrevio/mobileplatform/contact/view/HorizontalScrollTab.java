/*
 * Shows a horizontally scrolling strip of bold text tabs, one per PersonInfoInTenant, and reports
 * its scroll state to a listener. addTabs rebuilds the strip. Each entry becomes a TextView tagged
 * with its org id and is added both to the inner LinearLayout and to myTabViews, so index i in
 * myTabViews is the i-th child and the i-th entry. Click handlers are attached by index
 * afterwards. Scroll tracking needs a Handler from setHandler: without one, moves still report
 * TOUCH_SCROLL, but lifting the finger never starts the polling that reports FLING and IDLE.
 */
package com.zalrevio.mobileplatform.contact.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.mobileplatform.contact.entity.PersonInfoInTenant;

import java.util.ArrayList;

/**
 * 带Tab的横向ScrollView
 */
public class HorizontalScrollTab extends HorizontalScrollView {
    private LinearLayout tabContent;
    private Context context;
    private ArrayList<View> myTabViews;
    private ArrayList<PersonInfoInTenant> personInfoInTenants;
    /**
     * Scroll X from the previous sample taken by scrollRunnable. The far-off start value keeps the
     * very first sample from matching it, so that sample reports FLING.
     */
    private int currentX = -9999999;  // 标识当前的x的位置
    private ScrollType scrollType = ScrollType.IDLE;   // 当前View的滑动状态
    private ScrollViewListener scrollViewListener;     // 滑动状态改变的监听
    /**
     * Milliseconds between scroll-position samples after the finger is lifted.
     */
    private int scrollDealy = 50;
    private Handler mHandler;

    public HorizontalScrollTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }


    public HorizontalScrollTab(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    /**
     * Called from both constructors; creates the tab container at MATCH_PARENT (-1) in both
     * directions and attaches it as the scroll view's only child.
     */
    private void initView(Context context) {
        myTabViews = new ArrayList<>();
        myTabViews.clear();

        tabContent = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        tabContent.setLayoutParams(layoutParams);
        addView(tabContent);
        if (null != personInfoInTenants) {
            addTabs(personInfoInTenants);
        }
    }

    /**
     * Replaces every tab. The list and container are cleared first, so a second call shows only
     * the new set, and a null list leaves the strip empty. Click listeners on the old views are
     * dropped with them.
     */
    public void addTabs(ArrayList<PersonInfoInTenant> personInfoInTenants) {
        myTabViews.clear();
        tabContent.removeAllViews();
        this.personInfoInTenants = personInfoInTenants;

        if (personInfoInTenants != null) {
            for (int i = 0; i < personInfoInTenants.size(); i++) {
                addTab(personInfoInTenants.get(i).getOrgId(), personInfoInTenants.get(i).getOrgName(), i);
            }
        }
    }

    public void removeAllTabs() {
        if (myTabViews != null && tabContent != null) {
            myTabViews.clear();
            tabContent.removeAllViews();
            tabContent.postInvalidate();
        }
    }

    /**
     * Appends one tab at the end of the strip and stores the org id in the view tag, where a click
     * handler can read it with getTag(). WRAP_CONTENT (-2) makes each tab as wide as its title
     * plus the 10 dp margins; text size 16 is in sp.
     */
    public void addTab(String ID, String title, int position) {
        TextView textView = new TextView(context);
        textView.setTag(ID);
        textView.setText(title);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(16);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
        textParams.leftMargin = DensityUtils.dip2px(10f);
        textParams.rightMargin = DensityUtils.dip2px(10f);
        textView.setPadding(DensityUtils.dip2px(6f), DensityUtils.dip2px(21f), DensityUtils.dip2px(6f), 0);
        textView.setLayoutParams(textParams);

        if ((tabContent != null) && (myTabViews != null)) {
            tabContent.addView(textView);
            myTabViews.add(textView);
        }
    }

    /**
     * 设置点击事件
     */
    public void setOnTabItemClickListener(int location, OnClickListener onclickListener) {
        TextView tab = getView(location);
        if (tab != null) {
            tab.setOnClickListener(onclickListener);
        }
    }

    public TextView getView(int location) {
        // Valid indexes are 0 to size-1, so an empty list rejects every index. The cast holds
        // because addTab stores only TextViews.
        if (myTabViews != null && location > -1 && location < myTabViews.size() && myTabViews.size() > 0) {
            return (TextView) myTabViews.get(location);
        }
        return null;
    }

    public ArrayList<View> getViews() {
        if (null == myTabViews) {
            return new ArrayList<View>();
        }
        // Returns the live list, not a copy, so changes made by the caller also change what
        // getView sees.
        return myTabViews;
    }

    /**
     * A move marks touch scrolling and cancels any pending poll, so no stop is reported while the
     * finger is down. Lifting the finger starts polling to find when the fling ends. Every event
     * is still passed to HorizontalScrollView, so scrolling itself works.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:    // 触摸滑动状态
                scrollType = ScrollType.TOUCH_SCROLL;
                if (scrollViewListener != null)
                    scrollViewListener.onScrollChanged(scrollType);

                if (mHandler != null) mHandler.removeCallbacks(scrollRunnable);
                break;
            case MotionEvent.ACTION_UP: //离开
                if (mHandler != null)
                    mHandler.post(scrollRunnable);
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Compares getScrollX with the previous sample. If it is unchanged, IDLE is reported and
     * polling ends; otherwise FLING is reported, the position is stored and the check is
     * rescheduled after scrollDealy ms. Example: samples 120, 180, 180 report FLING, FLING, IDLE.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == currentX) { // 当前位置等于上一次位置，说明滑动已停止
                LogUtil.i(getClass(), "停止滚动");
                scrollType = ScrollType.IDLE;
                if (scrollViewListener != null)
                    scrollViewListener.onScrollChanged(scrollType);
                if (mHandler != null)
                    mHandler.removeCallbacks(this);
                return;
            }
            // 依然在滚动
            LogUtil.i(getClass(), "Fling。。。。。");
            scrollType = ScrollType.FLING;
            if (scrollViewListener != null)
                scrollViewListener.onScrollChanged(scrollType);
            currentX = getScrollX();
            // 间隔一段时间继续判断
            if (mHandler != null)
                mHandler.postDelayed(this, scrollDealy);
        }
    };

    /**
     * 设置Handler
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * 设置滑动状态的监听
     */
    public void setOnScrollStateChangedListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * 滑动状态改变事件
     */
    public interface ScrollViewListener {
        /**
         * Called on every report, not only on changes: TOUCH_SCROLL on each move event and FLING
         * on each poll while the position moves.
         */
        public void onScrollChanged(ScrollType scrollType);
    }

    /**
     * 滑动状态的枚举
     */
    public enum ScrollType {
        IDLE,           // 滑动停止
        TOUCH_SCROLL,   // 滑动中
        /**
         * Reported by scrollRunnable after release while the position keeps changing between
         * samples.
         */
        FLING           // 抬起
    }

}
