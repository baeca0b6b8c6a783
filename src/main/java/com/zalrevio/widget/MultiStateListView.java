/*
 * A list view that owns a MultiStateAdapter and gives it the layouts to show for each non-normal
 * state and the height those rows should fill. The layout ids come from XML attributes in init or
 * from the setters, and setAdapter copies them into the adapter once. onMeasure then passes the
 * list's measured height to the adapter on every measure pass.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zalrevio.weizhushou.R;

public class MultiStateListView extends WaterMarkListView {

    private MultiStateAdapter adapter;

    /**
     * loading view layout res id
     */
    private int loadingViewResId;
    /**
     * empty view layout res id
     */
    private int emptyViewResId;
    /**
     * error view layout res id
     */
    private int errorViewResId;

    private int initViewResId;

    public MultiStateListView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Only this overload stores the adapter and copies the layout ids. Ids changed through the
     * setters after this call do not reach the adapter already set.
     */
    public void setAdapter(MultiStateAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        this.adapter.setMultiStateResourceId(getInitViewResId(),getLoadingViewResId(),getEmptyViewResId(),getErrorViewResId());

    }

    public MultiStateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultiStateListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Attributes are read by index within the MultiStateListView styleable. An attribute left out
     * yields 0, which the adapter treats as no layout. Without attrs the ids keep their default 0.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MultiStateListView);
            loadingViewResId = array.getResourceId(3, 0);
            emptyViewResId = array.getResourceId(0, 0);
            errorViewResId = array.getResourceId(1, 0);
            initViewResId = array.getResourceId(2, 0);
            array.recycle();
        }

    }

    /**
     * get loading view
     */
    public int getLoadingViewResId() {
        return loadingViewResId;
    }

    /**
     * set loading view layout res id
     *
     * @param loadingViewResId res id
     */
    public void setLoadingViewResId(int loadingViewResId) {
        this.loadingViewResId = loadingViewResId;
    }

    public int getEmptyViewResId() {
        return emptyViewResId;
    }

    /**
     * set empty view
     *
     * @param emptyViewResId res id
     */
    public void setEmptyViewResId(int emptyViewResId) {
        this.emptyViewResId = emptyViewResId;
    }


    /**
     * get error view
     */
    public int getErrorViewResId() {
        return errorViewResId;
    }

    /**
     * set error view
     *
     * @param errorViewResId res id
     */
    public void setErrorViewResId(int errorViewResId) {
        this.errorViewResId = errorViewResId;
    }

    public int getInitViewResId() {
        return initViewResId;
    }

    public void setInitViewResId(int initViewResId) {
        this.initViewResId = initViewResId;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This is read after super.onMeasure, so the value is this pass's result. The adapter uses
        // it as the height of its single placeholder row, so that row fills the list.
        int measuredHeight = getMeasuredHeight();
        if (adapter != null) {
            adapter.setHeight(measuredHeight);
        }
    }

    /**
     * NORMAL shows the adapter's real rows, and each other value shows one placeholder row.
     */
    public  enum State {
        INIT,
        LOADING,
        EMPTY,
        ERROR,
        NORMAL
    }

}
