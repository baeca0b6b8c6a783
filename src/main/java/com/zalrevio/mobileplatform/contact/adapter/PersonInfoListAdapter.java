/*
 * Feeds a list of PersonInfoItem rows to an Android list view, inflating the view_person_info_item
 * layout for each new row and caching its child views in a Holder kept as the row's tag. The
 * adapter fills in no text or icons itself: getView passes each row's view, Holder and data item
 * to the IbinderViewListener, so rows stay as inflated until setIbinderViewListener has been
 * called. setData swaps the backing list and calls notifyDataSetChanged so the list view asks
 * again for the count and rows. The nested ItemType enum holds the int codes of the row kinds that
 * getItemViewType reports.
 */
package com.zalrevio.mobileplatform.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.mobileplatform.contact.entity.PersonInfoItem;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

/**
 * @description 人员信息列表
 */
public class PersonInfoListAdapter extends BaseAdapter {

    private LayoutInflater      inflater = null;
    /**
     * Both assignments to this field replace a null list with an empty one, so it is never null.
     */
    private ArrayList<PersonInfoItem> mDatas;

    /**
     * Stays null until set; while null, bindView does nothing and rows show only the inflated
     * layout.
     */
    private IbinderViewListener mIbinderViewListener;

    public PersonInfoListAdapter(Context context, ArrayList<PersonInfoItem> datas) {
        super();
        inflater = LayoutInflater.from(context);
        this.mDatas = datas == null ? new ArrayList<PersonInfoItem>() : datas;
    }

    public void setIbinderViewListener(IbinderViewListener mIbinderViewListener) {
        this.mIbinderViewListener = mIbinderViewListener;
    }

    public void setData(ArrayList<PersonInfoItem> datas) {
        this.mDatas = datas == null ? new ArrayList<PersonInfoItem>() : datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtil.isEmpty(mDatas)?0:mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // A position that ListUtil.isNotOutOfBounds rejects gives null instead of an exception.
        if(ListUtil.isNotOutOfBounds(mDatas,position)){
            return mDatas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than item identity.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        if(ListUtil.isNotOutOfBounds(mDatas,position)){
            return mDatas.get(position).getInfoType();
        }
        // Falls back to MOBILE_PHONE's code, 1, when the position is rejected.
        return ItemType.MOBILE_PHONE.value();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        Holder mHolder;
        if (itemView == null) {
            // attachToRoot is false because the list view adds the returned row itself.
            itemView = inflater.inflate(R.layout.view_person_info_item, parent, false);
            mHolder = new Holder();
            mHolder.label = itemView.findViewById(R.id.label);
            mHolder.label_content = itemView.findViewById(R.id.label_content);
            mHolder.menu_one = itemView.findViewById(R.id.menu_one);
            mHolder.menu_two = itemView.findViewById(R.id.menu_two);
            mHolder.menu_three = itemView.findViewById(R.id.menu_three);
            mHolder.divider = itemView.findViewById(R.id.divider_info);
            // Storing the Holder as the tag lets the else branch reuse a recycled row without
            // repeating the findViewById lookups.
            itemView.setTag(mHolder);
        } else {
            mHolder = (Holder) itemView.getTag();
        }
        bindView(position,itemView,parent,mHolder);
        return itemView;
    }

    private void bindView(int position, View itemView, ViewGroup parent, Holder mHolder) {
        if(mIbinderViewListener != null){
            // The Holder may come from a recycled row, so the listener sees child views still
            // showing an earlier item's values and must set each one it uses.
            mIbinderViewListener.onBinderView(position,itemView,parent,mHolder,mDatas.get(position));
        }
    }

    public enum ItemType {
        MOBILE_PHONE(1),
        MAIL(2),
        DEPARTMENT(3),
        MORE(4),
        CUSTOM_FIELD(5),
        ;

        public int value = 0;
        ItemType(int value) {
            this.value = value;
        }

        /**
         * Codes 1 to 5 map to their constants. Any other code gives MOBILE_PHONE.
         */
        public static ItemType valueOf(int value) {
            switch (value){
                case 1:return MOBILE_PHONE;  //手机号
                case 2:return MAIL;           //邮箱
                case 3:return DEPARTMENT;  //部门
                case 4:return MORE;           //查看更多
                case 5:return CUSTOM_FIELD;
                default:return MOBILE_PHONE;
            }
        }
        public int value() {
            return this.value;
        }
    }
    public static class Holder{
        public TextView label;
        public TextView label_content;
        public ImageView menu_one;
        public ImageView menu_two;
        public ImageView menu_three;
        public View divider;
    }
    public interface IbinderViewListener{
        void onBinderView(int position, View itemView, ViewGroup parent, Holder mHolder, PersonInfoItem item);
    }
}
