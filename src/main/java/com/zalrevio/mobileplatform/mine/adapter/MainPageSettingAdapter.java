/*
 * Backs a list of home page settings through MultiStateAdapter's getMS* hooks. It shows
 * MainPageSettingItem entries as single rows, category rows or summary text, chosen by each item's
 * type. getMSView builds or reuses the row, keeps its views in a Holder tag, and then calls the
 * registered listener, which fills the icon, title, select marker or summary from the shared list.
 * setData replaces the list and calls notifyDataSetChanged.
 */
package com.zalrevio.mobileplatform.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.mobileplatform.mine.entity.MainPageSettingItem;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;

import java.util.ArrayList;

public class MainPageSettingAdapter extends MultiStateAdapter {
    private ArrayList<MainPageSettingItem> datas;
    private LayoutInflater inflater;
    private Context context;

    public MainPageSettingAdapter(Context context, ArrayList<MainPageSettingItem> myData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A null list becomes empty, so the count is 0 instead of a failure.
        datas = (myData == null) ? new ArrayList<>() : myData;
    }


    @Override
    public int getMSCount() {
        return !ListUtil.isEmpty(datas) ? datas.size() : 0;
    }


    @Override
    public Object getMSItem(int position) {
        // Positions outside the list give null.
        return ListUtil.isNotOutOfBounds(datas, position) ? datas.get(position) : null;
    }

    @Override
    public int getMSViewTypeCount() {
        return 2;
    }

    @Override
    public int getMSItemViewType(int position) {
        // When getMSItem finds no item, the row is treated as SINGLE (0).
        return getMSItem(position) != null ? ((MainPageSettingItem) getItem(position)).getType() : ItemType.SINGLE.value();
    }


    @Override
    public boolean isEnabled(int position) {
        // Every row is reported as clickable, summary rows included.
        return true;
    }

    public void setData(ArrayList<MainPageSettingItem> myData) {
        // Like the constructor, a null list becomes empty, so the following redraw shows no rows.
        datas = (myData == null) ? new ArrayList<>() : myData;
        notifyDataSetChanged();
    }


    public enum ItemType {
        SINGLE(0), CATEGORY(1), SUMMARY(2);
        public int value = 0;

        private ItemType(int value) {
            this.value = value;
        }

        public static ItemType valueOf(int value) {
            if (value != 0) {
                return CATEGORY;
            }
            return SINGLE;
        }

        public int value() {
            return this.value;
        }
    }

    public IbinderViewListener<MainPageSettingItem> mIbinderViewListener;

    public void setIbinderViewListener(IbinderViewListener<MainPageSettingItem> mIbinderViewListener) {
        this.mIbinderViewListener = mIbinderViewListener;
    }

    public interface IbinderViewListener<T> {
        void onBinderView(int position, View convertView, ViewGroup parent, Holder holder, ArrayList<T> items);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getMSView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new Holder();
            // The CATEGORY and SINGLE layouts both hold icon, title and select, so one branch
            // below fills them for both. The summary layout holds only summary.
            if (type == ItemType.CATEGORY.value()) {
                convertView = inflater.inflate(R.layout.view_main_page_setting_category, parent, false);
            } else if (type == ItemType.SINGLE.value()) {
                convertView = inflater.inflate(R.layout.view_main_page_setting_single, parent, false);
            } else if (type == ItemType.SUMMARY.value()) {
                convertView = inflater.inflate(R.layout.view_main_page_setting_summary, parent, false);
            }
            if (type != ItemType.SUMMARY.value()) {
                holder.icon = convertView.findViewById(R.id.icon);
                holder.title = convertView.findViewById(R.id.title);
                holder.select = convertView.findViewById(R.id.select);
            } else {
                holder.summary = convertView.findViewById(R.id.summary);
            }
            convertView.setTag(holder);
        } else {
            // The holder saved when this view was first built is taken back, which skips the
            // lookups.
            holder = (Holder) convertView.getTag();
        }
        bindView(position, convertView, parent, holder);
        return convertView;
    }

    private void bindView(int position, View convertView, ViewGroup parent, Holder holder) {
        if (mIbinderViewListener != null) {
            // The listener gets the current list, so it reads items as they stand after any
            // setData.
            mIbinderViewListener.onBinderView(position, convertView, parent, holder, datas);
        }
    }

    /**
     * Fields stay null for whatever the row's layout lacks. On single and category rows that is
     * summary. On summary rows it is the other three.
     */
    public static class Holder {
        public ImageView icon;
        public TextView title;
        public ImageView select;
        public TextView summary;
    }
}
