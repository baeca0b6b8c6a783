/*
 * Turns tenant organisations, optional entry rows and recent contacts into one flat list of typed
 * rows, and draws a contact home or contact picker screen from that list. Callers set tenant
 * addresses and recent contacts first, then call initData with a CHParam. initData clears
 * everything and rebuilds the rows in a fixed order, so an item's position in the list is its row
 * position. For organisation and department rows, it also records tenant and org ids in two
 * SparseArrays keyed by that position. getMSView first inflates or reuses a layout for the row
 * type through a ViewHolder, then fills it in, using the CHParam flags and the shared selection
 * state in CHHelper.
 */
package com.zalrevio.mobileplatform.contact.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.app.ImageUtils;
import com.zalrevio.mobileplatform.contact.entity.BaseContact;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.ItemType;
import com.zalrevio.mobileplatform.contact.entity.LocalContact;
import com.zalrevio.mobileplatform.contact.entity.MultiTypeContact;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.entity.TenantRootAddress;
import com.zalrevio.mobileplatform.contact.net.ContactManager;
import com.zalrevio.mobileplatform.search.SearchActivity;
import com.zalrevio.mobileplatform.voice.activity.VoiceListenActivity;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;
import com.zalrevio.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.MContact.CHHelper;

public class ContactSelectAdapter extends MultiStateAdapter {

    /**
     * Flat row list in display order, so the index here is the adapter position. positionTenantId
     * and positionOrgId are keyed by these same indices and only stay correct while the list is
     * built and cleared together with them.
     */
    private List<ContactSelectAdapter.BaseData> allList = new ArrayList();
    private ArrayList<TenantRootAddress> tenantRootAddress = new ArrayList();
    /**
     * Maps a row position to its tenant id, and positionOrgId does the same for the org id.
     * Entries exist only for ORGANIZATION and DEPARTMENT rows, so getTenantId and getOrgId return
     * "" for every other position.
     */
    private SparseArray<String> positionTenantId = new SparseArray();
    private SparseArray<String> positionOrgId = new SparseArray();
    private List<MultiTypeContact> multiTypeContacts;
    private Context context;
    /**
     * Set only by initData. The contact-row branches of getMSView read its select-mode and
     * multi-select flags, and those rows only exist after initData has run.
     */
    private CHParam chParam;

