/*
 * Backs a settings-style ListView built from a list of HeaderItem rows, picking one of seven
 * layouts for each row from its numeric type. getView inflates the layout when no recycled view is
 * passed, looks up that layout's child views into a Holder kept as the view's tag, and for the
 * four grouped row types sets the left margin of the label and bottom divider. Filling the row
 * with text and icons is left to the IbinderViewListener, which gets the position, view, Holder
 * and whole list. setData swaps the list and refreshes the view.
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

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.mine.entity.HeaderItem;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

/**
 * 设置页面adapter
 */
public class SettingAdapter extends BaseAdapter {

    /**
     * Row kinds; each value is used directly as the ListView view type id, so the values must stay
     * 0 to 6 with no gaps to fit getViewTypeCount.
     */
    public enum ItemType {
        CATEGORY(0), TOP(1), CENTER(2), BOTTOM(3), TOP_BOTTOM(4), LOGIN_OUT_ITEM(5), SUMMARY(6);

        public int value;

        ItemType(int value) {
            this.value = value;
        }

        /**
         * Overloads the enum's built-in valueOf(String); any number outside 0 to 6 falls back to
         * CATEGORY.
         */
        public static ItemType valueOf(int value) {
            switch (value) {
                case 0:
                    return CATEGORY;
                case 1:
                    return TOP;
                case 2:
                    return CENTER;
                case 3:
                    return BOTTOM;
                case 4:
                    return TOP_BOTTOM;
                case 5:
                    return LOGIN_OUT_ITEM;
                case 6:
                    return SUMMARY;
                default:
                    return CATEGORY;
            }
        }

        public int value() {
            return value;
        }
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself rather than a copy, so outside changes to it need
     * notifyDataSetChanged; the constructor and setData replace null with an empty list.
     */
    private ArrayList<HeaderItem> datas;
    /**
     * Decides the left inset of grouped rows and whether their left icon is shown; it is read only
     * when a row view is inflated.
     */
    private boolean isShowLeftIcon = false;

    public SettingAdapter(Context context, ArrayList<HeaderItem> myData, boolean isShowLeftIcon) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        datas = myData == null ? new ArrayList<HeaderItem>() : myData;
        this.isShowLeftIcon = isShowLeftIcon;
    }

