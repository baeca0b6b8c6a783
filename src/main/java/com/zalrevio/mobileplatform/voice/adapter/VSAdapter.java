/*
 * Expandable list adapter for voice-search results, where each VSGroup becomes a header row and
 * its child items become rows under it. setData swaps in the group list, refreshes the view and
 * then expands every group on the attached ExpandableListView. Each child row is one of three
 * kinds, chosen from the item's tag string: a result row, a "more" row with an arrow, or a "no
 * more" row. getChildType maps the tag to a ChildType, so recycled views always match their
 * layout. Result rows are filled according to the item's group type (contact, message or app) from
 * VSContact, VSMsg or VSApp fields.
 */
package com.zalrevio.mobileplatform.voice.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.contact.entity.ItemType;
import com.zalrevio.mobileplatform.contact.net.ContactManager;
import com.zalrevio.mobileplatform.voice.entity.VSApp;
import com.zalrevio.mobileplatform.voice.entity.VSBase;
import com.zalrevio.mobileplatform.voice.entity.VSContact;
import com.zalrevio.mobileplatform.voice.entity.VSGroup;
import com.zalrevio.mobileplatform.voice.entity.VSMsg;
import com.zalrevio.mobileplatform.voice.entity.VSType;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

/**
 * 语音搜索adapter
 */

