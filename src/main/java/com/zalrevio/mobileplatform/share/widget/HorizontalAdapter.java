/*
 * Feeds the share panel's horizontal list. Each row shows one ShareMenuItem's icon and label.
 * Tapping a row closes the owning panel and then runs that item's handler on the share content
 * passed in at construction. Binding skips positions it cannot resolve.
 */
package com.zalrevio.mobileplatform.share.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.share.util.ShareMenuItem;
import com.zalrevio.mobileplatform.share.util.ShareUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class HorizontalAdapter extends RecyclerView.Adapter<MyViewHolder> {
    private ArrayList<ShareMenuItem> data;
    private LayoutInflater inflater;
    private ShareUtil.ShareContent shareContent;
    private ISharePanel iSharePanel;
    public HorizontalAdapter(LayoutInflater inflater, ArrayList<ShareMenuItem> data, ShareUtil.ShareContent shareContent,ISharePanel iSharePanel) {
        this.inflater = inflater;
        this.data = data;
        this.shareContent = shareContent;
        this.iSharePanel = iSharePanel;
    }

    @Override
    public int getItemCount() {
        // Returns zero rows without touching data when ListUtil reports the list empty.
        if (ListUtil.isEmpty(data)) {
            return 0;
        }
        return data.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int clounm) {
        View inflate = inflater.inflate(R.layout.view_share_mune_item, viewGroup, false);
        MyViewHolder myViewHolder = new MyViewHolder(inflate);
        myViewHolder.root = (LinearLayout) inflate.findViewById(R.id.root);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) myViewHolder.root.getLayoutParams();
        // Each item takes a quarter of the screen width, so four fit across; on a 1080-pixel-wide
        // screen each is 270 pixels and a fifth item must be scrolled to.
        layoutParams.width = DensityUtils.screenWidth / 4;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        myViewHolder.root.setLayoutParams(layoutParams);

        myViewHolder.icon_share_menu = (ImageView) inflate.findViewById(R.id.icon_share_menu);
        myViewHolder.menu_txt = (TextView) inflate.findViewById(R.id.menu_txt);

        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int clounm) {
        // Empty, out-of-range and null-item positions return before any view is touched, so such a
        // row keeps whatever it showed before.
        if (ListUtil.isEmpty(data)) {
            return;
        }

        if (!ListUtil.isNotOutOfBounds(data, clounm)) {
            return;
        }

        final ShareMenuItem shareMenuItem = data.get(clounm);
        if (null == shareMenuItem) {
            return;
        }

        viewHolder.icon_share_menu.setBackgroundResource(shareMenuItem.iconResId);
        viewHolder.menu_txt.setText(shareMenuItem.menueTxt);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iSharePanel != null) {
                    // The panel is dismissed first, so it is already closing when the handler
                    // starts its share.
                    iSharePanel.dismiss();
                }
                if (null != shareMenuItem.mShareHandler) {
                    shareMenuItem.mShareHandler.doAction(shareContent);
                }
            }
        });
    }
}