    public ContactSelectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getMSViewTypeCount() {
        // Twelve is the number of distinct ItemType values that rows in allList can carry:
        // divider, org root, organisation, department, recent title, local contact, server
        // contact, search panel, discuss, collect top, phone contacts and collect. Adding a new
        // row type means raising this count.
        return 12;
    }

    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context1) {
        this.context = context1;
    }

    public void setMultiTypeContacts(List<MultiTypeContact> multiTypeContacts) {
        // A null argument is stored as an empty list, so initRecentData then adds no recent
        // section at all, not even its title.
        this.multiTypeContacts = multiTypeContacts == null ? new ArrayList<>() : multiTypeContacts;
    }

    public void setTenantRootAddress(ArrayList<TenantRootAddress> tenantRootAddress) {
        this.tenantRootAddress = tenantRootAddress == null ? new ArrayList<>() : tenantRootAddress;
    }

    /**
     * Empties the row list and both position maps together, recreating any that are null, so that
     * stale ids from a previous build cannot stay attached to new positions.
     */
    private void clearData() {
        if (allList == null) {
            allList = new ArrayList<>();
        } else {
            allList.clear();
        }

        if (positionTenantId == null) {
            positionTenantId = new SparseArray<>();
        } else {
            positionTenantId.clear();
        }

        if (positionOrgId == null) {
            positionOrgId = new SparseArray<>();
        } else {
            positionOrgId.clear();
        }
    }

    /**
     * For each tenant address, adds an ORG_ROOT title row holding the root's name, then an
     * ORGANIZATION row holding the root itself, then one DEPARTMENT row per department list. A
     * divider goes before every address after the first. The counter is incremented before the
     * null check, so with addresses [null, A] the null one adds nothing, yet A is still preceded
     * by a divider.
     */
    private void initTenantData() {
        if (!ListUtil.isEmpty(tenantRootAddress)) {
            int index = 0;
            for (TenantRootAddress address : tenantRootAddress) {
                if (index > 0) {
                    ContactSelectAdapter.BaseData beseTenantData = new ContactSelectAdapter.BaseData();
                    beseTenantData.type = ItemType.DIVIDER;
                    allList.add(beseTenantData);
                }
                index++;
                ContactSelectAdapter.BaseData baseData = new ContactSelectAdapter.BaseData();
                baseData.type = ItemType.ORG_ROOT;
                if (address == null || address.getRoot() == null) {
                    continue;
                }
                baseData.data = address.getRoot().getName();
                allList.add(baseData);

                ContactSelectAdapter.BaseData tenantData = new ContactSelectAdapter.BaseData();
                tenantData.type = ItemType.ORGANIZATION;
                tenantData.data = address.getRoot();
                // The ids are stored before the add, because allList.size() at this moment is the
                // index the new row will take. For example, with 5 rows already present, the
                // ORGANIZATION row lands at position 5 and its ids are keyed under 5.
                positionTenantId.put(allList.size(), address.getTenantId());
                positionOrgId.put(allList.size(), address.getOrgId());
                allList.add(tenantData);

                // Each department entry is itself a list of BaseContact. getMSView shows the name
                // of that list's last element as the department label.
                for (ArrayList<BaseContact> item : address.getMyDepartment()) {
                    ContactSelectAdapter.BaseData departmentData = new ContactSelectAdapter.BaseData();
                    departmentData.type = ItemType.DEPARTMENT;
                    departmentData.data = item;
                    positionTenantId.put(allList.size(), address.getTenantId());
                    positionOrgId.put(allList.size(), address.getOrgId());
                    allList.add(departmentData);
                }
            }
        }
    }

    /**
     * Adds a title row whose data is a string resource id, then one row per recent contact. A row
     * is LOCAL_CONTACT when the contact's type equals the local value and SERVER_CONTACT
     * otherwise, and the row data is the contact's business object. getMSView later casts that
     * object to LocalContact or SubContact to match the row type.
     */
    private void initRecentData() {
        if (!ListUtil.isEmpty(multiTypeContacts)) {

            ContactSelectAdapter.BaseData serverContactTitle = new ContactSelectAdapter.BaseData();
            serverContactTitle.type = ItemType.FREQUENT_CONTACT_TITLE;
            serverContactTitle.data = R.string.contact_recently_contact;
            allList.add(serverContactTitle);

            for (MultiTypeContact contact : multiTypeContacts) {
                ContactSelectAdapter.BaseData data = new ContactSelectAdapter.BaseData();
                if (contact.getType() == ItemType.LOCAL_CONTACT.value()) {
                    data.type = ItemType.LOCAL_CONTACT;
                } else {
                    data.type = ItemType.SERVER_CONTACT;
                }

                data.data = contact.getBusObj();
                allList.add(data);

            }
        }
    }

    /**
     * Rebuilds the whole row list; a null argument leaves the previous rows untouched. The order
     * of the sections below decides every row position, and the tenant and org id maps depend on
     * those positions. Nothing here notifies the list view, so the caller has to refresh it.
     */
    public void initData(CHParam arg) {
        if (arg == null) {
            return;
        }

        this.chParam = arg;
        clearData();

        // This one divider instance can be added up to three times. That works because it carries
        // only its type and no data.
        BaseData dividerData = new BaseData();
        dividerData.type = ItemType.DIVIDER;

        // The search panel appears only outside select mode.
        if (!chParam.isSelectMode()) {
            BaseData searchData = new BaseData();
            searchData.type = ItemType.SEARCH_PANEL;
            allList.add(searchData);
        }

        if (chParam.isEnableShowImGroup()) {
            //讨论群
            BaseData discuss = new BaseData();
            discuss.type = ItemType.DISCUSS;
            allList.add(discuss);
        }

        // When collect is enabled, the friends entry appears exactly once: at the top as
        // COLLECT_TOP in select mode, or after phone contacts as COLLECT (see the non-select check
        // further down).
        if (chParam.isSelectMode() && chParam.isEnableShowCollect()) {
            //选人界面前置我的好友入口
            BaseData myCollectTop = new ContactSelectAdapter.BaseData();
            myCollectTop.type = ItemType.COLLECT_TOP;
            allList.add(myCollectTop);
            allList.add(dividerData);
        }

        /****************移动协作组织结构******************/
        initTenantData();

        if (chParam.isEnableShowPhoneContact()) {
            /*****************手机联系人******************/
            allList.add(dividerData);
            BaseData phoneContacts = new BaseData();
            phoneContacts.type = ItemType.PHONE_CONTACTS;
            allList.add(phoneContacts);
        }

        if (!chParam.isSelectMode() && chParam.isEnableShowCollect()) {
            /*****************我的好友******************/
            allList.add(dividerData);
            BaseData myCollect = new BaseData();
            myCollect.type = ItemType.COLLECT;
            allList.add(myCollect);
        }

        //最近联系人
        initRecentData();
    }

    /**
     * how many item views is in this adapter?
     *
     * @return
     */
    @Override
    public int getMSCount() {
        if (ListUtil.isEmpty(allList)) {
            return 0;
        }

        return allList.size();
    }

    /**
     * get data for the specified position
     *
     * @param position
     * @return
     */
    @Override
    public Object getMSItem(int position) {
        // Positions outside the list give null instead of throwing.
        if (ListUtil.isNotOutOfBounds(allList, position)) {
            return allList.get(position);
        }
        return null;
    }

    public String getTenantId(int position) {
        return positionTenantId.get(position, "");
    }

    public String getOrgId(int position) {
        return positionOrgId.get(position, "");
    }

    /**
     * get item's view type
     *
     * @param position
     * @return
     */
    @Override
    public int getMSItemViewType(int position) {
        if (ListUtil.isNotOutOfBounds(allList, position)) {
            return allList.get(position).type.value();
        }
        // Out-of-range positions fall back to the org root type, so they are drawn with the title
        // layout.
        return ItemType.ORG_ROOT.value();
    }

    /**
     * get item's view
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getMSView(int position, View convertView, ViewGroup parent) {
        // A new holder is created on every call and then replaced by the view's tag whenever a
        // view is recycled. This relies on the list passing back a convertView of the same type,
        // so the holder fields match the layout.
        ContactSelectAdapter.ViewHolder holder = new ContactSelectAdapter.ViewHolder();

        // This first if-chain only chooses and inflates the layout and caches its child views. The
        // second chain, further down, fills them in for the same type.
        if (this.getItemViewType(position) == ItemType.ORG_ROOT.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.view_org_root, parent, false);
                holder.titleName = (TextView) convertView.findViewById(R.id.titleName);
                convertView.setTag(holder);
            } else {
                holder = (ContactSelectAdapter.ViewHolder) convertView.getTag();
            }
        } else if (this.getItemViewType(position) == ItemType.FREQUENT_CONTACT_TITLE.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.frequent_contact_item, parent, false);
                holder.titleName = (TextView) convertView.findViewById(R.id.titleName);
                convertView.setTag(holder);
            } else {
                holder = (ContactSelectAdapter.ViewHolder) convertView.getTag();
            }

        } else if (this.getItemViewType(position) == ItemType.DIVIDER.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.empty_content_divider, parent, false);
                convertView.setTag(holder);
            } else {
                holder = (ContactSelectAdapter.ViewHolder) convertView.getTag();
            }

        } else if (this.getItemViewType(position) == ItemType.ORGANIZATION.value || this.getItemViewType(position) == ItemType.DEPARTMENT.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.company_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(androidx.media.R.id.icon);
                holder.topDividerView = convertView.findViewById(R.id.line);
                holder.titleName = (TextView) convertView.findViewById(R.id.titleName);
                holder.rightLabel = (TextView) convertView.findViewById(R.id.rightLabel);
                convertView.setTag(holder);
            } else {
                holder = (ContactSelectAdapter.ViewHolder) convertView.getTag();
            }
        } else if (this.getItemViewType(position) == ItemType.COLLECT.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.my_collect, parent, false);
                holder.titleName = (TextView) convertView.findViewById(R.id.titleName);
                convertView.setTag(holder);
            } else {
                holder = (ContactSelectAdapter.ViewHolder) convertView.getTag();
            }

        } else if (this.getItemViewType(position) == ItemType.PHONE_CONTACTS.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.my_phone_contacts, parent, false);
                holder.titleName = (TextView) convertView.findViewById(R.id.titleName);
                convertView.setTag(holder);
            } else {
                holder = (ContactSelectAdapter.ViewHolder) convertView.getTag();
            }

        } else if (this.getItemViewType(position) == ItemType.SEARCH_PANEL.value) {
            if (convertView == null) {
                // The search panel is created in code rather than inflated, and the view itself is
                // stored as the holder's searchView.
                convertView = new SearchView(this.context);
                holder.searchView = (SearchView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ContactSelectAdapter.ViewHolder) convertView.getTag();
            }

        } else if (this.getItemViewType(position) == ItemType.DISCUSS.value || this.getItemViewType(position) == ItemType.COLLECT_TOP.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.view_discuss_and_collect, parent, false);
                holder.titleName = (TextView) convertView.findViewById(R.id.titleName);
                holder.dividerView = convertView.findViewById(R.id.line);
                holder.icon = (ImageView) convertView.findViewById(androidx.media.R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ContactSelectAdapter.ViewHolder) convertView.getTag();
            }

        } else {
            // The fallback layout covers SERVER_CONTACT and LOCAL_CONTACT rows, the only types
            // left once the branches above are excluded.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.contact_select_item, parent, false);
                holder.contactImage = (RoundedImageView) convertView.findViewById(R.id.contactImage);
                holder.contactName = (TextView) convertView.findViewById(R.id.contactName);
                holder.dividerView = convertView.findViewById(R.id.line);
                holder.contact_type = (TextView) convertView.findViewById(R.id.contact_type);
                holder.select = (ImageView) convertView.findViewById(R.id.select);
                convertView.setTag(holder);
            } else {
                holder = (ContactSelectAdapter.ViewHolder) convertView.getTag();
            }
        }

        // Binding chain. DIVIDER rows have no branch here, so a recycled divider is returned
        // unchanged.
        if (this.getItemViewType(position) == ItemType.ORG_ROOT.value) {
            //组织名称title（移动协作组织结构）
            BaseData rootData = (BaseData) this.getItem(position);
            holder.titleName.setText((String) rootData.data);
        } else if (this.getItemViewType(position) == ItemType.FREQUENT_CONTACT_TITLE.value) {
            //最近联系人title
            BaseData rootData = (BaseData) this.getItem(position);
            // The data for this row is a string resource id stored by initRecentData, so the
            // Integer overload of setText is used.
            holder.titleName.setText((Integer) rootData.data);
        } else if (this.getItemViewType(position) == ItemType.ORGANIZATION.value) {
            //我的公司层级
            holder.titleName.setText(R.string.contact_org_level);
            // An empty URL is passed, so the thumbnail call just shows the organisation
            // placeholder drawable.
            ContactManager.showThumbnail("", holder.icon, R.drawable.organization);
            holder.rightLabel.setText("");
        } else if (this.getItemViewType(position) == ItemType.DEPARTMENT.value) {
            //我的部门
            BaseData departmentData = (BaseData) this.getItem(position);
            List<BaseContact> fullContact = (List<BaseContact>) departmentData.data;
            String desp = "";
            // The label is the last BaseContact's name in the department list; an empty list
            // leaves the label blank.
            if (!ListUtil.isEmpty(fullContact)) {
                desp = fullContact.get(fullContact.size() - 1).getName();
            }

            holder.rightLabel.setText(desp);
            holder.titleName.setText(R.string.contact_my_dept);
            ContactManager.showThumbnail("", holder.icon, R.drawable.deparment);

            //下一项不是部门时隐藏分割线
            int preIndex = position + 1;
            if (position == allList.size() - 1) {
                holder.topDividerView.setVisibility(View.GONE);
            } else if (ListUtil.isNotOutOfBounds(allList, preIndex) && this.getItemViewType(preIndex) != ItemType.DEPARTMENT.value) {
                holder.topDividerView.setVisibility(View.GONE);
            } else {
                holder.topDividerView.setVisibility(View.VISIBLE);
            }

        } else if (this.getItemViewType(position) == ItemType.SERVER_CONTACT.value) {

            holder.contact_type.setVisibility(View.GONE);

            BaseData item = (BaseData) this.getItem(position);
            SubContact subContact = (SubContact) item.data;
            String userName = subContact.getName();
            String imgUrl = subContact.getAvatar();
            // With no avatar URL, the row draws a round background generated from the full pinyin,
            // with the default avatar on top. Otherwise it clears that background and loads the
            // thumbnail, using the network placeholder meanwhile.
            if (StringUtils.isNull(imgUrl)) {
                ViewUtil.setBackground(holder.contactImage, DrawableUtil.getDefaultRoundIconDrawable(subContact.getFullPinYin()));
                holder.contactImage.setImageResource(R.drawable.avatar_default);
            } else {
                ViewUtil.setBackground(holder.contactImage, null);
                ContactManager.showThumbnail(subContact.getAvatar(), holder.contactImage, R.drawable.avatar_net_default);
            }

            holder.contactName.setText(userName);
            // Visibility is reset to visible on each bind because a recycled row may still be
            // hidden. It is then hidden again only for the last row; other rows get a left inset
            // of 16dp in select mode and 68dp otherwise.
            holder.dividerView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
            if (position == allList.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                if (chParam.isSelectMode()) {
                    params.setMargins(DensityUtils.dip2px(16), 0, 0, 0);
                } else {
                    params.setMargins(DensityUtils.dip2px(68), 0, 0, 0);
                }
            }

            //多选显示勾选按钮
            if (chParam.isSelectMode() && chParam.isEnableMultiSelect()) {
                boolean joined = CHHelper.containInJoin(subContact.getWzsUserId());
                if (chParam.isDisableJoined() && joined) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_pre_choose_img_press);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        holder.select.setVisibility(View.VISIBLE);
                        // The background is cleared so a checked or unchecked background left by a
                        // recycled row does not show behind the grey bitmap.
                        ViewUtil.setBackground(holder.select, null);
                        holder.select.setImageBitmap(ImageUtils.grayBitmap(bitmap));
                    }
                } else {
                    // The selection flag is recomputed from CHHelper's selected contacts on every
                    // bind, so the row follows the shared selection rather than a stale flag. The
                    // bitmap is cleared so an earlier grey icon does not cover the background.
                    subContact.setSelect(CHHelper.getContact().contains(subContact));
                    holder.select.setVisibility(View.VISIBLE);
                    holder.select.setImageBitmap(null);
                    if (subContact.isSelect()) {
                        holder.select.setBackgroundResource(R.drawable.icon_pre_choose_img_press);
                    } else {
                        holder.select.setBackgroundResource(R.drawable.icon_uncheck);
                    }
                }
            } else {
                holder.select.setVisibility(View.GONE);
            }

        } else if (this.getItemViewType(position) == ItemType.LOCAL_CONTACT.value) {

            // Only local contacts show the contact-type label; server rows hide it.
            holder.contact_type.setVisibility(View.VISIBLE);

            BaseData item = (BaseData) this.getItem(position);
            LocalContact localContact = (LocalContact) item.data;
            String userName = localContact.getName();
            String imgUrl = localContact.getAvatar();
            if (StringUtils.isNull(imgUrl)) {
                ViewUtil.setBackground(holder.contactImage, DrawableUtil.getDefaultRoundIconDrawable(localContact.getFullPinYin()));
                holder.contactImage.setImageResource(R.drawable.avatar_default);
            } else {
                ViewUtil.setBackground(holder.contactImage, null);
                // Local avatars are loaded through the device contacts content URI built from the
                // contact id, not from the avatar string that was checked above.
                ContactManager.showThumbnail(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, localContact.getId()).toString(), holder.contactImage, R.drawable.avatar_net_default);
            }

            holder.contactName.setText(userName);
            // Local rows never change the divider's visibility, only its left margin: zero for the
            // last row, 16dp in select mode, and 60dp otherwise.
            RelativeLayout.LayoutParams localContent = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
            if (position == allList.size() - 1) {
                localContent.setMargins(0, 0, 0, 0);
            } else {
                if (chParam.isSelectMode()) {
                    localContent.setMargins(DensityUtils.dip2px(16), 0, 0, 0);
                } else {
                    localContent.setMargins(DensityUtils.dip2px(60), 0, 0, 0);
                }
            }

            //不显示勾选按钮
            holder.select.setVisibility(View.GONE);

        } else if (this.getItemViewType(position) == ItemType.SEARCH_PANEL.value) {

            holder.searchView.getTextView().setText(R.string.search_edit_hint_default);
            // Click listeners are reset on every bind. Tapping the panel opens SearchActivity with
            // the micVisible extra set to true, and the mic icon opens VoiceListenActivity.
            holder.searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转搜索页
                    context.startActivity(new Intent(context, SearchActivity.class)
                            .putExtra("micVisible", true));
                }
            });

            // Enlarges the mic icon's touch area by 7 on each side, in whatever unit ViewUtil
            // uses, so the small icon is easier to hit.
            ViewUtil.enlargeClickRect(holder.searchView.getMicIcon(), 7, 7, 7, 7);
            holder.searchView.getMicIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, VoiceListenActivity.class));
                }
            });

        } else if (this.getItemViewType(position) == ItemType.PHONE_CONTACTS.value) {
            holder.titleName.setText(R.string.contact_phone_contact);
        } else if (this.getItemViewType(position) == ItemType.COLLECT.value) {
            //我的好友
            holder.titleName.setText(R.string.contact_my_friend);
        } else if (this.getItemViewType(position) == ItemType.DISCUSS.value) {
            holder.titleName.setText(R.string.contact_choose_group);
            // Discuss and collect-top share one layout. Discuss shows the line with one fixed
            // background colour, and collect-top hides it with another; both are set on every bind
            // because the views are recycled between the two types.
            holder.dividerView.setVisibility(View.VISIBLE);
            ViewUtil.setBackground(holder.icon, DrawableUtil.getDefaultRoundIconDrawable(Color.parseColor("#03d480")));
            holder.icon.setImageResource(R.drawable.avatar_group_default);
        } else if (this.getItemViewType(position) == ItemType.COLLECT_TOP.value) {
            holder.titleName.setText(R.string.contact_my_friend);
            holder.dividerView.setVisibility(View.GONE);
            ViewUtil.setBackground(holder.icon, DrawableUtil.getDefaultRoundIconDrawable(Color.parseColor("#ff9400")));
            holder.icon.setImageResource(R.drawable.avatar_default);
        }

        return convertView;
    }

    /**
     * get the item's id
     *
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids change whenever initData rebuilds the list.
        return (long) position;
    }

    /**
     * A single row. type picks the layout and binding, and data depends on type: a name String for
     * ORG_ROOT, a string resource Integer for the recent title, the root object for ORGANIZATION,
     * a List of BaseContact for DEPARTMENT, a SubContact or LocalContact for contact rows, and
     * nothing for the other rows.
     */
    public static class BaseData {
        public Object data;
        public ItemType type;
    }

    /**
     * Only the fields used by the row's own layout are filled; the rest stay null for that view.
     */
    private class ViewHolder {
        RoundedImageView contactImage;
        TextView contactName;
        TextView contact_type;
        TextView titleName;
        TextView rightLabel;
        View topDividerView;
        View dividerView;
        SearchView searchView;
        ImageView icon;
        ImageView select;
    }
}
