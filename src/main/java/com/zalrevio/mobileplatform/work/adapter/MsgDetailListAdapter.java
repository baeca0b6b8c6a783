/*
 * ListView-style adapter on MultiStateAdapter that shows message entities in four row layouts:
 * plain text, single news, multi-item news and OA. getMSItemViewType picks the kind from each
 * entity's msg_type. getMSView inflates the matching layout once and caches its subviews in a
 * Holder stored as the row's tag. Filling in text and images is left to an IbinderViewListener,
 * which receives the row, its holder and the whole list.
 */
package com.zalrevio.mobileplatform.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zalrevio.mobileplatform.work.entity.BaseMsgEntity;
import com.zalrevio.mobileplatform.work.entity.LinkMsgEntity;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;
import com.zalrevio.widget.WaterMarkLinearLayout;

import java.util.ArrayList;

public class MsgDetailListAdapter extends MultiStateAdapter {

    private LayoutInflater inflater = null;

    private Context context;
    /**
     * Held by reference, not copied: the constructor and setData keep the caller's list, and a
     * null list becomes an empty one.
     */
    private ArrayList<BaseMsgEntity> datas;

    public MsgDetailListAdapter(final Context context, ArrayList<BaseMsgEntity> myData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        datas = myData != null ? myData : new ArrayList<BaseMsgEntity>();
    }

    @Override
    public int getMSCount() {
        if (ListUtil.isEmpty(datas)) {
            return 0;
        } else {
            return datas.size();
        }
    }

    @Override
    public Object getMSItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        if (ListUtil.isNotOutOfBounds(datas, position)) {
            return datas.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item that moves in the list.
        return position;
    }

    /**
     * Does not call notifyDataSetChanged itself; the new list only shows once the view is redrawn.
     */
    public void setData(ArrayList<BaseMsgEntity> myData) {
        datas = myData != null ? myData : new ArrayList<BaseMsgEntity>();
    }

    @Override
    public int getMSViewTypeCount() {
        // Matches the four ItemType values, whose ids 0 to 3 are used as the view-type numbers.
        return 4; //4中消息类型
    }

    @Override
    public int getMSItemViewType(int position) {
        // msg_type is compared case-insensitively. "text" gives 0 and "oa" gives 3. "news" gives 1
        // when the entity has no sub-items and 2 when it has some. Any other type, or a position
        // outside the list, falls back to TEXT.
        if(ListUtil.isNotOutOfBounds(datas,position)) {
            if (this.datas.get(position).getMsg_type().equalsIgnoreCase("text")) {
                return ItemType.TEXT.value();
            } else if (this.datas.get(position).getMsg_type().equalsIgnoreCase("news")) {
                // A news entity must be a LinkMsgEntity, because it is cast before its sub-item
                // list is read.
                if (ListUtil.isEmpty(((LinkMsgEntity)this.datas.get(position)).getSubMsgItemList())) {
                    return ItemType.NEWS_SINGLE.value();
                } else {
                    return ItemType.NEWS_MULTI.value();
                }
            } else if (this.datas.get(position).getMsg_type().equalsIgnoreCase("oa")) {
                return ItemType.OA.value();
            }
        }
       return ItemType.TEXT.value();
    }

