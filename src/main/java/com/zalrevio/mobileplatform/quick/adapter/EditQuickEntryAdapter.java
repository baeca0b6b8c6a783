/*
 * A list-style adapter for the quick-entry edit page, built on MultiStateAdapter's count, item,
 * view type and view hooks. It keeps its own bean list, which is never null after construction or
 * setData, and takes each row's type from the bean's view type code as defined by
 * DraggableGridAdapter.ItemType. getMSView inflates a layout per type, caches a Holder in the
 * view's tag for reuse, and hands all content binding to IbinderViewListener. bindErrorView picks
 * the error message from the current network status.
 */
package com.zalrevio.mobileplatform.quick.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.mobileplatform.quick.entity.QuickEntryBean;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;

import java.util.ArrayList;

/**
 * Function:编辑页的快速入口Adapter
 */
public class EditQuickEntryAdapter extends MultiStateAdapter {
    private LayoutInflater inflater;
    private ArrayList<QuickEntryBean> datas;
    public IbinderViewListener<QuickEntryBean> mIbinderViewListener;
    private Context context;

    public ArrayList<QuickEntryBean> getData() {
        return datas;
    }

    @Override
    public int getMSCount() {
        // An empty list reports zero rows.
        if (!ListUtil.isEmpty(datas)) {
            return datas.size();
        }
        return 0;
    }

    @Override
    public Object getMSItem(int position) {
        // An out-of-range position returns null rather than throwing.
        if (ListUtil.isNotOutOfBounds(datas, position)) {
            return datas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // IDs are just positions, so they are not tied to a given bean.
        return position;
    }

    public EditQuickEntryAdapter(Context context,
                                ArrayList<QuickEntryBean> myData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.datas = myData == null ? new ArrayList<QuickEntryBean>() : myData;
    }

    public void setData(ArrayList<QuickEntryBean> serverData) {
        // Only the reference is replaced, and no refresh call is made here. A null argument
        // becomes an empty list, so datas is never null.
        this.datas = serverData == null ? new ArrayList<QuickEntryBean>() : serverData;
    }

    public void setIbinderViewListener(IbinderViewListener<QuickEntryBean> IbinderViewListener) {
        this.mIbinderViewListener = IbinderViewListener;
    }

    public interface IbinderViewListener<T> {
        void onBinderView(int position, View convertView, ViewGroup parent, Holder holder, T data);
    }

    @Override
    public int getMSViewTypeCount() {
        return 2;
    }

    @Override
    public int getMSItemViewType(int position) {
        // An out-of-range position reports REAL_DATA, code 0.
        if (ListUtil.isNotOutOfBounds(datas, position)) {
            return datas.get(position).getViewType();
        }
        return DraggableGridAdapter.ItemType.REAL_DATA.value();
    }

    /**
     * The fields filled depend on the row type: real rows get icon, name and select; category rows
     * get catgory; "more" rows get only name. All the others stay null.
     */
    public static class Holder {
        public ImageView icon;
        public TextView name;
        public ImageView select;
        public TextView catgory;
    }

    @Override
    public View getMSView(final int position, View convertView, ViewGroup parent) {
        // This fresh Holder is used only when a view is inflated. A reused convertView swaps it
        // for the Holder stored in its tag.
        Holder holder = new Holder();
        if (convertView == null) {
            if (getMSItemViewType(position) == DraggableGridAdapter.ItemType.REAL_DATA.value()) {
                convertView = inflater.inflate(R.layout.view_edit_quick_entry_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(androidx.media.R.id.icon);
                holder.name = (TextView) convertView.findViewById(com.hyphenate.easeui.R.id.name);
                holder.select = (ImageView) convertView.findViewById(R.id.select);
            } else if (getMSItemViewType(position) == DraggableGridAdapter.ItemType.ALL_OFTEN_USE_CATEGORY.value()
                    ) {
                convertView = inflater.inflate(R.layout.view_edit_quick_entry_catgory, parent, false);
                holder.catgory = (TextView) convertView.findViewById(R.id.catgory);
            } else if (getMSItemViewType(position) == DraggableGridAdapter.ItemType.ALL_OFTEN_USE_MORE.value()
                    ) {
                convertView = inflater.inflate(R.layout.view_edit_quick_entry_more, parent, false);
                holder.name = (TextView) convertView.findViewById(com.hyphenate.easeui.R.id.name);
            }
            // Storing the Holder lets a recycled convertView skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindView(position, convertView, parent, holder);
        return convertView;
    }

    private void bindView(int position, View convertView, ViewGroup parent, Holder holder) {
        // Without a listener, or for an out-of-range position, the view comes back with whatever
        // content it last showed.
        if (mIbinderViewListener != null && ListUtil.isNotOutOfBounds(datas, position)) {
            mIbinderViewListener.onBinderView(position, convertView, parent, holder, datas.get(position));
        }
    }

    /**
     * 绑定错误页面
     *
     * @param errorView
     */
    @Override
    public void bindErrorView(View errorView) {
        TextView errorText = null;
        // Nothing is set if there is no error view or it has no errorText view.
        if (errorView != null) {
            errorText = (TextView) errorView.findViewById(R.id.errorText);
        }
        if (errorText == null) {
            return;
        }
        // No network shows the no-network message; any other status shows the load-failed, retry
        // message.
        if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
            errorText.setText(R.string.no_net);
        } else {
            errorText.setText(R.string.get_data_fail_to_retry);
        }
    }

}
