/*
 * Adapts stored search results into an expandable list where each group is a server-contact,
 * local-contact or message section. initData reads results from MySoftDataManager, rebuilds each
 * group as a new object by type, and appends one sentinel child row to each group: "more" on the
 * main list when rows were cut short, or always "no more" on a single-group list. The sentinel is
 * marked by MORE_ID or NO_MORE_ID in the id, phone or app-code field, depending on group type.
 * getChildType reads that marker to pick a layout, and getChildView binds rows, highlighting the
 * current keyword and drawing select-mode check icons from chParam. initData must run before the
 * list asks for views, and setKeyword affects only rows bound after it.
 */
package com.zalrevio.mobileplatform.search;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.app.ImageUtils;
import com.zalrevio.mobileplatform.contact.entity.BelongDept;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.LocalSearchContact;
import com.zalrevio.mobileplatform.contact.net.ContactManager;
import com.zalrevio.mobileplatform.contact.util.AdPermission;
import com.zalrevio.mobileplatform.contact.util.AddressUtil;
import com.zalrevio.mobileplatform.contact.util.PersonPermissionHelper;
import com.zalrevio.mobileplatform.search.entity.SearchResultContact;
import com.zalrevio.mobileplatform.search.entity.SearchResultGroup;
import com.zalrevio.mobileplatform.search.entity.SearchResultMessage;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.cordova.MContact.CHHelper;

public class SearchAdapter extends BaseExpandableListAdapter {

    /**
     * Used for sentinel labels in initData, which skips the label when this is null, and for
     * inflating row views, which uses it without a null check.
     */
    private Context context;
    /**
     * Selection settings read on every result-row bind: select mode, multi-select, selecting
     * oneself, and locking already-joined users. They also choose the divider indent. The field is
     * used without a null check.
     */
    private CHParam chParam;
    /**
     * Search text that is highlighted in bound rows. It is read at bind time, so a new keyword
     * shows only after rows are bound again.
     */
    private String keyword;
    /**
     * Built groups that the list shows, one per source group of a known type, in source order.
     * Each group's child list holds its result rows plus at most one sentinel row at the end.
     */
    private ArrayList<SearchResultGroup> groups = new ArrayList<>();

    /**
     * Marker for a trailing "show more" row. It goes in the id of a server contact, the phone of a
     * local contact, or the app code of a message.
     */
    public static final String MORE_ID = "MORE";
    /**
     * Marker for a trailing "no more results" row. It is stored in the same per-type field as
     * MORE_ID.
     */
    public static final String NO_MORE_ID = "NO_MORE";

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Only stores the value and does not refresh rows. Rows already on screen keep their old
     * highlighting until they are bound again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SearchAdapter(Context context, CHParam chParam) {
        this.context = context;
        this.chParam = chParam;
    }

    /**
     * Rebuilds groups from scratch on each call. With isMainList, every non-null group in the
     * stored search result is copied by type. Otherwise only the single stored group is used. A
     * group whose type matches none of the three GroupType values is skipped and adds no section.
     * An empty or null source leaves the list with no groups.
     */
    public void initData(boolean isMainList) {
        // Restores the list if it was ever null, so the clear and add calls below always have a
        // list to work on.
        if (groups == null) {
            groups = new ArrayList<>();
        }
        groups.clear();
        if (isMainList) {
            // Main list: one section per result group, each possibly cut short with a "more" row.
            ArrayList<SearchResultGroup> data = MySoftDataManager.getInstance().getSearchResult();
            if (!ListUtil.isEmpty(data)) {
                for (SearchResultGroup result :
                        data) {
                    if (result != null) {
                        if (result.getGroupType() == GroupType.CONTACT_SERVER.value()) {
                            initServerContactGroup(result, isMainList);
                        } else if (result.getGroupType() == GroupType.CONTACT_LOCAL.value()) {
                            initLocalContactGroup(result, isMainList);
                        } else if (result.getGroupType() == GroupType.MESSAGE.value()) {
                            initMessageGroup(result, isMainList);
                        }
                    }
                }
            }
        } else {
            // Detail list: one group shown alone, which always ends with a "no more" row.
            SearchResultGroup data = MySoftDataManager.getInstance().getSearchSingleGroup();
            if (data != null) {
                if (data.getGroupType() == GroupType.CONTACT_SERVER.value()) {
                    initServerContactGroup(data, isMainList);
                } else if (data.getGroupType() == GroupType.CONTACT_LOCAL.value()) {
                    initLocalContactGroup(data, isMainList);
                } else if (data.getGroupType() == GroupType.MESSAGE.value()) {
                    initMessageGroup(data, isMainList);
                }
            }
        }
    }

