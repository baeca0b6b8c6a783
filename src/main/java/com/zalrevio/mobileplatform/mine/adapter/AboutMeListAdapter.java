/*
 * Backs a list whose rows all share one layout: a left label, a right image, an icon and a label,
 * an expand arrow and a divider. getView inflates that layout only when the list has no view to
 * recycle. It keeps the child views in a Holder stored as the view's tag, then hands the row to
 * the registered IbinderViewListener, which fills it from the shared data list. The adapter itself
 * never writes text or images into a row.
 */
package com.zalrevio.mobileplatform.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.CircularImage;

import java.util.ArrayList;

public class AboutMeListAdapter<T> extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<T> datas;
    /**
     * May be left null; rows then come back showing only the layout's defaults.
     */
    public IbinderViewListener<T> mIbinderViewListener;

    public static interface IbinderViewListener<T> {
        /**
         * Gets the adapter's own list rather than a copy, plus the position, so the listener picks
         * the row's item from datas itself.
         */
        void onBinderView(int position, View convertView, ViewGroup parent, Holder holder, ArrayList<T> datas);
    }

    public static class Holder {
        public TextView left_label;
        public CircularImage right_img;
        public TextView right_icon;
        public TextView right_label;
        public ImageView expandImage;
        public View divider;

        public RelativeLayout itemLayout;
    }

    public AboutMeListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.datas = new ArrayList<T>();
    }

    public AboutMeListAdapter(Context context, ArrayList<T> myData) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // A null list is swapped for an empty one, so getCount and getItem see a list after this
        // constructor.
        this.datas = (myData == null) ? new ArrayList<T>() : myData;
    }

    @Override
    public int getCount() {
        return (datas == null) ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the size give null instead of throwing.
        return (datas != null && position < datas.size()) ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    public void setData(ArrayList<T> myData) {
        this.datas = (myData == null) ? new ArrayList<T>() : myData;
        // The new list is kept by reference, and the notify makes the list call getView again for
        // the rows it shows.
        notifyDataSetChanged();
    }

    public void setIbinderViewListener(IbinderViewListener<T> mIbinderViewListener) {
        this.mIbinderViewListener = mIbinderViewListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            // 为每个item生成一个view
            convertView = inflater.inflate(R.layout.view_about_me_edit_list_item, null);
            holder = new Holder();
            holder.left_label = (TextView) convertView.findViewById(R.id.left_label);
            holder.right_img = (CircularImage) convertView.findViewById(R.id.right_img);
            holder.right_icon = (TextView) convertView.findViewById(R.id.right_icon);
            holder.right_label = (TextView) convertView.findViewById(R.id.right_label);
            holder.expandImage = (ImageView) convertView.findViewById(R.id.expandImage);
            holder.divider = (View) convertView.findViewById(R.id.divider);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
            // The tag lets a recycled view skip the findViewById lookups above on later calls.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindView(position, convertView, parent, holder);
        return convertView;
    }

    private void bindView(int position, View convertView, ViewGroup parent, Holder holder) {
        if (this.mIbinderViewListener != null) {
            this.mIbinderViewListener.onBinderView(position, convertView, parent, holder, this.datas);
        }
    }

}
