/*
 * A compound view that inflates one layout holding a label TextView and a badge TextView, then
 * passes text, badge, visibility, drawable and typeface setters on to them. Both constructors call
 * initView, so the child views exist before any setter runs.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevio.weizhushou.R;

public class TextviewBadge extends LinearLayout{
	 private TextView badge,text;
	 private View mTextviewBadge;

	public TextviewBadge (Context context) {
		super(context);
		initView(context);
	}

	public TextviewBadge (Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mTextviewBadge = LayoutInflater.from(context).inflate(R.layout.view_textview_badge, null) ;
		addView(mTextviewBadge, new LayoutParams(0,LayoutParams.MATCH_PARENT,1));
		// The inflated layout must contain the ids text and badge; otherwise these fields stay
		// null and every setter throws NullPointerException.
		text = ((TextView)mTextviewBadge.findViewById(R.id.text));
		badge = ((TextView)mTextviewBadge.findViewById(R.id.badge));
	}


	public void setPageIndicatorText(int resid) {
		text.setText(resid);
	}
	
	public void setPageIndicatorText(String res) {
		text.setText(res);
	}
	
	public void setPageIndicatorText(CharSequence res) {
		text.setText(res);
	}
	/**
	 * 消息
	 */
	public void setBadgeText(int resid) {
		badge.setText(resid);
	}
	public void setBadgeText(String res) {
		badge.setText(res);
	}
	
	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; GONE also releases the badge's space.
	 */
	public void setBadgeVisibility(int visibility){
		badge.setVisibility(visibility);
	}

	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
			                                            Drawable right, Drawable bottom){
		text.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	/**
	 * These integers are drawable resource ids, where 0 leaves that side empty.
	 */
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
			int right, int bottom){
		text.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}
	
	public void setTypeface(Typeface tf){
		text.setTypeface(tf);
	}
}
