/*
 * Drives a RecyclerView grid of app entries whose layout depends on each GridBean's type field.
 * getItemViewType returns that type, onCreateViewHolder picks a layout for it, and GridHolder
 * finds an icon and a name view for the same type. H5_APP, NATIVE_APP and MORE share one layout
 * and are sized to a quarter of DensityUtils.screenWidth. CATEGORY has a layout of its own.
 * Binding is left entirely to the BinderViewListener, which receives the holder, the position and
 * the whole list.
 */
package com.zalrevio.mobileplatform.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.workbench.entity.GridBean;
import com.zalrevio.mobileplatform.workbench.entity.GridType;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridHolder> {
    private LayoutInflater inflater = null;
    /**
     * Never null once built: the constructor turns null into an empty list and setData ignores
     * null.
     */
    private ArrayList<GridBean> data;
    private BinderViewListener binderViewListener;

    public void setBinderViewListener(BinderViewListener binderViewListener) {
        this.binderViewListener = binderViewListener;
    }

    public interface BinderViewListener {
        /**
         * The listener gets the whole list rather than a single item, so it must index the list by
         * position itself.
         */
        void onBinderView(final GridAdapter.GridHolder holder, int position, ArrayList<GridBean> data);
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class GridHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public GridHolder(View itemView, int viewType) {
            super(itemView);
            initView(itemView, viewType);
        }

        private void initView(View itemView, int viewType) {
            // Must accept the same type values as onCreateViewHolder, because the ids are looked
            // up in the layout inflated there for that type.
            if (viewType == GridType.H5_APP.value() || viewType == GridType.NATIVE_APP.value() || viewType == GridType.MORE.value()) {
                icon = (ImageView) itemView.findViewById(R.id.app_icon);
                name = (TextView) itemView.findViewById(R.id.app_name);
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
                // For example, a width of 1080 gives 270 per cell and four cells across; integer
                // division drops any remainder.
                layoutParams.width = DensityUtils.screenWidth / 4;
                itemView.setLayoutParams(layoutParams);
            } else if (viewType == GridType.CATEGORY.value()) {
                icon = (ImageView) itemView.findViewById(androidx.media.R.id.icon);
                name = (TextView) itemView.findViewById(com.hyphenate.easeui.R.id.name);
            }
        }
    }

    public GridAdapter(Context context, ArrayList<GridBean> data) {
        super();
        inflater = (LayoutInflater) LayoutInflater.from(context);
        this.data = data != null ? data : new ArrayList<GridBean>();
    }

    /**
     * A null argument is ignored, so the current grid stays as it is.
     */
    public void setData(ArrayList<GridBean> data) {
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (ListUtil.isEmpty(data)) {
            return 0;
        }
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to particular beans.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (ListUtil.isNotOutOfBounds(data, position)) {
            // The bean's raw type int becomes the view type, so it must equal one of the GridType
            // values handled below.
            return data.get(position).type;
        }
        // Positions that fail the bounds check fall back to the H5_APP layout.
        return GridType.H5_APP.value();
    }

    @Override
    public GridAdapter.GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == GridType.H5_APP.value() || viewType == GridType.NATIVE_APP.value() || viewType == GridType.MORE.value()) {
            view = inflater.inflate(R.layout.view_micro_app_list, parent, false);
        } else if (viewType == GridType.CATEGORY.value()) {
            view = inflater.inflate(R.layout.view_micro_app_grid_category, parent, false);
        }

        return new GridHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final GridAdapter.GridHolder holder, final int position) {
        bindView(holder, position);
    }

    private void bindView(GridAdapter.GridHolder holder, int position) {
        // With no listener set, cells keep only their inflated layout.
        if (this.binderViewListener != null) {
            binderViewListener.onBinderView(holder, position, this.data);
        }
    }
}
