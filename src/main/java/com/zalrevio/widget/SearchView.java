/*
 * Search bar that inflates its layout into itself and exposes the text view and the microphone
 * icon, so callers can attach their own click handlers.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevio.weizhushou.R;

/**
 * 列表顶部的搜索栏：点击整栏进入搜索，点击话筒进入语音搜索（点击事件由使用者设置）
 */
public class SearchView extends LinearLayout {

    private TextView textView;
    private ImageView micIcon;

    public SearchView(Context context) {
        super(context);
        initView(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the layout's views become children of this LinearLayout and
        // findViewById finds them right away.
        LayoutInflater.from(context).inflate(R.layout.widget_search_view, this, true);
        textView = (TextView) findViewById(R.id.text);
        micIcon = (ImageView) findViewById(R.id.micIcon);
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getMicIcon() {
        return micIcon;
    }
}