    /**
     * Copies the group header fields and every non-null message into new objects, then adds the
     * group to groups. Null entries in the source are dropped and do not count toward the child
     * total.
     */
    private void initMessageGroup(SearchResultGroup result, boolean isMainList) {
        SearchResultGroup data = new SearchResultGroup();
        data.setGroupName(result.getGroupName());
        data.setGroupId(result.getGroupId());
        data.setGroupType(result.getGroupType());
        data.setTotalCount(result.getTotalCount());
        data.setOrgId(result.getOrgId());
        data.setFullPinYin(result.getFullPinYin());
        data.setFirstLetter(result.getFirstLetter());
        // A null source list leaves the new group with only the sentinel row, or with none on the
        // main list.
        if (result.getMessages() != null) {
            for (SearchResultMessage tmp :
                    result.getMessages()) {
                if (tmp != null) {
                    SearchResultMessage msg = new SearchResultMessage();
                    msg.setAppCode(tmp.getAppCode());
                    msg.setAppLogoUrl(tmp.getAppLogoUrl());
                    msg.setAppName(tmp.getAppName());
                    msg.setContent(tmp.getContent());
                    msg.setOpenUrl(tmp.getOpenUrl());
                    msg.setSchemeUrl(tmp.getSchemeUrl());
                    msg.setMsgType(tmp.getMsgType());
                    msg.setTitle(tmp.getTitle());
                    msg.setTime(tmp.getTime());
                    msg.setOriginal(tmp.getOriginal());
                    msg.setApp(tmp.isApp());
                    msg.setAppOpenUrl(tmp.getAppOpenUrl());
                    msg.setShareType(tmp.getShareType());
                    msg.setShareLogoUrl(tmp.getShareLogoUrl());
                    msg.setAppSecret(tmp.getAppSecret());
                    msg.setAppType(tmp.getAppType());
                    msg.setBundleId(tmp.getBundleId());
                    msg.setScheme(tmp.getScheme());
                    msg.setVersionName(tmp.getVersionName());
                    msg.setAppStoreUrl(tmp.getAppStoreUrl());
                    msg.setMsgId(tmp.getMsgId());
                    data.getMessages().add(msg);
                }
            }
        }
        // On a single-group list a "no more" row is always appended, even when no messages were
        // copied.
        if (!isMainList){
            SearchResultMessage message = new SearchResultMessage();
            if (context != null) {
                message.setAppName(context.getString(R.string.search_no_more));
            }
            message.setAppCode(NO_MORE_ID);
            data.getMessages().add(message);
        } else {
            // On the main list a "more" row is added only when fewer rows came back than the
            // total. For example, 3 messages with a total of 10 adds one MORE row, giving 4
            // children. With 10 of 10, no row is added. The size checked is that of the source
            // list, nulls included.
            if (result.getMessages() != null && result.getMessages().size() < result.getTotalCount()) {
                SearchResultMessage message = new SearchResultMessage();
                if (context != null) {
                    message.setAppName(context.getString(R.string.search_more_message));
                }
                message.setAppCode(MORE_ID);
                data.getMessages().add(message);
            }
        }
        groups.add(data);
    }

