/*
 * An adapter for the contact explorer list, which mixes organisation rows, person rows, dividers,
 * a loading row, an "all select" row and a user-count row in one list. Each item's
 * `SubContact.getType()` picks its row kind, and `getMSView` inflates the matching layout and
 * stores the child views in a `ViewHolder` tag. It then indents person dividers by row position
 * and select mode, and passes the holder, the full list and the position to a `BindViewListener`
 * that fills in the content. `CHParam` decides between the plain and selectable organisation
 * layouts. `setData` replaces the list and notifies the list view.
 */
package com.zalrevio.mobileplatform.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 联系人浏览页适配器
 */

public class ContactExplorerAdapter extends MultiStateAdapter {
    /**
     * Never null after construction or `setData`. `getViewData` returns this same reference, so
     * outside edits change what is shown.
     */
    private List<SubContact> data;
    private Context context;
    private BindViewListener bindViewListener;
    private CHParam chParam;

    public ContactExplorerAdapter(Context context, CHParam arg) {
        this.context = context;
        data = new ArrayList<>();
        chParam = arg;
    }

    /**
     * Which `ViewHolder` fields are set depends on the row kind; the others stay null. The
     * listener must check the type before using them.
     */
    public interface BindViewListener {
        void bindView(ViewHolder holder, List<SubContact> data, int position);
    }
    public void setBindViewListener(BindViewListener bindViewListener) {
        this.bindViewListener = bindViewListener;
    }

    public void setData(List<SubContact> d) {
        // Null becomes an empty list, so the count is 0 rather than an error.
        this.data = d == null ? new ArrayList<SubContact>() : d;
        notifyDataSetChanged();
    }

    public List<SubContact> getViewData() {
        return data;
    }

    public int getMSCount() {
        return ListUtil.isEmpty(data) ? 0 : data.size();
    }

