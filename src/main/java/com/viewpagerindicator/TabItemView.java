/*
 * Builds one indicator tab from an inflated layout that holds a label, a badge and an icon, then
 * exposes setters that forward to those child views. Both constructors run initView, so the child
 * references are set before any setter can be called. The setters pass straight through and keep
 * no state of their own.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevio.util.BadgeUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.LangTextView;

public class TabItemView extends LinearLayout {
    private View tabItemView;
    private LangTextView text;
    private TextView badge;
    private ImageView tabIcon;
    public TabItemView(Context context) {
        super(context);
        initView(context);
    }
    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    /**
     * The findViewById results are cast without checks. The layout must contain views with these
     * ids and types, or a ClassCastException or a later NullPointerException follows.
     */
    private void initView(Context context){
        tabItemView = LayoutInflater.from(context).inflate(R.layout.view_textview_badge, null);
        // Inflating with a null parent drops the layout root's own params. These params are
        // supplied instead: zero width with weight 1 makes the child fill this LinearLayout's
        // horizontal space.
        this.addView(tabItemView,new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1));
        text = (LangTextView) tabItemView.findViewById(R.id.text);
        badge = (TextView) tabItemView.findViewById(R.id.badge);
        tabIcon = (ImageView) tabItemView.findViewById(R.id.tabIcon);
    }
    public void setPageIndicatorText(int id){
        this.text.setTextById(id);
    }


    public void setBadgeLayoutParams(RelativeLayout.LayoutParams params){
        badge.setLayoutParams(params);
    }

    /**
     * The cast succeeds only while the badge's current params are RelativeLayout ones, whether
     * they came from the layout or from setBadgeLayoutParams.
     */
    public RelativeLayout.LayoutParams getBadgeLayoutParams(){
        return (RelativeLayout.LayoutParams) badge.getLayoutParams();
    }
    public void setPageIndicatorIcon(int id){
        tabIcon.setBackgroundResource(id);
    }

    /**
     * How the count is shown is left to BadgeUtil, which receives this view's context and the
     * badge view.
     */
    public void setBadgeText(int count){
        BadgeUtil.setMsgCountStyle(this.getContext(), badge, count);
    }
    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setBadgeVisibility(int visibility){
        badge.setVisibility(visibility);
    }
    public void setTypeface(Typeface typeface){
        text.setTypeface(typeface);
    }
    public void setTabTextColor(int color){
        text.setTextColor(color);
    }
}
