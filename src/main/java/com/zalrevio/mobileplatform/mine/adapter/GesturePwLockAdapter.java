/*
 * Supplies the rows of a RecyclerView for gesture password lock settings, built from
 * GesturePwLockItem entries. Each entry's type field selects one of six layouts: summary text, a
 * lone row, the top or bottom of a group, a divider, or a header. RecyclerView calls
 * getItemViewType, then onCreateViewHolder to inflate the layout for that type, and the holder
 * looks up the child views that type uses. onBindViewHolder does no binding itself and forwards
 * holder, list and position to the registered listener. setData replaces the list and calls
 * notifyDataSetChanged for a full redraw.
 */
package com.zalrevio.mobileplatform.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.mobileplatform.mine.entity.GesturePwLockItem;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class GesturePwLockAdapter extends RecyclerView.Adapter<GesturePwLockAdapter.GesturePwLockHolder> {
    private ArrayList<GesturePwLockItem> datas;
    private LayoutInflater inflater;
    private Context context;

    public GesturePwLockAdapter(Context context, ArrayList<GesturePwLockItem> myData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A null list becomes empty, so getItemCount returns 0.
        datas = (myData == null) ? new ArrayList<>() : myData;
    }

    public void setData(ArrayList<GesturePwLockItem> myData) {
        datas = (myData == null) ? new ArrayList<>() : myData;
        notifyDataSetChanged();
    }

    public IbinderViewListener mIbinderViewListener;

    public void setIbinderViewListener(IbinderViewListener mIbinderViewListener) {
        this.mIbinderViewListener = mIbinderViewListener;
    }

    public interface IbinderViewListener {
        void onBinderView(GesturePwLockHolder holder, ArrayList<GesturePwLockItem> listData, int position);
    }

    @Override
    public int getItemCount() {
        return ListUtil.isEmpty(datas) ? 0 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the item's public type field directly. A position outside the list reports SUMMARY
        // (0).
        return ListUtil.isNotOutOfBounds(datas, position) ? datas.get(position).type : ItemType.SUMMARY.value();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions. RecyclerView looks at them only when stable ids are turned on.
        return position;
    }

    @Override
    public GesturePwLockHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView;
        // viewType is the value getItemViewType returned. For example, an item with type 3
        // inflates the bottom-of-group layout.
        if (ItemType.SINGLE.value() == viewType) {
            contentView = inflater.inflate(R.layout.view_account_protect_list_item, parent, false);
        } else if (ItemType.SUMMARY.value() == viewType) {
            contentView = inflater.inflate(R.layout.view_summary, parent, false);
        } else if (ItemType.TOP.value() == viewType) {
            contentView = inflater.inflate(R.layout.view_account_protect_top_item, parent, false);
        } else if (ItemType.BOTTOM.value() == viewType) {
            contentView = inflater.inflate(R.layout.view_account_protect_bottom_item, parent, false);
        } else if (ItemType.DIVIDER.value() == viewType) {
            contentView = inflater.inflate(R.layout.view_divider, parent, false);
        } else if (ItemType.HEADER.value() == viewType) {
            contentView = inflater.inflate(R.layout.view_gesture_pw_header, parent, false);
        } else {
            contentView = null;
        }
        // The holder gets the same viewType, so it looks up only the ids that exist in the
        // inflated layout.
        GesturePwLockHolder gesturePwLockHolder = new GesturePwLockHolder(contentView, viewType);
        return gesturePwLockHolder;
    }

    @Override
    public void onBindViewHolder(GesturePwLockHolder holder, int position) {
        // With no listener registered, the holder stays as inflated and shows the layout's default
        // contents.
        bindView(holder, datas, position);
    }

    private void bindView(GesturePwLockHolder holder, ArrayList<GesturePwLockItem> listData, int position) {
        if (mIbinderViewListener != null) {
            mIbinderViewListener.onBinderView(holder, listData, position);
        }
    }

    public class GesturePwLockHolder extends RecyclerView.ViewHolder {
        public TextView left_label;
        public View top_divider;
        public View bottom_divider;
        public ImageView right_img;
        public TextView right_label;
        public ImageView expandImage;
        public TextView summary;

        /**
         * super(itemView) runs first, then the view lookups fill this holder's fields for its
         * type.
         */
        public GesturePwLockHolder(View itemView, int viewType) {
            super(itemView);
            initView(itemView, viewType);
        }

        private void initView(View itemView, int viewType) {
            // SINGLE and TOP fill the same six views. BOTTOM skips top_divider, and SUMMARY fills
            // only summary. DIVIDER and HEADER match no branch and leave every field null, so a
            // listener must check the type before it uses a field.
            if (ItemType.SINGLE.value() == viewType) {
                top_divider = itemView.findViewById(R.id.top_divider);
                left_label = itemView.findViewById(R.id.left_label);
                right_img = itemView.findViewById(R.id.right_img);
                right_label = itemView.findViewById(R.id.right_label);
                expandImage = itemView.findViewById(R.id.expandImage);
                bottom_divider = itemView.findViewById(R.id.bottom_divider);
            } else if (ItemType.SUMMARY.value() == viewType) {
                summary = itemView.findViewById(R.id.summary);
            } else if (ItemType.TOP.value() == viewType) {
                top_divider = itemView.findViewById(R.id.top_divider);
                left_label = itemView.findViewById(R.id.left_label);
                right_img = itemView.findViewById(R.id.right_img);
                right_label = itemView.findViewById(R.id.right_label);
                expandImage = itemView.findViewById(R.id.expandImage);
                bottom_divider = itemView.findViewById(R.id.bottom_divider);
            } else if (ItemType.BOTTOM.value() == viewType) {
                left_label = itemView.findViewById(R.id.left_label);
                right_img = itemView.findViewById(R.id.right_img);
                right_label = itemView.findViewById(R.id.right_label);
                expandImage = itemView.findViewById(R.id.expandImage);
                bottom_divider = itemView.findViewById(R.id.bottom_divider);
            }
        }
    }

    public enum ItemType {
        SUMMARY(0), SINGLE(1), TOP(2), BOTTOM(3), DIVIDER(4), HEADER(5);
        public int value = 0;

        private ItemType(int value) {
            this.value = value;
        }

        /**
         * Stored numbers 1 to 5 map to their constants, and anything else reads as SUMMARY.
         */
        public static ItemType valueOf(int value) {
            switch (value) {
                case 1:
                    return SINGLE;
                case 2:
                    return TOP;
                case 3:
                    return BOTTOM;
                case 4:
                    return DIVIDER;
                case 5:
                    return HEADER;
                default:
                    return SUMMARY;
            }
        }

        public int value() {
            return this.value;
        }
    }
}