    public SubContact getMSItem(int position) {
        return ListUtil.isNotOutOfBounds(data, position) ? data.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getMSViewTypeCount() {
        return 6;
    }

    public int getMSItemViewType(int position) {
        // A position outside the list falls back to `ORG`, whose value is 0.
        return ListUtil.isNotOutOfBounds(data, position) ? data.get(position).getType() : SecondLevelItemType.ORG.value();
    }


    public enum SecondLevelItemType {
        ORG(0),
        PER_CENTER(1),
        PER_BOTTOM(2),
        DIVIDER(3),
        LOADING(4),
        ALL_SELECT(5),
        USER_NUM(6);

        /**
         * Each constant's number is what `SubContact.getType()` returns for that row kind. The
         * view-type checks below compare against it.
         */
        public int value = 0;

        private SecondLevelItemType(int value) {
            this.value = value;
        }

        /**
         * This overloads the built-in `valueOf(String)`. Any unknown number maps to `ORG`; for
         * example, `valueOf(9)` returns `ORG`.
         */
        public static SecondLevelItemType valueOf(int value) {
            switch (value) {
                case 0:
                    return ORG;
                case 1:
                    return PER_CENTER;
                case 2:
                    return PER_BOTTOM;
                case 3:
                    return DIVIDER;
                case 4:
                    return LOADING;
                case 5:
                    return ALL_SELECT;
                case 6:
                    return USER_NUM;
                default:
                    return ORG;
            }
        }

        public int value() {
            return this.value;
        }
    }

    @Override
    public View getMSView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row kind is checked only when a view is inflated. The list hands back recycled
            // views of the same view type, so a reused view already has the matching layout and
            // holder.
            if (getItemViewType(position) == SecondLevelItemType.ORG.value) {

                // The selectable organisation layout is used only when select mode and department
                // selection are both enabled. It has a select icon and `goToNext` instead of
                // `more`.
                if (chParam.isSelectMode() && chParam.isEnableSelectDept()) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_second_level_select_org, parent, false);
                    holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
                    holder.select = (ImageView) convertView.findViewById(R.id.select);
                    holder.count = (TextView) convertView.findViewById(R.id.count);
                    holder.org_divider = convertView.findViewById(R.id.org_divider);
                    holder.goToNext = (TextView) convertView.findViewById(R.id.goToNext);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_second_level_org, parent, false);
                    holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
                    holder.more = convertView.findViewById(R.id.more);
                    holder.count = (TextView) convertView.findViewById(R.id.count);
                    holder.org_divider = convertView.findViewById(R.id.org_divider);
                }

            } else if (getItemViewType(position) == SecondLevelItemType.PER_CENTER.value || getItemViewType(position) == SecondLevelItemType.PER_BOTTOM.value) {
                convertView = LayoutInflater.from(context).inflate(R.layout.contact_second_level_person, parent, false);
                holder.personImage = (RoundedImageView) convertView.findViewById(R.id.personImage);
                holder.personName = (TextView) convertView.findViewById(R.id.personName);
                holder.person_divider = convertView.findViewById(R.id.person_divider);
                holder.select = (ImageView) convertView.findViewById(R.id.select);
            } else if (getItemViewType(position) == SecondLevelItemType.DIVIDER.value) {
                convertView = LayoutInflater.from(context).inflate(R.layout.contact_second_level_divider, parent, false);
                holder.type_divider = convertView.findViewById(R.id.type_divider);
            } else if (getItemViewType(position) == SecondLevelItemType.LOADING.value) {
                // The loading row has no child views to keep, so its holder stays empty.
                convertView = LayoutInflater.from(context).inflate(R.layout.contact_second_level_loading, parent, false);
            } else if (getItemViewType(position) == SecondLevelItemType.USER_NUM.value) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_contact_explorer_user_num, parent, false);
                holder.userTotalNum = (TextView) convertView.findViewById(R.id.userTotalNum);
            } else if (getItemViewType(position) == SecondLevelItemType.ALL_SELECT.value) {
                convertView = LayoutInflater.from(context).inflate(R.layout.contact_second_level_all_select, parent, false);
                holder.allSelect = (ImageView) convertView.findViewById(R.id.allSelect);
                holder.allSelectLabel = (TextView) convertView.findViewById(R.id.allSelectLabel);
            }

            // For a type that matches no branch, `convertView` stays null, so nothing is tagged
            // and null is passed on and returned.
            if (convertView != null)
                convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (getItemViewType(position) == SecondLevelItemType.PER_CENTER.value || getItemViewType(position) == SecondLevelItemType.PER_BOTTOM.value) {

            // A `PER_CENTER` divider is indented 16dp in select mode and 68dp otherwise. A
            // `PER_BOTTOM` divider runs full width with a 0 margin.
            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.person_divider.getLayoutParams();
            if (getItemViewType(position) == SecondLevelItemType.PER_CENTER.value) {
                if (chParam.isSelectMode()) {
                    l.leftMargin = DensityUtils.dip2px(16);
                } else {
                    l.leftMargin = DensityUtils.dip2px(68);
                }
            } else {
                l.leftMargin = DensityUtils.dip2px(0);
            }
            holder.person_divider.setLayoutParams(l);

        }

        // All text, images and selection state come from the listener. Without one, rows show only
        // their layout defaults.
        if (bindViewListener != null) {
            bindViewListener.bindView(holder, data, position);
        }
        return convertView;
    }

    /**
     * The fields are grouped by the layout that fills them.
     */
    public class ViewHolder {
        public TextView userTotalNum;
        public View org_divider;
        public TextView groupName;
        public View more;
        public TextView count;
        public TextView goToNext;

        public RoundedImageView personImage;
        public TextView personName;
        public View person_divider;

        /**
         * Filled by both the selectable organisation layout and the person layout.
         */
        public ImageView select;

        public View type_divider;

        public ImageView allSelect;
        public TextView allSelectLabel;

    }


}
