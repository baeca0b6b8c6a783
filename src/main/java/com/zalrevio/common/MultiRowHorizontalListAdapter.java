/*
 * RecyclerView adapter for one row of menu items, each inflated from the share menu item layout at
 * a fixed quarter of the screen width. The row number given at construction comes back with the
 * tapped item's position through OnItemClickLitener, so one listener can serve several rows.
 */
package com.zalrevio.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.share.util.ShareMenuItem;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

/**
 * One row of MultiRowHorizontalList: the row's menu items side by side, a quarter of the screen
 * wide each. A tap reports the row and the item's column.
 */
public class MultiRowHorizontalListAdapter extends RecyclerView.Adapter<MultiRowHorizontalListAdapter.Holder> {
    private LayoutInflater inflater;
    private ArrayList<ShareMenuItem> data;
    /**
     * Fixed for the adapter's life and reported unchanged with every click.
     */
    private int row;
    private OnItemClickLitener onItemClickLitener;

    public MultiRowHorizontalListAdapter(LayoutInflater inflater, ArrayList<ShareMenuItem> data, int row) {
        this.inflater = inflater;
        this.data = data;
        this.row = row;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    @Override
    public int getItemCount() {
        // A list that ListUtil reports as empty gives no items.
        return ListUtil.isEmpty(data) ? 0 : data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.view_share_mune_item, viewGroup, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // A quarter of DensityUtils.screenWidth, so four items span the screen: 1080 gives 270
        // each, and integer division drops any remainder.
        layoutParams.width = DensityUtils.screenWidth / 4;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Positions outside the list, or holding null, are left unbound and keep whatever the
        // recycled view showed.
        if (!ListUtil.isNotOutOfBounds(data, position) || data.get(position) == null) {
            return;
        }
        ShareMenuItem item = data.get(position);
        holder.icon.setBackgroundResource(item.iconResId);
        holder.text.setText(item.menueTxt);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickLitener != null) {
                    // Reads the position at tap time rather than at bind time, so the column stays
                    // right after items move; RecyclerView gives -1 when the holder has no
                    // position.
                    onItemClickLitener.onItemClick(view, row, holder.getAdapterPosition());
                }
            }
        });
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int row, int clounm);
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_share_menu);
            text = (TextView) itemView.findViewById(R.id.menu_txt);
        }
    }
}
