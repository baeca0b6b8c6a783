/*
 * Builds the workbench screen as a RecyclerView of sections, where each WBBean's type field picks
 * the section's layout. getItemViewType returns the bean's type, onCreateViewHolder inflates the
 * matching layout, and WBGroupHolder fills only the fields that layout provides. ADD_OFTEN gets a
 * text prompt. OFTEN, GRID and CARD_GRID get a nested RecyclerView. BANNER gets a ViewPager with a
 * dot indicator, and CARD gets a WorkbenchCard. Filling these views is left to the
 * BinderViewListener, which receives the holder, the position and the whole list.
 */
package com.zalrevio.mobileplatform.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalrevio.mobileplatform.workbench.entity.WBBean;
import com.zalrevio.mobileplatform.workbench.entity.WBType;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.DotPagerIndicator;
import com.zalrevio.widget.WorkbenchCard;

import java.util.ArrayList;

/**
 * 工作台完整列表
 */
public class WBGroupAdapter extends RecyclerView.Adapter<WBGroupAdapter.WBGroupHolder> {
    private LayoutInflater inflater = null;
    /**
     * Kept non-null: the constructor replaces null with an empty list and setData ignores null.
     */
    private ArrayList<WBBean> data;
    private WBGroupAdapter.BinderViewListener binderViewListener;

    public void setBinderViewListener(WBGroupAdapter.BinderViewListener binderViewListener) {
        this.binderViewListener = binderViewListener;
    }

    public interface BinderViewListener {
        /**
         * The listener gets the full list and must pick the bean at the position itself.
         */
        void onBinderView(final WBGroupAdapter.WBGroupHolder holder, int position, ArrayList<WBBean> data);
    }

    /**
     * Static, so holders keep no reference to the adapter. Fields not used by a holder's view type
     * stay null, so a listener should check the type before touching a field.
     */
    public static class WBGroupHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView addOftenLayout;
        public ViewPager bannerPager;
        public DotPagerIndicator bannerDotIndicator;
        public WorkbenchCard workbenchCard;

        public WBGroupHolder(View itemView, int viewType) {
            super(itemView);
            initView(itemView, viewType);
        }

        private void initView(View itemView, int viewType) {
            // Each branch must match a layout inflated for the same type in onCreateViewHolder,
            // because the ids are searched in that view.
            if (viewType == WBType.ADD_OFTEN.value()) {
                addOftenLayout = (TextView) itemView.findViewById(androidx.media.R.id.text);
            } else if (viewType == WBType.OFTEN.value()) {
                recyclerView = (RecyclerView) itemView.findViewById(com.zalrevio.common.R.id.recyclerView);
            } else if (viewType == WBType.GRID.value()) {
                recyclerView = (RecyclerView) itemView.findViewById(com.zalrevio.common.R.id.recyclerView);
            } else if (viewType == WBType.BANNER.value()) {
                bannerPager = (ViewPager) itemView.findViewById(R.id.bannerPager);
                bannerDotIndicator = (DotPagerIndicator) itemView.findViewById(R.id.bannerDotIndicator);
            } else if (viewType == WBType.CARD.value()) {
                workbenchCard = (WorkbenchCard) itemView.findViewById(R.id.workbenchCard);
            } else if (viewType == WBType.CARD_GRID.value()) {
                recyclerView = (RecyclerView) itemView.findViewById(com.zalrevio.common.R.id.recyclerView);
            }
        }
    }

    public WBGroupAdapter(Context context, ArrayList<WBBean> data) {
        super();
        inflater = (LayoutInflater) LayoutInflater.from(context);
        // A null list becomes an empty one, so getItemViewType and the listener always receive a
        // list.
        this.data = data != null ? data : new ArrayList<WBBean>();
    }

    public void setData(ArrayList<WBBean> data) {
        // A null argument keeps the current sections and skips the refresh.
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
        // The position doubles as the id, so ids do not follow sections when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (ListUtil.isNotOutOfBounds(data, position)) {
            // For example, a bean whose type equals WBType.BANNER.value() is drawn with
            // view_micapp_banner, and only bannerPager and bannerDotIndicator are filled.
            return data.get(position).type;
        }
        // Positions that fail the bounds check fall back to the GRID layout.
        return WBType.GRID.value();
    }

    @Override
    public WBGroupAdapter.WBGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == WBType.ADD_OFTEN.value()) {
            view = inflater.inflate(R.layout.view_empty_often_to_add, parent, false);
        } else if (viewType == WBType.OFTEN.value()) {
            // OFTEN uses the same layout as GRID but has its own branch, matching the separate
            // branch in WBGroupHolder.initView.
            view = inflater.inflate(R.layout.view_micapp_grid, parent, false);
        } else if (viewType == WBType.GRID.value() || viewType == WBType.CARD_GRID.value()) {
            view = inflater.inflate(R.layout.view_micapp_grid, parent, false);
        } else if (viewType == WBType.BANNER.value()){
            view = inflater.inflate(R.layout.view_micapp_banner, parent, false);
        } else if(viewType == WBType.CARD.value()){
            view = inflater.inflate(R.layout.view_micapp_card, parent, false);
        }
        return new WBGroupAdapter.WBGroupHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final WBGroupAdapter.WBGroupHolder holder, final int position) {
        bindView(holder, position);
    }

    private void bindView(WBGroupAdapter.WBGroupHolder holder, int position) {
        // With no listener, sections show only their inflated layouts.
        if (this.binderViewListener != null) {
            binderViewListener.onBinderView(holder, position, this.data);
        }
    }
}
