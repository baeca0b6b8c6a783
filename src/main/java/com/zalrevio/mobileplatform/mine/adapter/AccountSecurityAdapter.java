/*
 * Drives a sectioned settings ListView of MineMenuItem rows. Each item's integer type picks one of
 * six layouts: a divider, a summary text, or a labelled row drawn alone or as the top, middle or
 * bottom of a group. getItemViewType reads that type, getView inflates the matching layout and
 * caches its children in a Holder tag, and the registered listener then binds the data. Divider
 * and summary rows are reported as disabled, so they do not react to taps. setData swaps the list
 * and calls notifyDataSetChanged.
 */
package com.zalrevio.mobileplatform.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.mobileplatform.mine.entity.MineMenuItem;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class AccountSecurityAdapter extends BaseAdapter {
    private ArrayList<MineMenuItem> datas;
    private LayoutInflater inflater;
    private Context context;

    public AccountSecurityAdapter(Context context, ArrayList<MineMenuItem> myData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        datas = (myData == null) ? new ArrayList<>() : myData;
    }

    @Override
    public int getCount() {
        return ListUtil.isEmpty(datas) ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return ListUtil.isNotOutOfBounds(datas, position) ? datas.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        // Returns 6, one per ItemType. The constants use the values 0 to 5, so every type
        // getItemViewType returns stays inside the 0 to count-1 range that ListView needs to
        // recycle views by type.
        ItemType[] itemTypes = ItemType.values();
        return itemTypes.length;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        // Missing items, such as a position past the end, are treated as dividers. The item's own
        // type is returned unchecked, so items must carry one of the ItemType values for the
        // layout choice and recycling to work.
        return (obj != null) ? ((MineMenuItem) getItem(position)).getType() : ItemType.DIVIDER.value();
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        // Only the four labelled row shapes can be clicked. For example, a type of 5 (SUMMARY)
        // returns false.
        return type != ItemType.DIVIDER.value() && type != ItemType.SUMMARY.value();
    }


    public void setData(ArrayList<MineMenuItem> myData) {
        datas = (myData == null) ? new ArrayList<>() : myData;
        notifyDataSetChanged();
    }


    public enum ItemType {
        DIVIDER(0), SINGLE(1), TOP(2), CENTER(3), BOTTOM(4), SUMMARY(5);
        public int value = 0;

        private ItemType(int value) {
            this.value = value;
        }

        /**
         * Maps a stored type number back to its constant. Any number other than 1 to 5, negatives
         * included, gives DIVIDER.
         */
        public static ItemType valueOf(int value) {
            switch (value) {
                case 1:
                    return SINGLE;
                case 2:
                    return TOP;
                case 3:
                    return CENTER;
                case 4:
                    return BOTTOM;
                case 5:
                    return SUMMARY;
                default:
                    return DIVIDER;
            }
        }

        public int value() {
            return this.value;
        }
    }

    public IbinderViewListener<MineMenuItem> mIbinderViewListener;

    public void setIbinderViewListener(IbinderViewListener<MineMenuItem> mIbinderViewListener) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        int type = getItemViewType(position);
        // New views are built only when ListView has no recycled one. ListView recycles only
        // within a view type, so a reused view already matches this position's type.
        if (convertView == null) {
            holder = new Holder();
            if (type == ItemType.DIVIDER.value()) {
                convertView = inflater.inflate(R.layout.view_divider, parent, false);
            } else if (type == ItemType.SUMMARY.value()) {
                convertView = inflater.inflate(R.layout.view_summary, parent, false);
            } else if (type == ItemType.TOP.value()) {
                convertView = inflater.inflate(R.layout.view_account_protect_top_item, parent, false);
            } else if (type == ItemType.CENTER.value()) {
                convertView = inflater.inflate(R.layout.view_account_protect_center_item, parent, false);
            } else if (type == ItemType.BOTTOM.value()) {
                convertView = inflater.inflate(R.layout.view_account_protect_bottom_item, parent, false);
            } else if (type == ItemType.SINGLE.value()) {
                convertView = inflater.inflate(R.layout.view_account_protect_list_item, parent, false);
            }
            // Dividers fill only group_divider and summaries fill only summary. The four labelled
            // shapes share the same seven ids, so on those rows summary and group_divider stay
            // null. The listener must check the type before it touches a field.
            if (type == ItemType.DIVIDER.value()) {
                holder.group_divider = convertView.findViewById(R.id.group_divider);
            } else if (type == ItemType.SUMMARY.value()) {
                holder.summary = convertView.findViewById(R.id.summary);
            } else {
                holder.top_divider = convertView.findViewById(R.id.top_divider);
                holder.left_label = convertView.findViewById(R.id.left_label);
                holder.redDot = convertView.findViewById(R.id.redDot);
                holder.right_img = convertView.findViewById(R.id.right_img);
                holder.right_label = convertView.findViewById(R.id.right_label);
                holder.expandImage = convertView.findViewById(R.id.expandImage);
                holder.bottom_divider = convertView.findViewById(R.id.bottom_divider);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindView(position, convertView, parent, holder);
        return convertView;
    }

    private void bindView(int position, View convertView, ViewGroup parent, Holder holder) {
        if (mIbinderViewListener != null) {
            // The listener receives the current list, so after setData it sees the new items.
            mIbinderViewListener.onBinderView(position, convertView, parent, holder, datas);
        }
    }

    /**
     * One class serves every row type. Which fields are set depends on the type the row was built
     * for.
     */
    public static class Holder {
        public View group_divider;
        public View top_divider;
        public View bottom_divider;
        public TextView left_label;
        public ImageView right_img;
        public TextView right_label;
        public ImageView expandImage;
        public ImageView redDot;
        public TextView summary;
    }
}
