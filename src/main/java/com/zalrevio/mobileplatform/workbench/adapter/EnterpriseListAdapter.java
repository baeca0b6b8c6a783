/*
 * Adapts a list of any item type to list rows and leaves all row content to a listener the caller
 * supplies. getView inflates a row only when no recycled view is given. It gives the row's content
 * area a fixed height of 50 passed through DensityUtils.dip2px, and stores the looked-up child
 * views in an EnterpriseHolder kept as the row's tag for reuse. Each call then hands the position,
 * row, parent, holder and item to the listener. Without a listener, rows show only their inflated
 * layout. setData swaps the backing list and refreshes the rows.
 */
package com.zalrevio.mobileplatform.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

/**
 * 选择企业 解析出的控件列表
 */
public class EnterpriseListAdapter<T> extends BaseAdapter {
    /**
     * Never null after construction, because both the constructor and setData refuse to store
     * null.
     */
    private ArrayList<T> mDatas;
    private LayoutInflater inflater = null;
    /**
     * Optional; while it is unset, bindView does nothing.
     */
    private IbinderViewEnterpriseListener<T> mIbinderViewListener;

    public interface IbinderViewEnterpriseListener<T> {
        void onBinderView(int position, View convertView, ViewGroup parent, EnterpriseHolder holder, T item);
    }

    public void setIbinderViewListener(IbinderViewEnterpriseListener<T> listener) {
        mIbinderViewListener = listener;
    }

    public EnterpriseListAdapter(Context context, ArrayList<T> datas) {
        super();
        inflater = (LayoutInflater) LayoutInflater.from(context);
        // A null list becomes an empty one, so later calls can read mDatas without a null check.
        mDatas = datas != null ? datas : new ArrayList<T>();
    }

    // 刷新列表数据.
    public void setData(ArrayList<T> datas) {
        // A null argument is ignored: the current rows stay and no refresh happens.
        if (datas != null) {
            mDatas = datas;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (ListUtil.isEmpty(mDatas)) {
            return 0;
        }
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions that fail the bounds check yield null, and the listener then receives null as
        // the item.
        if (ListUtil.isNotOutOfBounds(mDatas, i)) {
            return mDatas.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not follow items when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        EnterpriseHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_enterprise_item, viewGroup, false);
            holder = new EnterpriseHolder();
            holder.item_content = (RelativeLayout) convertView.findViewById(R.id.item_content);
            // Set in code, so this height overrides whatever height the layout gives the content
            // view.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(50));
            holder.item_content.setLayoutParams(params);
            holder.enterpriseName = (TextView) convertView.findViewById(R.id.enterpriseName);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.btn_select = (ImageView) convertView.findViewById(R.id.btn_select);
            // Storing the holder as the tag lets the else branch skip the findViewById calls when
            // a row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (EnterpriseHolder) convertView.getTag();
        }
        bindView(position, convertView, viewGroup, holder);
        return convertView;
    }

    private void bindView(int position, View convertView, ViewGroup parent, EnterpriseHolder holder) {
        if (mIbinderViewListener != null) {
            // The cast is unchecked; getItem returns either the stored T or null.
            mIbinderViewListener.onBinderView(position, convertView, parent, holder, (T) getItem(position));
        }
    }

    public static class EnterpriseHolder {
        public RelativeLayout item_content;
        public TextView enterpriseName;
        public ImageView btn_select;
        public View divider;
    }
}
