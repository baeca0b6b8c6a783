/*
 * ListView that measures to the full height of all its items, for use inside a ScrollView.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：高度随内容展开，放在ScrollView中使用
 */
public class MySoftListView extends ListView {

    public MySoftListView(Context context) {
        super(context);
    }

    public MySoftListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySoftListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can carry lets ListView measure every item;
        // the top two bits hold the mode, hence the shift by 2.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
