/*
 * Shows a list of NoticeItem rows in a RecyclerView. Each row's layout comes from the item's
 * viewType, and all binding is handed to an outside BindViewListener. Callers call setData to
 * replace the rows. RecyclerView then calls getItemViewType, onCreateViewHolder and
 * onBindViewHolder for each position. If no listener is set, rows are inflated but left unfilled.
 */
package com.zalrevio.mobileplatform.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.mobileplatform.schedule.entity.MenuItemType;
import com.zalrevio.mobileplatform.schedule.entity.NoticeItem;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.Holder> {
    /**
     * The callback gets the adapter's whole internal list and a position, not a single item, so it
     * must index into data itself.
     */
    public interface BindViewListener {
        void bindView(Holder holder, ArrayList<NoticeItem> data, int position);
    }

    /**
     * Child views are looked up only for NORMAL rows. For any other type, label, select and
     * divider stay null, so binding code must check the view type before using them.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView, int viewType) {
            super(itemView);
            initView(itemView, viewType);
        }

        public TextView label;
        public ImageView select;
        public View divider;

        private void initView(View contentView, int viewType) {
            if (viewType == MenuItemType.NORMAL.value()) {
                label = contentView.findViewById(R.id.label);
                select = contentView.findViewById(R.id.select);
                divider = contentView.findViewById(R.id.divider);
            }
        }
    }

    private Context context;
    private LayoutInflater inflater;
    private BindViewListener bindViewListener;
    /**
     * setData copies element references into this list, so later changes to the caller's list are
     * not shown until setData is called again.
     */
    private ArrayList<NoticeItem> viewData = new ArrayList<>();

    public NoticeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setBindViewListener(BindViewListener listener) {
        this.bindViewListener = listener;
    }

    /**
     * A null argument leaves zero rows. notifyDataSetChanged redraws every row because no finer
     * change set is worked out.
     */
    public void setData(ArrayList<NoticeItem> setData) {
        viewData.clear();
        if (setData != null){
            viewData.addAll(setData);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView;
        // Every type other than NORMAL gets the divider layout, including values that match no
        // constant.
        if (viewType == MenuItemType.NORMAL.value()) {
            contentView = inflater.inflate(R.layout.view_notice_type_item, parent, false);
        } else {
            contentView = inflater.inflate(R.layout.view_notice_type_divider, parent, false);
        }
        return new Holder(contentView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (bindViewListener != null) {
            bindViewListener.bindView(holder, viewData, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions that fail the ListUtil bounds check fall back to NORMAL, which gives them the
        // item layout.
        if (ListUtil.isNotOutOfBounds(viewData, position)) {
            return viewData.get(position).viewType;
        } else {
            return MenuItemType.NORMAL.value();
        }
    }

    @Override
    public int getItemCount() {
        return viewData.size();
    }
}