    @Override
    public View getMSView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Only a fresh row is inflated and scanned. A recycled convertView is expected to carry
        // the Holder built for it on creation.
        if(convertView == null) {
            holder = new Holder();

            int type = getItemViewType(position);
            if(type == ItemType.TEXT.value()) {
                convertView = inflater.inflate(R.layout.view_text_msg_item, parent,false);
            } else if (type == ItemType.NEWS_SINGLE.value()) {
                convertView = inflater.inflate(R.layout.view_news_single_msg_item, parent,false);
            } else if (type == ItemType.NEWS_MULTI.value()) {
                convertView = inflater.inflate(R.layout.view_news_multi_msg_item, parent,false);
            } else if (type == ItemType.OA.value()){
                convertView = inflater.inflate(R.layout.view_oa_msg_item, parent,false);
            }
            // Looked up for every type before the per-type fields, so each of the four layouts is
            // expected to contain a waterLayout view.
            holder.waterLayout = convertView.findViewById(R.id.waterLayout);

            // Each type fills only the Holder fields its own layout has, and the rest stay null.
            // For example, icon is set only for TEXT and image only for the two news types, so a
            // listener must check the type before touching them.
            if(type == ItemType.TEXT.value()) {
                holder.time = convertView.findViewById(R.id.time);
                holder.icon = convertView.findViewById(R.id.icon);
                holder.content = convertView.findViewById(R.id.content);
            } else if (type == ItemType.NEWS_SINGLE.value()) {
                holder.time = convertView.findViewById(R.id.time);
                holder.title = convertView.findViewById(R.id.title);
                holder.image = convertView.findViewById(R.id.image);
                holder.content = convertView.findViewById(R.id.content);
            } else if(type == ItemType.NEWS_MULTI.value()) {
                holder.time = convertView.findViewById(R.id.time);
                holder.topLayout = convertView.findViewById(R.id.topLayout);
                holder.image = convertView.findViewById(R.id.image);
                holder.content = convertView.findViewById(R.id.content);
                holder.formLayout = convertView.findViewById(R.id.formLayout);
            } else if(type == ItemType.OA.value()) {
                holder.time = convertView.findViewById(R.id.time);
                holder.type = convertView.findViewById(R.id.type);
                holder.title = convertView.findViewById(R.id.title);
                holder.content = convertView.findViewById(R.id.content);
                holder.formLayout = convertView.findViewById(R.id.formLayout);

                holder.rich = convertView.findViewById(R.id.rich);
                holder.otherLayout = convertView.findViewById(R.id.otherLayout);

                holder.leftTextView = convertView.findViewById(R.id.left_tv);
                holder.rightTextView = convertView.findViewById(R.id.right_tv);

                holder.status = convertView.findViewById(R.id.status);
                holder.menu = convertView.findViewById(R.id.menu);
            }

            if(convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Binding runs for fresh and recycled rows alike.
        bindView(position, convertView, parent, holder);
        return convertView;
    }

    private void bindView(int position, View convertView, ViewGroup parent,Holder holder) {
        if(mIbinderViewListener != null) {
            mIbinderViewListener.onBinderView(position,convertView,parent,holder,this.datas);
        }
    }

    /**
     * Public as well as settable, and it must be set before rows are drawn for any content to be
     * bound.
     */
    public IbinderViewListener<BaseMsgEntity> mIbinderViewListener;

    public void setIbinderViewListener(IbinderViewListener<BaseMsgEntity> mIbinderViewListener) {
        this.mIbinderViewListener = mIbinderViewListener;
    }


    /** 绑定事件接口 */
    public interface IbinderViewListener<T> {
        void onBinderView(int position, View convertView, ViewGroup parent,Holder holder,ArrayList<T> datas);
    }

    /**
     * Union of the subviews of all four layouts; date and divider are not assigned by getMSView.
     */
    public static class Holder {
        public TextView time;
        public RoundedImageView icon;
        public ImageView image;

        public TextView content;

        public TextView title;

        public View topLayout;
        public View divider;

        public LinearLayout formLayout;

        public TextView date;
        public TextView rich;
        public LinearLayout otherLayout;
        public TextView leftTextView;
        public TextView rightTextView;

        public TextView status;
        public TextView menu;

        public TextView type;
        public WaterMarkLinearLayout waterLayout;
    }

    /**
     * The integer ids double as view-type numbers, so they must stay within 0 to
     * getMSViewTypeCount() - 1.
     */
    public enum ItemType {
        TEXT(0),
        NEWS_SINGLE(1),
        NEWS_MULTI(2),
        OA(3);

        public int value = 0;

        /**
         * Overloads the enum's built-in valueOf(String). Here 0, 1 and 2 map to their own types,
         * and every other int, including negatives, maps to OA.
         */
        public static ItemType valueOf(int value) {    //    手写的从int到enum的转换函数
            switch (value) {
                case 0:
                    return ItemType.TEXT;
                case 1:
                    return ItemType.NEWS_SINGLE;
                case 2:
                    return ItemType.NEWS_MULTI;
                default:
                    return ItemType.OA;
            }
        }

        private ItemType(int value) {    //    必须是private的，否则编译错误
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }
}