    @Override
    public int getCount() {
        if (ListUtil.isEmpty(datas)) {
            return 0;
        }
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when ListUtil.isNotOutOfBounds rejects the position, which getItemViewType
        // relies on.
        if (ListUtil.isNotOutOfBounds(datas, position)) {
            return datas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each HeaderItem's type must be one of the ItemType values; a missing item reports CATEGORY.
     */
    public int getItemViewType(int position) {
        if (getItem(position) != null) {
            return ((HeaderItem) getItem(position)).getType();
        }
        return ItemType.CATEGORY.value();
    }

    @Override
    public boolean isEnabled(int position) {
        // Divider (CATEGORY) and SUMMARY rows cannot be clicked or selected; every other type can.
        return getItemViewType(position) != ItemType.CATEGORY.value() && getItemViewType(position) != ItemType.SUMMARY.value();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of ItemType values so every type id 0 to 6 gets its own recycling
        // pool.
        return 7;
    }

    /**
     * A null list becomes empty, so the list shows no rows instead of failing in getCount.
     */
    public void setData(ArrayList<HeaderItem> myData) {
        datas = myData == null ? new ArrayList<HeaderItem>() : myData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int itemType = getItemViewType(position);
        Holder holder = null;
        // A recycled view already carries a Holder from its first inflation; the ListView hands
        // back only views of the same type, so the tag matches this row's layout.
        if (null == view) {
            holder = new Holder();
            if (itemType == ItemType.CATEGORY.value()) {
                view = inflater.inflate(R.layout.view_divider, parent, false);
            } else if (itemType == ItemType.TOP.value()) {
                view = inflater.inflate(R.layout.preference_top_item, parent, false);
            } else if (itemType == ItemType.CENTER.value()) {
                view = inflater.inflate(R.layout.preference_center_item, parent, false);
            } else if (itemType == ItemType.BOTTOM.value()) {
                view = inflater.inflate(R.layout.preference_bottom_item, parent, false);
            } else if (itemType == ItemType.TOP_BOTTOM.value()) {
                view = inflater.inflate(R.layout.preference_top_bottom_item, parent, false);
            }  else if (itemType == ItemType.LOGIN_OUT_ITEM.value()) {
                view = inflater.inflate(R.layout.preference_login_out, parent, false);
            } else if (ItemType.SUMMARY.value() == itemType) {
                view = inflater.inflate(R.layout.view_summary, parent, false);
                holder.summary = (TextView) view.findViewById(R.id.summary);
            }

            // Only TOP, CENTER, BOTTOM and TOP_BOTTOM rows get their child views looked up; for
            // CATEGORY and LOGIN_OUT_ITEM rows every Holder field stays null.
            if (itemType != ItemType.CATEGORY.value() && itemType != ItemType.LOGIN_OUT_ITEM.value() && itemType != ItemType.SUMMARY.value()) {
                holder.leftImg = (ImageView) view.findViewById(androidx.media.R.id.icon);
                holder.leftLabel = (TextView) view.findViewById(androidx.media.R.id.title);
                holder.redDot = (ImageView) view.findViewById(R.id.redDot);
                holder.rightImg = (ImageView) view.findViewById(R.id.icon_protect);
                holder.rightLabel = (TextView) view.findViewById(R.id.right_label);
                holder.top_divider = (View) view.findViewById(R.id.top_divider);
                holder.bottom_divider = (View) view.findViewById(R.id.bottom_divider);

                // Bottom divider 0.7dp high, full width, pinned to the row's bottom; its left
                // margin is set below.
                RelativeLayout.LayoutParams bottom_divider_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(0.7f));
                bottom_divider_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                RelativeLayout.LayoutParams left_label_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                left_label_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                left_label_lp.addRule(RelativeLayout.CENTER_VERTICAL);

                // With an icon, label and divider both start 52dp in, to the right of the icon;
                // without one they start 12dp in and the icon is GONE, so it takes no space.
                if (isShowLeftIcon) {
                    bottom_divider_lp.leftMargin = DensityUtils.dip2px(52f);
                    left_label_lp.leftMargin = DensityUtils.dip2px(52f);
                    holder.leftImg.setVisibility(View.VISIBLE);
                } else {
                    bottom_divider_lp.leftMargin = DensityUtils.dip2px(12f);
                    left_label_lp.leftMargin = DensityUtils.dip2px(12f);
                    holder.leftImg.setVisibility(View.GONE);
                }
                // BOTTOM and TOP_BOTTOM rows keep the divider layout from their XML; only TOP and
                // CENTER get the inset divider.
                if (itemType != ItemType.BOTTOM.value() && itemType != ItemType.TOP_BOTTOM.value()) {
                    holder.bottom_divider.setLayoutParams(bottom_divider_lp);
                }
                holder.leftLabel.setLayoutParams(left_label_lp);

            }

            // Stores the Holder so a later getView call on this recycled view skips the
            // findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        bindView(position, view, parent, holder);
        return view;
    }

    private void bindView(int position, View view, ViewGroup parent, Holder holder) {
        // With no listener set, rows show only what their layout XML defines.
        if (mIbinderViewListener != null) {
            mIbinderViewListener.onBinderView(position, view, parent, holder, datas);
        }
    }

    public IbinderViewListener<HeaderItem> mIbinderViewListener;

    public void setIbinderViewListener(IbinderViewListener<HeaderItem> listener) {
        mIbinderViewListener = listener;
    }

    /**
     * Called once per getView after the Holder is ready; it gets the whole list so it can read the
     * item at position.
     */
    public interface IbinderViewListener<T> {
        void onBinderView(int position, View view, ViewGroup parent, Holder holder, ArrayList<T> datas);
    }

    /**
     * Child views of one row, filled according to its type as set out in getView; fields not used
     * by that type stay null.
     */
    public static class Holder {
        public ImageView leftImg;
        public TextView leftLabel;
        public ImageView rightImg;
        public TextView rightLabel;
        public ImageView redDot;
        public View top_divider;
        public View bottom_divider;
        public TextView summary;
    }
}
