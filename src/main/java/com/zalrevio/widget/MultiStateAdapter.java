/*
 * Backs a list that shows either real rows or a single placeholder row for its init, loading,
 * empty or error state. In the NORMAL state the final BaseAdapter methods forward to the abstract
 * getMS methods that subclasses implement. In any other state they report one row, built from the
 * layout id set for that state through setMultiStateResourceId and handed to the matching bind
 * hook. setState stores the state, tells the listener and calls notifyDataSetChanged so the list
 * asks again. The placeholder row takes its height from setHeight, which the list view feeds from
 * its own measured height.
 */
package com.zalrevio.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class MultiStateAdapter extends BaseAdapter {

    private MultiStateListView.State state = MultiStateListView.State.NORMAL;
    private onStateChangeListener stateChangeListener;

    /**
     * Layout ids for the non-normal states. Only values above zero are inflated, so the default -1
     * or a 0 leaves a blank View in that row.
     */
    private int loadingViewResId = -1, emptyViewResId = -1, errorViewResId = -1, initViewResId = -1;

    /**
     * Height in pixels given to each placeholder row. It stays 0, giving a zero-height row, until
     * setHeight is called.
     */
    private int height = 0;

    public MultiStateAdapter() {

    }

    public void setStateChangeListener(onStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public void setMultiStateResourceId(int initViewResId, int loadingViewResId, int emptyViewResId, int failViewResId) {
        this.initViewResId = initViewResId;
        this.loadingViewResId = loadingViewResId;
        this.emptyViewResId = emptyViewResId;
        this.errorViewResId = failViewResId;
    }


    public MultiStateListView.State getState() {
        return state;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * A null state is ignored: the current state is kept and nobody is notified. Setting the same
     * state twice still fires the listener and a refresh.
     */
    public void setState(MultiStateListView.State state) {

        if (state == null) {
            return;
        }

        this.state = state;

        if (stateChangeListener != null) {
            stateChangeListener.onStateChange(state);
        }

        notifyDataSetChanged();
    }

    /**
     * MS开头 说明是多态的，对应 的原来的方法
     */
    public abstract int getMSCount();

    /**
     * Hooks called right after a state layout is inflated, to fill in its content. They do nothing
     * unless overridden.
     */
    public void bindInitView(View view) {

    }

    public void bindErrorView(View view) {

    }

    public void bindEmptyView(View view) {

    }

    public void bindLoadingView(View view) {

    }


    @Override
    public final int getCount() { // 不允许重写

        // Outside NORMAL the list always has exactly one row, the placeholder, whatever getMSCount
        // would return.
        if (getState() == MultiStateListView.State.NORMAL) {
            return getMSCount();
        } else {//状态  初始化 加载 错误 空
            return 1;
        }
    }

    @Override
    public final Object getItem(int position) {
        if (getState() == MultiStateListView.State.NORMAL) {
            return getMSItem(position);
        } else {//状态  初始化 加载 错误 空
            // With no real data, the position itself is returned as the item.
            return position;
        }
    }

    public abstract Object getMSItem(int position);

    @Override
    public final int getViewTypeCount() {
        // Four extra types are reserved for the four placeholder states, on top of the subclass's
        // own count, which defaults to 1.
        return 4 + getMSViewTypeCount();
    }

    public int getMSViewTypeCount() {
        return 1;
    }

    @Override
    public final int getItemViewType(int position) {
        if (getState() == MultiStateListView.State.NORMAL) {
            return getMSItemViewType(position);
        } else if (getState() == MultiStateListView.State.INIT) {
            return -4;
        } else if (getState() == MultiStateListView.State.ERROR) {
            return -3;
        } else if (getState() == MultiStateListView.State.LOADING) {
            return -2;
        } else {
            return -1;
        }
    }

    public int getMSItemViewType(int position) {
        return 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // Placeholder rows are inflated fresh on every call, and convertView is not reused for
        // them. Each one gets AbsListView layout params with full width and the stored height.
        if (getState() == MultiStateListView.State.NORMAL) {
            return getMSView(position, convertView, parent);
        } else if (getState() == MultiStateListView.State.EMPTY) {
            // An id of 0 or below means no layout was given, so an empty View still holds the row
            // height.
            if (emptyViewResId > 0) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(emptyViewResId, null);

                bindEmptyView(convertView);

            } else {
                convertView = new View(parent.getContext());
            }

            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        } else if (getState() == MultiStateListView.State.ERROR) {
            if (errorViewResId > 0) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(errorViewResId, null);
                bindErrorView(convertView);
            } else {
                convertView = new View(parent.getContext());
            }
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));


        } else if (getState() == MultiStateListView.State.LOADING) {

            if (loadingViewResId > 0) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(loadingViewResId, null);
                bindLoadingView(convertView);
            } else {
                convertView = new View(parent.getContext());
            }
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        } else if (getState() == MultiStateListView.State.INIT) {

            if (initViewResId > 0) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(initViewResId, null);
                bindInitView(convertView);
            } else {
                convertView = new View(parent.getContext());
            }
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        return convertView;
    }


    public abstract View getMSView(int position, View convertView, ViewGroup parent);


    /**
     * 状态改变监听
     */
    public interface onStateChangeListener {
        void onStateChange(MultiStateListView.State state);
    }

}
