/*
 * Lays out share menu items as stacked horizontal rows, one RecyclerView per row, grouped by each
 * item's rowIndex. Setting the items sorts the given list in place by rowIndex and splits it into
 * runs of equal rowIndex in groupItems. It then rebuilds one row view per run. A click inside a
 * row is turned back into the item's position in the sorted list before it reaches the listener.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.MultiRowHorizontalListAdapter;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.share.util.ShareMenuItem;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MultiRowHorizontalList extends LinearLayout {

    //菜单显示项条数
    private ArrayList<ShareMenuItem> shareMenuItems;
    //按行分组后
    private ArrayList<ArrayList<ShareMenuItem>> groupItems;

    private Context context;
    private OnItemClickListener onItemClickListener;

    public MultiRowHorizontalList(Context context) {
        super(context);
        this.context = context;
    }

    public MultiRowHorizontalList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MultiRowHorizontalList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Regroups and redraws at once. The row adapters read onItemClickListener only when clicked,
     * so the listener may be set before or after this call.
     */
    public void setShareMenuItems(ArrayList<ShareMenuItem> shareMenuItems) {
        this.shareMenuItems = shareMenuItems;
        rfreshUI();
    }

    private void rfreshUI() {
        initData();
        initView();
    }

    public ArrayList<ShareMenuItem> getShareMenuItems() {
        return shareMenuItems;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void initData() {
        //分组
        if (groupItems == null) {
            groupItems = new ArrayList<>();
        }
        // Cleared on each call, so a new item list never keeps old groups. A null or empty list
        // leaves no rows.
        groupItems.clear();
        if (!ListUtil.isEmpty(shareMenuItems)) {
            // Collections.sort is stable, so items that share a rowIndex keep their given order.
            // For example, rowIndex values 1, 0, 1 for a, b, c sort to b, a, c and group as [b]
            // and [a, c].
            Collections.sort(shareMenuItems, new MyComparator());
            for (int i = 0; i < shareMenuItems.size(); i++) {
                if (i == 0) {
                    ArrayList<ShareMenuItem> shareMenuItems = new ArrayList<>();
                    shareMenuItems.add(this.shareMenuItems.get(0));
                    groupItems.add(shareMenuItems);
                } else {
                    if (this.shareMenuItems.get(i).rowIndex != this.shareMenuItems.get(i - 1).rowIndex) {
                        ArrayList<ShareMenuItem> shareMenuItems = new ArrayList<>();
                        shareMenuItems.add(this.shareMenuItems.get(i));
                        groupItems.add(shareMenuItems);
                    } else {
                        groupItems.get(groupItems.size() - 1).add(this.shareMenuItems.get(i));
                    }
                }
            }
        }
    }

    private void initView() {
        addMultiHorizontalListView();
    }

    private void addMultiHorizontalListView() {
        // The rows of an earlier call go first, so setting the items again replaces the menu.
        removeAllViews();
        if (!ListUtil.isEmpty(groupItems)) {
            for (int i = 0; i < groupItems.size(); i++) {
                addHorizontalListView(i);
            }
        }
    }

    private void addHorizontalListView(int row) {
        if (ListUtil.isNotOutOfBounds(groupItems, row)) {
            ArrayList<ShareMenuItem> items = groupItems.get(row);
            if (ListUtil.isEmpty(items)) {
                return;
            }
            View view = LayoutInflater.from(context).inflate(R.layout.view_multi_row_hor_list, this, false);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            // Each row is forced to full width and 110dp height. The spacer under a row is hidden
            // only on the last row.
            lp.height = DensityUtils.dip2px(110);
            view.setLayoutParams(lp);
            View bottomSpace = view.findViewById(R.id.bottomSpace);
            if (row == groupItems.size() - 1) {
                bottomSpace.setVisibility(View.GONE);
            } else {
                bottomSpace.setVisibility(View.VISIBLE);
            }
            RecyclerView recyclerView = view.findViewById(com.zalrevio.common.R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            MultiRowHorizontalListAdapter adapter = new MultiRowHorizontalListAdapter(LayoutInflater.from(context), items, row);
            adapter.setOnItemClickLitener(new MultiRowHorizontalListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int row, int clounm) {
                    if (onItemClickListener != null) {
                        //获取前面显示项
                        int index = 0;
                        // Adds the sizes of all earlier rows to the column. For example, rows of 3
                        // and 4 items with a click at row 1, column 2 give 3 + 2 = 5, the item's
                        // index in the sorted shareMenuItems. The (clounm + 1) - 1 step equals
                        // clounm.
                        for (int i = 0; i < row; i++) {
                            if (ListUtil.isNotOutOfBounds(groupItems, i)) {
                                index = index + groupItems.get(i).size();
                            }
                        }
                        index = index + (clounm + 1) - 1;
                        onItemClickListener.onItemClick(view, index);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            addView(view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class MyComparator implements Comparator<ShareMenuItem> {

        @Override
        public int compare(ShareMenuItem shareMenuItem, ShareMenuItem t1) {
            // Sorts by ascending rowIndex; the sort uses only the sign of the difference.
            return shareMenuItem.rowIndex - t1.rowIndex;
        }
    }
}
