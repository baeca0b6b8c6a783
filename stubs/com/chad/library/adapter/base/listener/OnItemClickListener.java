// Stand-in for BRVAH 3.x (com.github.CymChad:BaseRecyclerViewAdapterHelper), which no registry
// serves: called when an item view of a BaseQuickAdapter is clicked.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemClickListener {

    void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
