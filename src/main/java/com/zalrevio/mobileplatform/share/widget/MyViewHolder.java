/*
 * Holds the views for one share menu entry. The constructor binds none of them, so root, icon and
 * text stay null until the adapter assigns them.
 */
package com.zalrevio.mobileplatform.share.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One item of a share panel's menu row.
 */
public class MyViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout root;
    public ImageView icon_share_menu;
    public TextView menu_txt;

    public MyViewHolder(View itemView) {
        super(itemView);
    }
}
