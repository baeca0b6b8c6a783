/*
 * Lists a phone contact's attributes, inflating one person-info layout for every row and caching
 * its label, content, three menu icons and divider in a public Holder. All filling is delegated to
 * an IbinderViewListener, which receives the position, views, holder and attribute. Without a
 * listener, rows are inflated but left unfilled. setData swaps in a new list and notifies the
 * view.
 */
package com.zalrevio.mobileplatform.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.mobileplatform.contact.entity.PhoneContactDetail;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class LocalContactAttributeAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;

    private IbinderViewListener mIbinderViewListener;

    /**
     * Never null: both the constructor and setData replace a null argument with an empty list.
     */
    private ArrayList<PhoneContactDetail.CONTACT_ATTRIBUTE> mDatas;

    public LocalContactAttributeAdapter(Context context, ArrayList<PhoneContactDetail.CONTACT_ATTRIBUTE> datas) {
        inflater = LayoutInflater.from(context);
        mDatas = (null == datas) ? new ArrayList<>() : datas;
    }

    public void setIbinderViewListener(IbinderViewListener ibinderViewListener) {
        mIbinderViewListener = ibinderViewListener;
    }

    public void setData(ArrayList<PhoneContactDetail.CONTACT_ATTRIBUTE> datas) {
        mDatas = (null == datas) ? new ArrayList<>() : datas;
        // Notifying here makes the view redraw straight away with the new attributes.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (ListUtil.isEmpty(mDatas)) {
            return 0;
        }
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list return null.
        if (ListUtil.isNotOutOfBounds(mDatas, position)) {
            return mDatas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (ListUtil.isNotOutOfBounds(mDatas, position)) {
            // The row type is taken from the attribute's own type value; out-of-range positions
            // give 0.
            return mDatas.get(position).type.value();
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_person_info_item, parent, false);
            holder = new Holder();
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.label_content = (TextView) convertView.findViewById(R.id.label_content);
            holder.menu_one = (ImageView) convertView.findViewById(R.id.menu_one);
            holder.menu_two = (ImageView) convertView.findViewById(R.id.menu_two);
            holder.menu_three = (ImageView) convertView.findViewById(R.id.menu_three);
            holder.divider = (View) convertView.findViewById(R.id.divider_info);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindView(position, convertView, parent, holder);

        return convertView;
    }

    /**
     * Binding does nothing when no listener is set. The attribute is read from the list directly,
     * so the position must be valid.
     */
    private void bindView(int position, View convertView, ViewGroup parent, Holder holder) {
        if (null != mIbinderViewListener) {
            mIbinderViewListener.onBinderView(position, convertView, parent, holder, mDatas.get(position));
        }
    }

    /**
     * Implemented by the screen that owns the adapter, which decides how each attribute's label,
     * content and menu icons look.
     */
    public interface IbinderViewListener {
        void onBinderView(int position, View convertView, ViewGroup parent, Holder holder, PhoneContactDetail.CONTACT_ATTRIBUTE data);
    }

    /**
     * Public so that the listener outside this class can fill the cached views directly.
     */
    public static class Holder {
        public TextView label;
        public TextView label_content;
        public ImageView menu_one;
        public ImageView menu_two;
        public ImageView menu_three;
        public View divider;
    }
}