    /**
     * Same build as initMessageGroup for phone-book contacts. The sentinel marker is stored in the
     * phone field, because getChildType reads the phone of local contacts.
     */
    private void initLocalContactGroup(SearchResultGroup result, boolean isMainList) {

        SearchResultGroup data = new SearchResultGroup();
        data.setGroupName(result.getGroupName());
        data.setGroupId(result.getGroupId());
        data.setGroupType(result.getGroupType());
        data.setTotalCount(result.getTotalCount());
        data.setOrgId(result.getOrgId());
        data.setFullPinYin(result.getFullPinYin());
        data.setFirstLetter(result.getFirstLetter());
        if (result.getLocalContacts() != null) {
            for (LocalSearchContact tmp :
                    result.getLocalContacts()) {
                if (tmp != null) {
                    // Only name, phone, id, avatar, first letter and full pinyin are copied. Any
                    // other field of the source contact is left at the new object's default.
                    LocalSearchContact contact = new LocalSearchContact();
                    contact.setName(tmp.getName());
                    contact.setPhone(tmp.getPhone());
                    contact.setId(tmp.getId());
                    contact.setAvatar(tmp.getAvatar());
                    contact.setFirstLetter(tmp.getFirstLetter());
                    contact.setFullPinYin(tmp.getFullPinYin());
                    data.getLocalContacts().add(contact);
                }
            }
        }
        if (!isMainList){
            LocalSearchContact contact = new LocalSearchContact();
            if (context != null) {
                contact.setName(context.getString(R.string.search_no_more));
            }
            contact.setPhone(NO_MORE_ID);
            data.getLocalContacts().add(contact);
        } else {
            // The "more" check compares the source list size with the total, as in the message
            // group. For example, 5 of 12 contacts adds the row.
            if (result.getLocalContacts() != null && result.getLocalContacts().size() < result.getTotalCount()) {
                LocalSearchContact contact = new LocalSearchContact();
                if (context != null) {
                    contact.setName(context.getString(R.string.search_more_local_contact));
                }
                contact.setPhone(MORE_ID);
                data.getLocalContacts().add(contact);
            }
        }
        groups.add(data);
    }

    /**
     * Builds a server-contact group. Contacts that fail the department visibility check are
     * dropped. The sentinel marker goes in the id field.
     */
    private void initServerContactGroup(SearchResultGroup result, boolean isMainList) {

        SearchResultGroup data = new SearchResultGroup();
        data.setGroupName(result.getGroupName());
        data.setGroupId(result.getGroupId());
        data.setGroupType(result.getGroupType());
        data.setTotalCount(result.getTotalCount());
        data.setOrgId(result.getOrgId());
        data.setFullPinYin(result.getFullPinYin());
        data.setFirstLetter(result.getFirstLetter());
        if (result.getServerContacts() != null) {
            for (SearchResultContact tmp :
                    result.getServerContacts()) {
                if (tmp != null) {
                    SearchResultContact contact = new SearchResultContact();
                    contact.setAvatar(tmp.getAvatar());
                    contact.setDepartment(tmp.getDepartment());
                    contact.setName(tmp.getName());
                    contact.setPhone(tmp.getPhone());
                    contact.setWzsUserId(tmp.getWzsUserId());
                    contact.setUserId(tmp.getUserId());
                    contact.setId(tmp.getId());
                    contact.setImUserId(tmp.getImUserId());
                    contact.setOrgUserId(tmp.getOrgUserId());
                    contact.setFullPinYin(tmp.getFullPinYin());
                    // The department list is added entry by entry into the new contact's list, so
                    // filtering below works on this copy.
                    contact.getBelongDept().addAll(tmp.getBelongDept());

                    // When AdPermission.isMainAd is true for the contact's departments, the
                    // contact is kept only if checkMultiPersonVisible returns a department, and
                    // the shown department becomes that one's name. Otherwise the contact is kept
                    // with its department as received.
                    if (AdPermission.isMainAd(true, "", contact.getBelongDept())) {
                        BelongDept dept = PersonPermissionHelper.checkMultiPersonVisible(AddressUtil.getSelfDept(),
                                AddressUtil.getSelfUserId(), contact.getBelongDept(), contact.getUserId());
                        if (dept != null) {
                            contact.setDepartment(dept.deptName);
                            data.getServerContacts().add(contact);
                        }
                    } else {
                        data.getServerContacts().add(contact);
                    }
                }
            }
        }
        if (!isMainList){
            SearchResultContact contact = new SearchResultContact();
            if (context != null) {
                contact.setName(context.getString(R.string.search_no_more));
            }
            contact.setId(NO_MORE_ID);
            data.getServerContacts().add(contact);
        } else {
            // The "more" decision uses the size of the unfiltered source list, not the number of
            // rows kept after the visibility check above.
            if (result.getServerContacts() != null && result.getServerContacts().size() < result.getTotalCount()) {
                SearchResultContact contact = new SearchResultContact();
                if (context != null) {
                    contact.setName(context.getString(R.string.search_more_contact));
                }
                contact.setId(MORE_ID);
                data.getServerContacts().add(contact);
            }
        }
        groups.add(data);
    }

