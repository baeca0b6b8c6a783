/*
 * Backs a settings-style list of HeaderItem rows, where each row's type from HeaderItem.getType
 * picks one of seven layouts. The layouts are a blank spacer, a profile header, top, middle,
 * bottom and standalone entries, and a logout row. getView inflates the layout for that type and
 * stores in a Holder only the child views that layout has. It tags the view with that Holder and
 * leaves all content to the IbinderViewListener. Spacer rows, and positions with no item, are type
 * 0 and cannot be clicked.
 */
package com.zalrevio.mobileplatform.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.mobileplatform.mine.entity.HeaderItem;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class AboutMineItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<HeaderItem> datas;
    /**
     * Called for every row, including spacers and the logout row. The listener must check the
     * row's type, because Holder fields not looked up for that layout stay null.
     */
    public IbinderViewListener<HeaderItem> mIbinderViewListener;

    public static interface IbinderViewListener<T> {
        void onBinderView(int position, View convertView, ViewGroup parent, Holder holder, ArrayList<T> datas);
    }

    /**
     * One class serves all layouts. Type 1 fills portrait, person_icon, name and sex; type 2 fills
     * leftImg, leftLabel, rightImg and rightLabel. Types 3 and 5 fill only leftImg and leftLabel,
     * type 4 fills leftImg, leftLabel and rightLabel, and types 0 and 6 fill nothing.
     */
    public static class Holder {
        public ImageView portrait;
        public TextView person_icon;
        public TextView name;
        public ImageView sex;

        public ImageView leftImg;
        public TextView leftLabel;

        public TextView rightLabel;

        public ImageView rightImg;
    }

    public AboutMineItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.datas = new ArrayList<HeaderItem>();
    }

    public AboutMineItemAdapter(Context context, ArrayList<HeaderItem> myData) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.datas = (myData == null) ? new ArrayList<HeaderItem>() : myData;
    }

    @Override
    public int getCount() {
        return (datas == null) ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return (datas != null && position < datas.size()) ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of types getItemViewType returns, 0 through 6, so the list keeps a
        // separate recycle pool for each layout.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions with no item fall back to type 0, the blank spacer.
        return getItem(position) != null ? ((HeaderItem) getItem(position)).getType() : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Type 0 rows are spacers and cannot be selected or clicked; rows of types 1 to 6 can.
        return getItemViewType(position) != 0;
    }

    public void setData(ArrayList<HeaderItem> myData) {
        this.datas = (myData == null) ? new ArrayList<HeaderItem>() : myData;
        notifyDataSetChanged();
    }

    public void setIbinderViewListener(IbinderViewListener<HeaderItem> mIbinderViewListener) {
        this.mIbinderViewListener = mIbinderViewListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list recycles views by type, so a non-null convertView here already has the layout
        // and Holder for this same type.
        int type = getItemViewType(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            switch (type) {
                case 0:// 上一个item预留的空格
                    convertView = inflater.inflate(R.layout.preference_category_mine_blank, parent, false);
                    break;
                case 1:// 头像
                    convertView = inflater.inflate(R.layout.preference_info_mine, parent, false);
                    // The icon and title ids come from the common module's resources and are
                    // shared by several of these layouts.
                    holder.portrait = (ImageView) convertView.findViewById(com.zalrevio.common.R.id.icon);
                    holder.person_icon = (TextView) convertView.findViewById(R.id.person_icon);
                    holder.name = (TextView) convertView.findViewById(com.zalrevio.common.R.id.title);
                    holder.sex = (ImageView) convertView.findViewById(R.id.sex);
                    break;
                case 2:// 上面的item
                    convertView = inflater.inflate(R.layout.preference_top_item, parent, false);
                    holder.leftImg = (ImageView) convertView.findViewById(com.zalrevio.common.R.id.icon);
                    holder.leftLabel = (TextView) convertView.findViewById(com.zalrevio.common.R.id.title);
                    // On the top item, the right image is the view with id icon_protect.
                    holder.rightImg = (ImageView) convertView.findViewById(R.id.icon_protect);
                    holder.rightLabel = (TextView) convertView.findViewById(R.id.right_label);
                    break;
                case 3:// 中间的item
                    convertView = inflater.inflate(R.layout.preference_center_item, parent, false);
                    holder.leftImg = (ImageView) convertView.findViewById(com.zalrevio.common.R.id.icon);
                    holder.leftLabel = (TextView) convertView.findViewById(com.zalrevio.common.R.id.title);
                    break;
                case 4:// 下面的item
                    convertView = inflater.inflate(R.layout.preference_bottom_item, parent, false);
                    holder.leftImg = (ImageView) convertView.findViewById(com.zalrevio.common.R.id.icon);
                    holder.leftLabel = (TextView) convertView.findViewById(com.zalrevio.common.R.id.title);
                    holder.rightLabel = (TextView) convertView.findViewById(R.id.right_label);
                    break;
                case 5:// 上下间隔的item
                    convertView = inflater.inflate(R.layout.preference_top_bottom_item, parent, false);
                    holder.leftImg = (ImageView) convertView.findViewById(com.zalrevio.common.R.id.icon);
                    holder.leftLabel = (TextView) convertView.findViewById(com.zalrevio.common.R.id.title);
                    break;
                case 6:// 退出登录
                    convertView = inflater.inflate(R.layout.preference_login_out, parent, false);
                    break;
                default:
                    break;
            }
            // Set even for types 0 and 6, whose Holder is empty, so the cast on the recycle path
            // still works.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindView(position, convertView, parent, holder);
        return convertView;
    }

    private void bindView(int position, View convertView, ViewGroup parent, Holder holder) {
        if (this.mIbinderViewListener != null) {
            this.mIbinderViewListener.onBinderView(position, convertView, parent, holder, this.datas);
        }
    }

}
