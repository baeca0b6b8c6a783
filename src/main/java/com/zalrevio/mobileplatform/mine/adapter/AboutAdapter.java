/*
 * Feeds a ListView of AboutItem rows that all share one layout, view_about_yzs_item. getView
 * inflates a row only when no recycled view is passed, caches its five child views in a Holder
 * kept as the view's tag, and hands position, view, holder and the whole item list to the
 * registered IBinderViewListener, which fills in text and images. With no listener set, rows keep
 * whatever the layout or an earlier binding left in them.
 */
package com.zalrevio.mobileplatform.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.mobileplatform.mine.entity.AboutItem;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class AboutAdapter extends BaseAdapter {
    private ArrayList<AboutItem> items;
    private LayoutInflater inflater;
    private Context context;

    public AboutAdapter(Context context, ArrayList<AboutItem> myData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount reports 0 rather than failing. A non-null
        // list is kept by reference, so changes made to it elsewhere show on the next getCount or
        // getView call.
        this.items = (myData == null) ? new ArrayList<>() : myData;
    }

    public IBinderViewListener iBinderViewListener;

    public void setBinderViewListener(IBinderViewListener iBinderViewListener) {
        this.iBinderViewListener = iBinderViewListener;
    }

    public interface IBinderViewListener {
        void onBinderView(int position, View convertView, ViewGroup parent, Holder holder, ArrayList<AboutItem> items);
    }

    @Override
    public int getCount() {
        return ListUtil.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public AboutItem getItem(int position) {
        // Positions outside the list give null instead of throwing.
        return ListUtil.isNotOutOfBounds(items, position) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.view_about_yzs_item, parent, false);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.expandImage = convertView.findViewById(R.id.expandImage);
            holder.summary = convertView.findViewById(R.id.summary);
            holder.rightImage = convertView.findViewById(R.id.rightImage);
            holder.title = convertView.findViewById(R.id.title);
            // The tag lets a recycled row skip the five findViewById lookups. The else branch
            // relies on every view passed back having been built here.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindView(position, convertView, parent, holder);
        return convertView;
    }

    private void bindView(int position, View convertView, ViewGroup parent, Holder holder) {
        // Binding is wholly delegated. The listener gets the shared list and reads the item itself
        // by position.
        if (iBinderViewListener != null) {
            iBinderViewListener.onBinderView(position, convertView, parent, holder, items);
        }
    }

    public static class Holder {
        public ImageView icon;
        public TextView title;
        public TextView summary;
        public ImageView expandImage;
        public ImageView rightImage;
    }

}
