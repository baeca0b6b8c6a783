/*
 * A list adapter that inflates `contact_item` rows, stores each row's child views in a `Holder`
 * kept as the row's tag, and leaves all data binding to an `IbinderViewListener` set from outside.
 * The listener receives the whole backing list together with the position. The list passed to the
 * constructor or to `setData` is kept by reference, and a null list is replaced with an empty one.
 * When the list is empty, `bindEmptyView` sets the empty-state icon and label according to
 * `CHParam.isSelectMode()`.
 */
package com.zalrevio.mobileplatform.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;

import java.util.ArrayList;

/**
 * `T` is only passed through to the listener; the adapter never reads an element's fields.
 */
public class AddressCollectAdapter<T> extends MultiStateAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<T> datas;
    /**
     * When this is null, rows are still inflated but nothing is written into them.
     */
    public IbinderViewListener<T> mIbinderViewListener;
    private CHParam chParam;

    public AddressCollectAdapter(Context context, ArrayList<T> myData, CHParam chParam) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Null becomes an empty list, so the count and the listener never see null.
        datas = (myData == null ? new ArrayList<T>() : myData);
        this.chParam = chParam;
    }

    public int getMSCount() {
        return ListUtil.isEmpty(datas) ? 0 : datas.size();
    }

    public Object getMSItem(int position) {
        // A position outside the list yields null instead of throwing.
        return ListUtil.isNotOutOfBounds(datas, position) ? datas.get(position) : null;
    }

    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    public void setData(ArrayList<T> myData) {
        this.datas = myData == null ? new ArrayList<T>() : myData;
    }

    public void setIbinderViewListener(IbinderViewListener<T> mIbinderViewListener) {
        this.mIbinderViewListener = mIbinderViewListener;
    }

    public static class Holder {
        public RoundedImageView contactImage;
        public TextView contactName;
        public View dividerView;
        public TextView contact_type;
        public ImageView select;
    }

    public interface IbinderViewListener<T> {
        /**
         * The third parameter, despite its name, receives the parent `ViewGroup`. The listener
         * must look up `datas.get(position)` itself.
         */
        void onBinderView(int position, View convertView, ViewGroup myData, Holder holder, ArrayList<T> datas);
    }

    @Override
    public View getMSView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A recycled row already carries its `Holder` in its tag, so the lookups run only once per
        // inflated view.
        if (convertView == null) {
            holder = new Holder();
            // Passing `parent` with `false` applies the parent's layout params without attaching
            // the view; the list attaches it.
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
            holder.contactImage = (RoundedImageView) convertView.findViewById(R.id.contactImage);
            holder.contactName = (TextView) convertView.findViewById(R.id.contactName);
            holder.dividerView = convertView.findViewById(R.id.line);
            holder.contact_type = (TextView) convertView.findViewById(R.id.contact_type);
            holder.select = (ImageView) convertView.findViewById(R.id.select);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindView(position, convertView, parent, holder);
        return convertView;
    }

    private void bindView(int position, View convertView, ViewGroup parent, Holder holder) {
        if (mIbinderViewListener != null) {
            mIbinderViewListener.onBinderView(position, convertView, parent, holder, datas);
        }
    }

    @Override
    public void bindEmptyView(View empty) {
        ImageView addIcon = (ImageView) empty.findViewById(R.id.addIcon);
        TextView noPersonLabel = (TextView) empty.findViewById(R.id.noPersonLabel);
        // `chParam` must be non-null by the time the empty view is bound. In select mode the add
        // icon is made `INVISIBLE`, so it keeps its space in the layout.
        if (chParam.isSelectMode()) {
            addIcon.setVisibility(View.INVISIBLE);
            noPersonLabel.setText(R.string.contact_no_add);
        } else {
            addIcon.setVisibility(View.VISIBLE);
            noPersonLabel.setText(R.string.contact_click_add);
        }
    }

}
