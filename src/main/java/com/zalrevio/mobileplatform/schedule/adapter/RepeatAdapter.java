/*
 * Shows RepeatItem rows in a RecyclerView. It picks the item layout for NORMAL rows and the
 * divider layout for everything else. Binding is left to a registered BindViewListener. The list
 * is filled only through setData, which replaces the contents and redraws everything. With no
 * listener, rows appear unfilled.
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
import com.zalrevio.mobileplatform.schedule.entity.RepeatItem;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class RepeatAdapter extends RecyclerView.Adapter<RepeatAdapter.Holder> {
    public interface BindViewListener {
        /**
         * The callback is handed the full backing list plus a position, so it reads the RepeatItem
         * at data.get(position) itself.
         */
        void bindView(Holder holder, ArrayList<RepeatItem> data, int position);
    }

    /**
     * label, select and divider are found only when viewType equals NORMAL. Divider rows keep all
     * three null.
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
     * Holds copies of the references passed to setData, not the caller's list, so the caller's
     * later edits are not shown until setData is called again.
     */
    private ArrayList<RepeatItem> viewData = new ArrayList<>();

    public RepeatAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setBindViewListener(BindViewListener listener) {
        this.bindViewListener = listener;
    }

    /**
     * Passing null empties the adapter (getItemCount returns 0) instead of throwing.
     */
    public void setData(ArrayList<RepeatItem> setData) {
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
        // Any viewType other than NORMAL inflates the divider layout.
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
        // Out-of-range positions report NORMAL rather than failing.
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