public class VSAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate row layouts and to read the string resources that VSTypeToInt compares tags
     * against.
     */
    private Context context;
    /**
     * Null until setData runs, and never null afterwards; every reader goes through the ListUtil
     * checks first.
     */
    private ArrayList<VSGroup> group;
    /**
     * May be null, in which case setData skips expanding the groups.
     */
    private ExpandableListView listView;

    //加载数据
    public void setData(ArrayList<VSGroup> group) {
        // A null list becomes an empty one, so later calls see zero groups rather than a null
        // reference.
        this.group = group == null ? new ArrayList<VSGroup>() : group;
        notifyDataSetChanged();
        //默认展开所有
        if(listView != null) {
            // Groups are expanded only after notifyDataSetChanged, so getGroupCount already
            // reflects the new list.
            for(int i = 0; i < getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    public VSAdapter(Context _context, ExpandableListView _listView) {
        context = _context;
        listView = _listView;
    }

    @Override
    public int getGroupCount() {
        if(ListUtil.isEmpty(group)) {
            return 0;
        } else {
            return group.size();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
       // Returns 0 when the position is out of range, the item is not a VSGroup, or its child list
       // is empty.
       Object group = getGroup(groupPosition);
        if(group != null && group instanceof VSGroup) {
            VSGroup group1 = (VSGroup) group;
            if(!ListUtil.isEmpty(group1.getChildData())) {
                return group1.getChildData().size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // An out-of-range position yields null instead of throwing; every caller checks for null
        // before using the result.
        if(ListUtil.isNotOutOfBounds(group, groupPosition)) {
            return group.get(groupPosition);
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
       Object obj = getGroup(groupPosition);
        if(obj != null && obj instanceof VSGroup) {
            VSGroup group = (VSGroup) obj;
            if(ListUtil.isNotOutOfBounds(group.getChildData(), childPosition)) {
                return group.getChildData().get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is built from both positions, so group 2, child 3 gives 20003. Because
        // hasStableIds returns false, these ids are not relied on to survive data changes.
        return groupPosition * 10000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder = null;

        // View holder pattern: the child views are looked up once per inflated view and kept in
        // its tag for reuse.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_group_item, parent, false);
            holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        Object obj = getGroup(groupPosition);
        if(obj != null && obj instanceof VSGroup) {
            VSGroup group = (VSGroup) obj;
            holder.groupName.setText(StringUtils.getNoneNullString(group.getGroupName()));
        }

        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // Three types (RESULT 0, MORE 1, NO_MORE 2). The list only hands back convertViews of the
        // same type, which lets getChildView trust the holder it gets from the tag.
        return ChildType.values().length;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        Object obj = getChild(groupPosition, childPosition);
        if(obj != null && obj instanceof VSBase) {
            return VSTypeToInt(((VSBase) obj).getTag());
        }
        // Missing children, or children that are not VSBase, are drawn as result rows.
        return ChildType.RESULT.value();
    }


    private int VSTypeToInt(String type) {
        int result =0 ;

        // Tags are compared case-insensitively with localized strings. Any of the four "search
        // more" labels gives MORE (1), the "no more" label gives NO_MORE (2), and anything else
        // gives RESULT (0).
        if(type.equalsIgnoreCase(context.getString(R.string.search_more_local_contact))
                || type.equalsIgnoreCase(context.getString(R.string.search_more_contact))
                || type.equalsIgnoreCase(context.getString(R.string.search_more_app))
                || type.equalsIgnoreCase(context.getString(R.string.search_more_message))) {
            result = ChildType.MORE.value();
        } else if(type.equalsIgnoreCase(context.getString(R.string.search_no_more))) {
            result = ChildType.NO_MORE.value();
        } else {
            result = ChildType.RESULT.value();
        }
        return result;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder = null;

        if (convertView == null) {
            holder = new ChildViewHolder();
            // Result rows get the full layout (image, name, subtitle, divider, select icon). Other
            // rows get only a text and an arrow, so the remaining holder fields stay null for
            // them.
            if (getChildType(groupPosition, childPosition) == ChildType.RESULT.value) {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_contact_item, parent, false);
                holder.contactImage = (RoundedImageView) convertView.findViewById(R.id.contactImage);
                holder.contactName = (TextView) convertView.findViewById(R.id.contactName);
                holder.contactDepartment = (TextView) convertView.findViewById(R.id.departmentName);
                holder.dividerView = (View) convertView.findViewById(R.id.line);
                holder.select = (ImageView) convertView.findViewById(R.id.select);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_more_item, parent, false);
                holder.contactName = (TextView) convertView.findViewById(R.id.tv_more);
                holder.arrowView = (View) convertView.findViewById(R.id.arrow);
            }
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        //该控件在搜索界面不需要展示
        if(holder.select != null) {
            // Only result-row holders have select, hence the null check.
            holder.select.setVisibility(View.GONE);
        }

        Object obj = getChild(groupPosition, childPosition);
        VSBase data = null;
        if(obj != null && obj instanceof VSBase) {
            data = (VSBase) obj;
        }

        // More and no-more rows show the tag text itself; the arrow is visible only on MORE rows.
        if(getChildType(groupPosition, childPosition) == ChildType.MORE.value) {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.contactName.setText(data != null ? data.getTag() : "");
        } else if(getChildType(groupPosition, childPosition) == ChildType.NO_MORE.value) {
            holder.arrowView.setVisibility(View.GONE);
            holder.contactName.setText(data != null ? data.getTag() : "");
        } else {
            if(data != null) {
                // The background is cleared first so a recycled row does not keep the previous
                // contact's letter-avatar background.
                ViewUtil.setBackground(holder.contactImage, null);
                if(VSType.CONTACT.value().equalsIgnoreCase(data.getGroupType())) {
                        if(data instanceof VSContact) {
                            VSContact contact = (VSContact) data;
                            if(StringUtils.isNull(contact.getAvatar())) {
                                // With no avatar, a round background is built from the full pinyin
                                // of the name, with the default avatar image drawn on top.
                                ViewUtil.setBackground(holder.contactImage, DrawableUtil.getDefaultRoundIconDrawable(PinYinUtil.getInstance().getFullPinYin(contact.getName())));
                                holder.contactImage.setImageResource(R.drawable.avatar_default);
                            } else {
                                if(contact.getContactType() == ItemType.SERVER_CONTACT.value()) {
                                    ContactManager.showThumbnail(contact.getAvatar(), holder.contactImage, R.drawable.avatar_net_default);
                                } else {
                                    ContactManager.showThumbnail(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getId())).toString(), holder.contactImage, R.drawable.avatar_net_default);
                                }
                            }

                            holder.contactName.setText(contact.getName());
                            // The subtitle shows the department for server contacts and the phone
                            // number for local contacts, and is hidden when that value is empty.
                            if(contact.getContactType() == ItemType.SERVER_CONTACT.value()) {
                                if(StringUtils.isNull(contact.getDept())) {
                                    holder.contactDepartment.setVisibility(View.GONE);
                                } else {
                                    holder.contactDepartment.setText(contact.getDept());
                                    holder.contactDepartment.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(StringUtils.isNull(contact.getPhone())) {
                                    holder.contactDepartment.setVisibility(View.GONE);
                                } else {
                                    holder.contactDepartment.setText(contact.getPhone());
                                    holder.contactDepartment.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                } else if(VSType.MSG.value().equalsIgnoreCase(data.getGroupType())) {
                    if(data instanceof VSMsg) {
                        VSMsg msg = (VSMsg) data;
                        // Message rows show the app logo, using the same placeholder both while
                        // loading and when the image is empty.
                        DisplayImageView(R.drawable.img_placeholder_6, R.drawable.img_placeholder_6, holder.contactImage, msg.getAppLogoUrl(), false);
                        holder.contactName.setText(msg.getTitle());
                        if(StringUtils.isNull(msg.getContent())) {
                            holder.contactDepartment.setVisibility(View.GONE);
                        } else {
                            holder.contactDepartment.setText(msg.getContent());
                            holder.contactDepartment.setVisibility(View.VISIBLE);
                        }
                    }
                } else if(VSType.APP.value().equalsIgnoreCase(data.getGroupType())) {
                    if(data instanceof VSApp) {
                        VSApp app = (VSApp) data;
                        // The app's own icon is used when present; otherwise the app logo URL is
                        // used.
                        if(TextUtils.isEmpty(app.getIcon())) {
                            DisplayImageView(R.drawable.img_placeholder_6, R.drawable.img_placeholder_6, holder.contactImage, app.getAppLogoUrl(), false);
                        } else {
                            DisplayImageView(R.drawable.img_placeholder_6, R.drawable.img_placeholder_6, holder.contactImage, app.getIcon(), false);
                        }
                        holder.contactName.setText(app.getTitle());
                        if(StringUtils.isNull(app.getDescription())) {
                            holder.contactDepartment.setVisibility(View.GONE);
                        } else {
                            holder.contactDepartment.setText(app.getDescription());
                            holder.contactDepartment.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Assumes the divider sits in a LinearLayout. The last child gets a full-width divider
            // and the others are indented by 60dp; with 3 children, childPosition 2 gets margin 0.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.dividerView.getLayoutParams();
            if (getChildrenCount(groupPosition) - 1 == childPosition) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(DensityUtils.dip2px(60), 0, 0, 0);
            }
        }

        return convertView;
    }

    /**
     * The int values must cover exactly 0..getChildTypeCount()-1, which the adapter framework
     * requires of child types.
     */
    public enum ChildType {
        RESULT(0), MORE(1), NO_MORE(2);
        public int value = 0;

        ChildType(int value) {
            this.value = value;
        }

        /**
         * Any unknown int maps to RESULT.
         */
        public static ChildType valueOf(int value) {
            switch (value) {
                case 0:
                    return RESULT;
                case 1:
                    return MORE;
                case 2:
                    return NO_MORE;
                default:
                    return RESULT;
            }
        }

        public int value() {
            return this.value;
        }
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, including more and no-more rows.
        return true;
    }

    private void DisplayImageView(int showImageOnLoading, int showImageForEmpty,ImageView iconView,String imageUrl,boolean isGray) {
        // Forwards to MyAppUtil.displayImageView, always passing 0.0F as its fifth argument.
        MyAppUtil.displayImageView(showImageOnLoading, showImageForEmpty, iconView, imageUrl, 0.0F, isGray);
    }

    private class GroupViewHolder {
        TextView groupName;
    }

    /**
     * contactName is set for both layouts. arrowView is set only for more/no-more rows, and the
     * other fields only for result rows.
     */
    private class ChildViewHolder {
        RoundedImageView contactImage;
        TextView contactName;
        View dividerView;
        TextView contactDepartment;
        ImageView select;

        View arrowView;

    }


}