    /**
     * Caches the header's title view in the view's tag, so a recycled header skips findViewById.
     */
    private class GroupViewHolder {
        TextView groupName;
    }

    /**
     * Holds views for both child layouts. On a sentinel row only contactName and arrowView are set
     * and the rest stay null. On a result row arrowView stays null.
     */
    private class ChildViewHolder {
        TextView contactName;
        TextView contactDepartment;
        ImageView select;
        RoundedImageView contactImage;
        View dividerView;
        View arrowView;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Any group that is not a server or local contact group is counted from its message list. The
     * count includes the sentinel row when one was appended.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups.get(groupPosition).getGroupType() == GroupType.CONTACT_SERVER.value()) {
            return groups.get(groupPosition).getServerContacts().size();
        } else if (groups.get(groupPosition).getGroupType() == GroupType.CONTACT_LOCAL.value()) {
            return groups.get(groupPosition).getLocalContacts().size();
        } else {
            return groups.get(groupPosition).getMessages().size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Looks up the child in the list that matches the group type, and returns null if the group
     * index or child index is out of range. getChildType and getChildView cast this result without
     * a null check.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (!ListUtil.isNotOutOfBounds(groups, groupPosition)) {
            return null;
        }
        if (groups.get(groupPosition).getGroupType() == GroupType.CONTACT_SERVER.value()
                && ListUtil.isNotOutOfBounds(groups.get(groupPosition).getServerContacts(), childPosition)) {
            return groups.get(groupPosition).getServerContacts().get(childPosition);
        }
        if (groups.get(groupPosition).getGroupType() == GroupType.CONTACT_LOCAL.value()
                && ListUtil.isNotOutOfBounds(groups.get(groupPosition).getLocalContacts(), childPosition)) {
            return groups.get(groupPosition).getLocalContacts().get(childPosition);
        }
        if (ListUtil.isNotOutOfBounds(groups.get(groupPosition).getMessages(), childPosition)) {
            return groups.get(groupPosition).getMessages().get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Packs both positions into one number. For example, group 2, child 5 gives 20005. The ids
     * stay distinct only while a group has fewer than 10000 children.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition * 10000 + childPosition;
    }

    /**
     * Ids come from positions, which shift whenever initData rebuilds the groups, so they are
     * reported as unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_group_item, parent, false);
            groupViewHolder.groupName = (TextView) convertView.findViewById(R.id.groupName);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        SearchResultGroup group = (SearchResultGroup) getGroup(groupPosition);
        groupViewHolder.groupName.setText(group.getGroupName());
        return convertView;
    }

    /**
     * Must match the number of ChildItemType values, because getChildType returns 0 to 2. The list
     * recycles a child view only into a row of the same type, which keeps the holder's layout
     * consistent.
     */
    @Override
    public int getChildTypeCount() {
        return 3;
    }

    /**
     * Reads the per-type marker field of the child. For example, a local contact whose phone is
     * "more" in any letter case is MORE. Any other value, including null, counts as RESULT.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        if (groups.get(groupPosition).getGroupType() == GroupType.CONTACT_SERVER.value()) {
            SearchResultContact temp = (SearchResultContact) getChild(groupPosition, childPosition);
            return MORE_ID.equalsIgnoreCase(temp.getId()) ? ChildItemType.MORE.value()
                   : (NO_MORE_ID.equalsIgnoreCase(temp.getId())) ? ChildItemType.NOMORE.value() : ChildItemType.RESULT.value();
        } else if (groups.get(groupPosition).getGroupType() == GroupType.CONTACT_LOCAL.value()) {
            LocalSearchContact temp = (LocalSearchContact) getChild(groupPosition, childPosition);
            return MORE_ID.equalsIgnoreCase(temp.getPhone()) ? ChildItemType.MORE.value()
                    : (NO_MORE_ID.equalsIgnoreCase(temp.getPhone())) ? ChildItemType.NOMORE.value() : ChildItemType.RESULT.value();
        } else {
            SearchResultMessage temp = (SearchResultMessage) getChild(groupPosition, childPosition);
            return MORE_ID.equalsIgnoreCase(temp.getAppCode()) ? ChildItemType.MORE.value()
                    : (NO_MORE_ID.equalsIgnoreCase(temp.getAppCode())) ? ChildItemType.NOMORE.value() : ChildItemType.RESULT.value();
        }
    }

    /**
     * Child row kinds. The numbers are the view-type values given to the list and must stay within
     * 0 to getChildTypeCount() - 1.
     */
    public enum ChildItemType {
        RESULT(0),
        MORE(1),
        NOMORE(2);

        public int value = 0;

        ChildItemType(int value) {
            this.value = value;
        }

        /**
         * Reverse lookup from a view-type number. It returns null for any number outside 0 to 2.
         */
        public static ChildItemType valueOf(int value) {
            switch (value) {
                case 0:
                    return RESULT;
                case 1:
                    return MORE;
                case 2:
                    return NOMORE;
            }
            return null;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Inflates a layout only when no recycled view is given. RESULT rows use the contact layout,
     * and both MORE and NOMORE use the shared sentinel layout. The view is then filled by row
     * kind.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            if (getChildType(groupPosition, childPosition) == ChildItemType.RESULT.value()) {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_contact_item, parent, false);
                childViewHolder.contactImage = (RoundedImageView) convertView.findViewById(R.id.contactImage);
                childViewHolder.contactName = (TextView) convertView.findViewById(R.id.contactName);
                childViewHolder.contactDepartment = (TextView) convertView.findViewById(R.id.departmentName);
                childViewHolder.dividerView = convertView.findViewById(R.id.line);
                childViewHolder.select = (ImageView) convertView.findViewById(R.id.select);
            } else { // 更多联系人，查看更多本地联系人
                convertView = LayoutInflater.from(context).inflate(R.layout.search_more_item, parent, false);
                childViewHolder.contactName = (TextView) convertView.findViewById(R.id.tv_more);
                childViewHolder.arrowView = convertView.findViewById(R.id.arrow);
            }

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // MORE rows show their stored label with the arrow visible. For messages the label is held
        // in appName.
        if (getChildType(groupPosition, childPosition) == ChildItemType.MORE.value()) {
            if (groups.get(groupPosition).getGroupType() == GroupType.CONTACT_SERVER.value()) {
                SearchResultContact contact = (SearchResultContact) getChild(groupPosition, childPosition);
                childViewHolder.contactName.setText(contact.getName());
                childViewHolder.arrowView.setVisibility(View.VISIBLE);
            } else if (groups.get(groupPosition).getGroupType() == GroupType.CONTACT_LOCAL.value()) {
                LocalSearchContact contact = (LocalSearchContact) getChild(groupPosition, childPosition);
                childViewHolder.contactName.setText(contact.getName());
                childViewHolder.arrowView.setVisibility(View.VISIBLE);
            } else if (groups.get(groupPosition).getGroupType() == GroupType.MESSAGE.value()) {
                SearchResultMessage content = (SearchResultMessage) getChild(groupPosition, childPosition);
                childViewHolder.contactName.setText(content.getAppName());
                childViewHolder.arrowView.setVisibility(View.VISIBLE);
            }
        } else if (getChildType(groupPosition, childPosition) == ChildItemType.NOMORE.value()){
            if (groups.get(groupPosition).getGroupType() == GroupType.CONTACT_SERVER.value()) {
                SearchResultContact contact = (SearchResultContact) getChild(groupPosition, childPosition);
                childViewHolder.contactName.setText(contact.getName());
            } else if (groups.get(groupPosition).getGroupType() == GroupType.CONTACT_LOCAL.value()) {
                LocalSearchContact contact = (LocalSearchContact) getChild(groupPosition, childPosition);
                childViewHolder.contactName.setText(contact.getName());
            } else if (groups.get(groupPosition).getGroupType() == GroupType.MESSAGE.value()) {
                SearchResultMessage content = (SearchResultMessage) getChild(groupPosition, childPosition);
                childViewHolder.contactName.setText(content.getAppName());
            }
            childViewHolder.arrowView.setVisibility(View.GONE);
        } else {
            // The select icon is hidden first, so a recycled view shows it only if select mode
            // turns it on below.
            childViewHolder.select.setVisibility(View.GONE);
            if (groups.get(groupPosition).getGroupType() == GroupType.CONTACT_SERVER.value()) {
                SearchResultContact contact = (SearchResultContact) getChild(groupPosition, childPosition);
                String name = contact.getName();
                // Without an avatar URL, the background becomes a round default drawable built
                // from the name's pinyin, with the default avatar image on top. With a URL, the
                // background is cleared so a recycled view's drawable does not stay under the
                // thumbnail.
                if (StringUtils.isNull(contact.getAvatar())){
                    ViewUtil.setBackground(childViewHolder.contactImage, DrawableUtil.getDefaultRoundIconDrawable(PinYinUtil.getInstance().getFullPinYin(name)));
                    childViewHolder.contactImage.setImageResource(R.drawable.avatar_default);
                } else {
                    ViewUtil.setBackground(childViewHolder.contactImage, null);
                    ContactManager.showThumbnail(contact.getAvatar(), childViewHolder.contactImage, R.drawable.avatar_net_default);
                }
                // The department line is hidden when it is empty, so name-only contacts take one
                // line.
                updateHighlightText(childViewHolder.contactName,name, getKeyword());
                updateHighlightText(childViewHolder.contactDepartment, contact.getDepartment(), getKeyword());
                if (StringUtils.isNull(contact.getDepartment())){
                    childViewHolder.contactDepartment.setVisibility(View.GONE);
                } else {
                    childViewHolder.contactDepartment.setVisibility(View.VISIBLE);
                }
                // Check icons are drawn only when select mode and multi-select are both on.
                // Otherwise the icon stays hidden from the reset above.
                if (chParam.isSelectMode() && chParam.isEnableMultiSelect()){
                    // The user id stored under "wzs_user_id" identifies the current user for the
                    // select-self rule. It defaults to an empty string, so the equalsIgnoreCase
                    // call always has a receiver.
                    String userId = (String) SpfUtil.getValue("wzs_user_id","");
                    boolean isInJoin = CHHelper.containInJoin(contact.getWzsUserId());
                    int iconId = R.drawable.icon_pre_choose_img_press;
                    // A contact can be selected if joined users are not locked or this one has not
                    // joined, and if selecting oneself is allowed or this contact is not the
                    // current user. For example, with locking on, an already-joined contact falls
                    // to the gray branch.
                    if ((!chParam.isDisableJoined() || !isInJoin)
                            && (chParam.isEnableSelectSelf() || !userId.equalsIgnoreCase(contact.getWzsUserId()))) {
                        // The checked state is read from CHHelper.containInSearch on every bind,
                        // so the row follows that state rather than an earlier flag on the
                        // contact.
                        contact.setSelect(CHHelper.containInSearch(contact));
                        childViewHolder.select.setVisibility(View.VISIBLE);
                        // The bitmap is cleared because a recycled view may still hold the gray
                        // locked icon from the else branch.
                        childViewHolder.select.setImageBitmap(null);
                        if (contact.isSelect()) {
                            childViewHolder.select.setBackgroundResource(iconId);
                        } else {
                            childViewHolder.select.setBackgroundResource(R.drawable.icon_uncheck);
                        }
                    } else {
                        // Locked rows show a gray copy of the pressed icon as the image with no
                        // background. The icon is shown only if decoding returns a usable bitmap.
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            childViewHolder.select.setVisibility(View.VISIBLE);
                            ViewUtil.setBackground(childViewHolder.select, null);
                            childViewHolder.select.setImageBitmap(ImageUtils.grayBitmap(bitmap));
                        }
                    }
                }
            } else if (groups.get(groupPosition).getGroupType() == GroupType.CONTACT_LOCAL.value()) {
                LocalSearchContact contact = (LocalSearchContact) getChild(groupPosition, childPosition);
                String name = contact.getName();
                if (StringUtils.isNull(contact.getAvatar())) {
                    ViewUtil.setBackground(childViewHolder.contactImage, DrawableUtil.getDefaultRoundIconDrawable(contact.getFullPinYin()));
                    childViewHolder.contactImage.setImageResource(R.drawable.avatar_default);
                } else {
                    ViewUtil.setBackground(childViewHolder.contactImage, null);
                    ContactManager.showThumbnail(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                            contact.getId()).toString(), childViewHolder.contactImage, R.drawable.avatar_net_default);
                }
                updateHighlightText(childViewHolder.contactName, name, getKeyword());
                // The second line shows the phone number for local contacts, so a match in the
                // number is highlighted too.
                updateHighlightText(childViewHolder.contactDepartment,contact.getPhone(), getKeyword());
                if (StringUtils.isNull(contact.getPhone())){
                    childViewHolder.contactDepartment.setVisibility(View.GONE);
                } else {
                    childViewHolder.contactDepartment.setVisibility(View.VISIBLE);
                }
            } else if (groups.get(groupPosition).getGroupType() == GroupType.MESSAGE.value()){
                // The image is made visible here because message rows always show an app logo,
                // with a placeholder while loading or when the URL is empty.
                childViewHolder.contactImage.setVisibility(View.VISIBLE);
                SearchResultMessage content = (SearchResultMessage) getChild(groupPosition, childPosition);
                ViewUtil.setBackground(childViewHolder.contactImage, null);
                DisplayImageView(R.drawable.img_placeholder_6, R.drawable.img_placeholder_6, childViewHolder.contactImage, content.getAppLogoUrl(), false);
                updateHighlightText(childViewHolder.contactName, content.getTitle(), getKeyword());

                updateHighlightText(childViewHolder.contactDepartment, content.getContent(), getKeyword());
                if (StringUtils.isNull(content.getContent())){
                    childViewHolder.contactDepartment.setVisibility(View.GONE);
                } else {
                    childViewHolder.contactDepartment.setVisibility(View.VISIBLE);
                }
            }
            // The divider runs full width under the last child of a group. Other rows indent it
            // 16dp in select mode and 60dp otherwise. The last child is counted with the sentinel
            // row included, so on a main list that has a MORE row, no result row is last.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childViewHolder.dividerView.getLayoutParams();
            if (getChildrenCount(groupPosition) - 1 == childPosition) {
                params.setMargins( 0, 0, 0, 0);
            } else {
                if(chParam.isSelectMode() ){
                    params.setMargins(DensityUtils.dip2px(16), 0, 0, 0);
                } else {
                    params.setMargins(DensityUtils.dip2px(60), 0, 0, 0);
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Group kinds as stored in SearchResultGroup.getGroupType. Their numbers must match the values
     * the data manager supplies, or initData skips the group.
     */
    public enum GroupType{
        CONTACT_SERVER(1),
        CONTACT_LOCAL(2),
        MESSAGE(3);

        private int value = 1;
        GroupType(int value){
            this.value = value;
        }

        /**
         * Reverse lookup from a stored group-type number. It returns null for any number outside 1
         * to 3.
         */
        public static GroupType valueOf(int value){
            switch (value){
                case 1:
                    return CONTACT_SERVER;
                case 2:
                    return CONTACT_LOCAL;
                case 3:
                    return MESSAGE;
            }
            return null;
        }

        public int value(){
            return value;
        }
    }

    /**
     * Sets the text unchanged when the keyword or text is empty, with a null text shown as a
     * null-safe string. Otherwise it shortens the text first and colors each keyword match in the
     * shortened string. For example, "Anna Hanna" with key "an" colors offsets 0 to 2 and 6 to 8.
     * The search resumes after each match, so the "an" inside "anna" that overlaps the first match
     * is not colored.
     */
    private void updateHighlightText(TextView textView, String display, String key) {
        if (StringUtils.isNull(key) || StringUtils.isNull(display)){
            textView.setText(StringUtils.getNoneNullString(display));
            return;
        }
        // Match offsets are found in this returned string, so the "..." prefix added when
        // shortening is counted and the colored ranges still line up.
        String allstr = updateEllipsizeText(textView, display, key);
        SpannableString builder = new SpannableString(allstr);
        // Case-insensitive, non-overlapping matches of the keyword
        int index = allstr.toUpperCase(Locale.US).indexOf(key.toUpperCase(Locale.US), 0);
        while (index >= 0) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#229aff")),
                    index, index + key.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = allstr.toUpperCase(Locale.US).indexOf(key.toUpperCase(Locale.US), index + key.length());
        }
        textView.setText(builder);
    }

    /**
     * Fits the first match onto one line of about screen width minus 62dp. If the whole text is
     * too wide and the part through the end of the first match is also too wide, it drops leading
     * characters three at a time and prefixes "...". Unlike the highlight search, this match is
     * case-sensitive. In every other case the text is returned unchanged.
     */
    private String updateEllipsizeText(TextView textView, String display, String key) {
        int width = DensityUtils.screenWidth - DensityUtils.dip2px(62);
        TextPaint textPaint = textView.getPaint();
        //获取显示长度
        int textWidth = (int) textPaint.measureText(display);
        int index = display.indexOf(key, 0);
        if (textWidth > width) {

            String start = display.substring(0, index + key.length());
            int countDisplay = (int) textPaint.measureText(start);
            if (countDisplay > width) {
                int tempindex = 0;
                // With a match at index 20 and a key of length 2, this tries cuts at 3, 6 and so
                // on up to 18, stopping at the first cut where characters from the cut to 22 fit.
                // The cut never passes the match start, so the match stays in the result.
                while (countDisplay > width && tempindex + 3 <= index) {
                    tempindex = tempindex + 3;
                    countDisplay = (int) textPaint.measureText(display.substring(tempindex, index + key.length()));
                }
                return "..." + display.substring(tempindex);
            }
        }
        return display;
    }

    /**
     * Loads the URL into the view with the given loading and empty placeholder images, optionally
     * in grayscale, through MyAppUtil.displayImageView.
     */
    private void DisplayImageView(int showImageOnLoading, int showImageForEmpty, ImageView view, String imgUrl, boolean isGray) {
        MyAppUtil.displayImageView(showImageOnLoading, showImageForEmpty, view, imgUrl, 0, isGray);
    }
}
