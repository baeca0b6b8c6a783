/*
 * Shows a contact's detail screen: a header with avatar, name, sex icon and organization, a tenant
 * tab strip, and a list of info rows with actions to message, call, text, mail, favorite or save
 * the contact to the phone. onCreateView reads the launch Intent into subContact and a hierarchy
 * path, builds the views, registers a local broadcast receiver, draws the screen from Intent data
 * alone, and then asks AddressHttpService for full details. The reply arrives as a Message in
 * handleMessage. On success the server entries are grouped one PersonInfoInTenant per entry and
 * drawn; otherwise the Intent-based view is drawn again. currentTabPositon indexes both
 * detailListFromServer and personInfoInTenants, so tab clicks, header refreshes and row actions
 * all read the same entry. Plugin launches also rebuild the header menu and send button after the
 * reply, because the self check needs an id that only the server supplies.
 */
package com.zalrevio.mobileplatform.contact.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.ImageActivity;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.app.LockUtil;
import com.zalrevio.mobileplatform.contact.adapter.PersonInfoListAdapter;
import com.zalrevio.mobileplatform.contact.entity.AD_RANGE;
import com.zalrevio.mobileplatform.contact.entity.BaseContact;
import com.zalrevio.mobileplatform.contact.entity.BelongDept;
import com.zalrevio.mobileplatform.contact.entity.ContactDetails;
import com.zalrevio.mobileplatform.contact.entity.CustomField;
import com.zalrevio.mobileplatform.contact.entity.PersonInfoInTenant;
import com.zalrevio.mobileplatform.contact.entity.PersonInfoItem;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.http.AddressHttpService;
import com.zalrevio.mobileplatform.contact.net.ContactManager;
import com.zalrevio.mobileplatform.contact.util.AddressUtil;
import com.zalrevio.mobileplatform.contact.util.MultiContactUtil;
import com.zalrevio.mobileplatform.contact.util.PersonPermissionHelper;
import com.zalrevio.mobileplatform.contact.view.HorizontalScrollTab;
import com.zalrevio.mobileplatform.im.entity.ConversationCreate;
import com.zalrevio.mobileplatform.im.entity.MysoftShareMessage;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.mine.activity.AboutMeInfoEditActivity;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

public class ContactDetailV3Activity extends SoftBaseActivity {
    /**
     * Values of Message.what that handleMessage switches on for the detail request.
     * GO_TO_CONTACT_EXPLORER_FROM_DETAILS is not a reply code; it is sent as the "type" extra when
     * opening ContactExplorerActivity.
     */
    public static final int GET_CONTACT_DETAIL_NO_DATA = 0x5001;
    public static final int GET_CONTACT_DETAIL_JSON_FAIL = 0x5002;
    public static final int GET_CONTACT_DETAIL_SUCCESSL = 0x5003;
    public static final int GET_CONTACT_DETAIL_FAIL = 0x5004;
    public static final int GO_TO_CONTACT_EXPLORER_FROM_DETAILS = 0x5005;
    /**
     * One tab per group in personInfoInTenants; hidden until loadTenantTab finds at least one
     * group.
     */
    private HorizontalScrollTab tenantTab;
    private ListView person_info_list;
    /**
     * One adapter serves every tab; loadPersonInfoList swaps its rows instead of creating a new
     * adapter.
     */
    private PersonInfoListAdapter mPersonalInfoAdapter;
    private View loading;
    private Toolbar toolbar;
    private RelativeLayout sendMsg;

    /**
     * Rows built from Intent data only; buildPersonInfoDataByTransfer clears and refills this same
     * list on each call.
     */
    private ArrayList<PersonInfoItem> infoItems;
    /**
     * Org id from the "orgId" extra. When it is non-empty, buildPersonInfoDataFromServer
     * preselects the tab whose entry has this org id, ignoring case. It is null when the extra is
     * absent, which TextUtils.isEmpty treats as empty.
     */
    private String orgIdByTransfer = "";
    /**
     * Selected tenant index, shared by detailListFromServer and personInfoInTenants. Uses are
     * bounds-checked because before the server reply the first list can be empty while the second
     * holds one Intent-based group.
     */
    private int currentTabPositon = 0;
    private ImageView avatarBg;
    private RelativeLayout innerHeadView;
    /**
     * Both drawables are loaded once in initView. favoriteDrawable gets its bounds there because
     * setCompoundDrawables draws nothing for a drawable without bounds.
     */
    private Drawable avatarBgDrawable;
    private Drawable favoriteDrawable;

    private TextView name_label;//姓名、性别
    private TextView org_name; //部门

    private SubContact subContact; //主要属性：user_id org_id account ，用于请求详情时使用
    private ArrayList<ContactDetails> detailListFromServer;//详情多元组集
    /**
     * Each inner list is one department chain, joined in list order with "-" to form one
     * department row.
     */
    private ArrayList<ArrayList<BaseContact>> contactHierarchyPath;//层级路径

    /**
     * Favorite state of the shown contact. The row binder reads it to put a star on the name row,
     * and toggleDropMenu reads it to choose between adding and removing a favorite.
     */
    private boolean isFavorite = false;
    /**
     * Set only in initHeadView by comparing wzs user ids. When true, the send button is hidden and
     * the menu becomes edit; the flag is also passed to the detail request.
     */
    private boolean isMe = false;

    /**
     * The popup and its view are created on the first tap of "more" and reused after that.
     */
    private PopupWindow dropMenu;
    private View popView;

    /**
     * Request code given to startActivityForResult when opening the system contact editor.
     */
    private final int SAVE_CONTACT_TO_LOCAL = 1;
    private boolean openContactDetailByPlugin = false;//标明来自于插件
    private boolean openContactDetailByPluginAlreadySendMsg = false;//标明通过插件发送的卡片已经发送至对方
    private ConversationCreate conversationCreate;//来自插件打开联系人详情使用的参数

    /**
     * Range passed to MultiContactUtil when refreshing the favorite and recent lists; it stays at
     * the NORMAL value in this class.
     */
    private int adRange = AD_RANGE.NORMAL.value();


    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_detail_v3);
        // initData must run before initView, because initHeadView reads subContact to decide isMe
        // and refreshSendMsgBtn depends on that flag.
        initData();
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("MIME_INFO_CHANGED_ACTION");
        // Registered on the shared app context's LocalBroadcastManager; onDestroy unregisters
        // through the same instance.
        LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().getContext()).registerReceiver(myReceiver, filter);
        // Draws the screen from Intent data at once, then starts the network load if a user id is
        // known.
        getContactDetailFromServerOrTransfer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null after unregistering makes any later onDestroy pass skip the
        // unregister.
        if (null != myReceiver) {
            LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().getContext()).unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    /**
     * On MIME_INFO_CHANGED_ACTION, reloads name, avatar and sex from SpfUtil into the header, the
     * name rows and the server entries. This only happens when the screen shows the current user.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is updated on a screen that is already closing.
            if (isFinishing()) {
                return;
            }
            if (intent.getAction().equalsIgnoreCase("MIME_INFO_CHANGED_ACTION")) {
                if (subContact != null && isMe) {//更新自己的详情相关信息
                    String avatar = (String) SpfUtil.getValue("avatar", "");
                    String nameVal = (String) SpfUtil.getValue("name", "");
                    // The cast expects SpfUtil to hold an Integer under "sex". The default -1
                    // matches neither 0 nor 1, so loadPersonHeader sets no sex icon.
                    int sexVal = (Integer) SpfUtil.getValue("sex", -1);
                    isFavorite = false;//我自己不需要
                    // The org text is read back from the view, so the header keeps whatever
                    // organization it already showed.
                    loadPersonHeader(avatar, nameVal, sexVal, isFavorite, org_name.getText().toString());
                    // In each group only the first row labelled as the name is changed; the break
                    // stops the search within that group.
                    if (!ListUtil.isEmpty(personInfoInTenants)) {
                        for (PersonInfoInTenant data : personInfoInTenants) {
                            if (!ListUtil.isEmpty(data.getInfoItems())) {
                                for (PersonInfoItem personInfoItem : data.getInfoItems()) {
                                    if (getString(R.string.contact_name).equalsIgnoreCase(personInfoItem.getLabel())) {
                                        personInfoItem.setLabelContent(nameVal);
                                        break;
                                    }
                                }
                            }
                        }
                        mPersonalInfoAdapter.notifyDataSetChanged();
                    }
                    // The server entries are updated too, so a later tab click redraws the header
                    // with the edited values.
                    if (!ListUtil.isEmpty(detailListFromServer)){
                        for (ContactDetails contactDetails : detailListFromServer) {
                            contactDetails.setAvatar(avatar);
                            contactDetails.setName(nameVal);
                            contactDetails.setSex(sexVal);
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds one group from Intent data: an optional name row, then one department row per
     * hierarchy path. Example: a path [A, B, C] becomes a row with text "A-B-C", and the path list
     * is attached so that tapping the row opens the explorer there. The group has no org name, so
     * loadTenantTab labels its single tab with the plain enterprise-info text.
     */
    private void buildPersonInfoDataByTransfer() {
        if (null == personInfoInTenants) {
            personInfoInTenants = new ArrayList<>();
        }
        personInfoInTenants.clear();
        PersonInfoInTenant personInfoInTenant = new PersonInfoInTenant();
        if (null == infoItems) {
            infoItems = new ArrayList<>();
        }
        infoItems.clear();

        // The name row uses the MORE type, so the binder shows no action buttons on it.
        if (null != subContact && !TextUtils.isEmpty(subContact.getName())) {
            //姓名优先使用转场数据
            infoItems.add(new PersonInfoItem(PersonInfoListAdapter.ItemType.MORE.value(), getString(R.string.contact_name), subContact.getName()));
        }
        if (!ListUtil.isEmpty(contactHierarchyPath)) {//转场数据：层级路径
            for (int i = 0; i < contactHierarchyPath.size(); i++) {
                StringBuilder depStringBuilder = new StringBuilder();
                ArrayList<BaseContact> deps = contactHierarchyPath.get(i);
                if (!ListUtil.isEmpty(deps)) {
                    for (int j = 0; j < deps.size(); j++) {
                        // The last name is appended without a trailing separator.
                        if (j == deps.size() - 1) {
                            depStringBuilder.append(deps.get(j).getName());
                        } else {
                            depStringBuilder.append(deps.get(j).getName()).append("-");
                        }

                    }
                }
                // A path that is empty gives an empty string, and no row is added for it.
                if (!TextUtils.isEmpty(depStringBuilder.toString())) {
                    PersonInfoItem departMentItem = new PersonInfoItem(PersonInfoListAdapter.ItemType.DEPARTMENT.value(), getString(R.string.contact_department), depStringBuilder.toString());
                    // onItemClick casts getOriginalData back to ArrayList<BaseContact>, so only a
                    // list of that type may be stored here.
                    departMentItem.setOriginalData(deps);
                    infoItems.add(departMentItem);
                }
            }
        }
        personInfoInTenant.setInfoItems(infoItems);
        personInfoInTenants.add(personInfoInTenant);
    }

    /**
     * Reads the launch extras. A plugin launch builds a fresh SubContact holding only the user and
     * org ids from conversationCreate, with null turned into an empty string. Other launches take
     * the "contact" parcel as it is. If that parcel is null, getContactDetailFromServerOrTransfer
     * later draws nothing and sends no request.
     */
    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            openContactDetailByPlugin = intent.getBooleanExtra("openContactDetailByPlugin", false);
            // After a non-null Intent, contactHierarchyPath is never null.
            if(contactHierarchyPath == null){
                contactHierarchyPath = new ArrayList<>();
            }
            if (openContactDetailByPlugin){
                conversationCreate = intent.getParcelableExtra("conversationCreate");
                if (conversationCreate != null) {
                    if (subContact == null){
                        subContact = new SubContact();
                    }
                    subContact.setUserId(StringUtils.getNoneNullString(conversationCreate.userId));
                    subContact.setOrgId(StringUtils.getNoneNullString(conversationCreate.orgId));
                }
            }else{
                subContact = intent.getParcelableExtra("contact");
            }
            // A non-empty "path" extra is added as one entry, so the Intent-based view shows at
            // most one department row.
            ArrayList<BaseContact> lst= intent.getParcelableArrayListExtra("path");
            if (!ListUtil.isEmpty(lst)){
                contactHierarchyPath.add(lst);
            }
            orgIdByTransfer = intent.getStringExtra("orgId");
        }
    }

    private void initView() {
        avatarBgDrawable = ContextCompat.getDrawable(this, R.drawable.bg_contact_avatar);
        favoriteDrawable = ContextCompat.getDrawable(this, R.drawable.icon_detail_favorite);
        // Bounds set to the intrinsic size are needed for the star to appear through
        // setCompoundDrawables in the row binder.
        favoriteDrawable.setBounds(0, 0, favoriteDrawable.getIntrinsicWidth(), favoriteDrawable.getIntrinsicHeight());
        // The header is set up first so that isMe is settled before refreshSendMsgBtn runs below.
        initHeadView();
        tenantTab = (HorizontalScrollTab) findViewById(R.id.tab);
        tenantTab.setVisibility(View.GONE);
        tenantTab.setHandler(mHandler);
        avatarBg = (ImageView) findViewById(R.id.avatarBg);
        // The name view is looked up with the easeui library's R id, not with this app's R class.
        name_label = (TextView) findViewById(com.hyphenate.easeui.R.id.name);
        org_name = (TextView) findViewById(R.id.orgName);
        person_info_list = (ListView) findViewById(R.id.person_info_list);
        mPersonalInfoAdapter = new PersonInfoListAdapter(this, infoItems);
        mPersonalInfoAdapter.setIbinderViewListener(binderViewListener);
        person_info_list.setAdapter(mPersonalInfoAdapter);
        person_info_list.setOnItemClickListener(onItemClickListener);
        person_info_list.setFocusable(true);
        person_info_list.requestFocus();
        loading = findViewById(R.id.loading);
        sendMsg = findViewById(R.id.sendMsg);
        // Evaluated with the isMe value from initHeadView; handleMessage calls it again for plugin
        // launches.
        refreshSendMsgBtn();
    }

    /**
     * Shows the send button only when IM is enabled and the screen is not the current user;
     * otherwise the button is hidden.
     */
    private void refreshSendMsgBtn() {
        if (ImHelper.enableIM() && !isMe) {
            sendMsg.setVisibility(View.VISIBLE);
            sendMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //发消息
                    AnalysisUtil.eventTriggered("20000_03_06", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                    // The tap uses the current tab's server entry. Before the server reply there
                    // is no entry, and the tap does nothing.
                    if (ListUtil.isNotOutOfBounds(detailListFromServer, currentTabPositon)) {
                        ContactDetails detailItem = detailListFromServer.get(currentTabPositon);
                        if (detailItem != null) {
                            // The contact is recorded as recent before the chat opens.
                            addRecentlyPeople(detailItem.getUserId());
                            // For plugin launches, the share card from conversationCreate is sent
                            // at most once per screen. Both the title and the open URL must be
                            // non-empty, and the flag is set before sending, so later taps only
                            // open the chat.
                            if (openContactDetailByPlugin && !openContactDetailByPluginAlreadySendMsg &&
                                    conversationCreate != null && !TextUtils.isEmpty(conversationCreate.title) && !TextUtils.isEmpty(conversationCreate.openUrl)) {
                                openContactDetailByPluginAlreadySendMsg = true;
                                MysoftShareMessage mysoftShareMessage = new MysoftShareMessage();
                                mysoftShareMessage.title = conversationCreate.title;
                                mysoftShareMessage.icon = conversationCreate.iconUrl;
                                mysoftShareMessage.description = conversationCreate.description;
                                mysoftShareMessage.openUrl = conversationCreate.openUrl;
                                ImHelper.sendMysoftShareMessage(detailItem.getImUserId(), 1, mysoftShareMessage, null);
                            }
                            // The chat opens as a single chat with the entry's IM user id and
                            // name.
                            ImHelper.startConversationActivity(ContactDetailV3Activity.this, detailItem.getImUserId(), detailItem.getName(), EaseCommonUtils.conversationTypeToChatType(EMConversation.EMConversationType.Chat));
                        }
                    }
                }
            });
        } else {
            sendMsg.setVisibility(View.GONE);
        }
    }

    /**
     * 打电话
     */
    private void checkMakeCall(String phone) {
        // With no SIM a toast is shown instead of the call, but the contact is still recorded as
        // recent below.
        if (ContactManager.haveSim(this)) {
            ContactManager.makeCall(this, phone);
        } else {
            ToastUtil.showToastDefault(R.string.contact_sim_check);
        }
        if (ListUtil.isNotOutOfBounds(detailListFromServer, currentTabPositon)) {
            addRecentlyPeople(detailListFromServer.get(currentTabPositon).getUserId());
        }
    }

    /**
     * 判断当前详情项是否支持打电话功能
     */
    private boolean isSupportMakeCall(PersonInfoItem data) {
        // Mobile phone rows can be called. Custom field rows can be called only when their
        // supportCall equals "1", ignoring case. A null item is never callable.
        return data != null && (data.getInfoType() == PersonInfoListAdapter.ItemType.MOBILE_PHONE.value() || (data.getInfoType() == PersonInfoListAdapter.ItemType.CUSTOM_FIELD.value() && data.getCustomField() != null && "1".equalsIgnoreCase(data.getCustomField().supportCall)));
    }

    /**
     * Department rows open the explorer at their attached path, callable rows dial, and mail rows
     * open mail and record the contact as recent. Other row types do nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mPersonalInfoAdapter == null) {
                return;
            }
            // The row id, cast to int, is used as the adapter position.
            PersonInfoItem personInfoItem = (PersonInfoItem) mPersonalInfoAdapter.getItem((int) id);
            if (personInfoItem != null) {
                int infoType = personInfoItem.getInfoType();
                if (infoType == PersonInfoListAdapter.ItemType.DEPARTMENT.value()) {
                    // The unchecked cast matches the department rows built here, which attach an
                    // ArrayList<BaseContact> as original data.
                    ArrayList<BaseContact> path = (ArrayList<BaseContact>) personInfoItem.getOriginalData();
                    if (!ListUtil.isEmpty(path)) {
                        goToContactExplorerActivity(path);
                    }
                } else if (isSupportMakeCall(personInfoItem)) {
                    checkMakeCall(personInfoItem.getLabelContent());
                } else if (infoType == PersonInfoListAdapter.ItemType.MAIL.value()) {
                    ContactManager.sendMail(ContactDetailV3Activity.this, personInfoItem.getLabelContent());
                    // The same bounds check as ListUtil.isNotOutOfBounds elsewhere, written out by
                    // hand.
                    if (detailListFromServer != null && detailListFromServer.size() > 0 && currentTabPositon < detailListFromServer.size()) {
                        addRecentlyPeople(detailListFromServer.get(currentTabPositon).getUserId());
                    }
                }
            }
        }
    };

    /**
     * Binds each recycled row: label, content, a possible favorite star, and per-type action
     * buttons. Every branch sets the visibility of both menu buttons, and both click listeners are
     * set again on each bind, so a recycled view never keeps state from its previous row.
     */
    private PersonInfoListAdapter.IbinderViewListener binderViewListener = new PersonInfoListAdapter.IbinderViewListener() {

        @Override
        public void onBinderView(int position, View convertView, ViewGroup parent, PersonInfoListAdapter.Holder holder, final PersonInfoItem data) {
            if (holder != null && data != null) {
                holder.label.setText(data.getLabel());
                holder.label_content.setText(data.getLabelContent());
                // The star needs both conditions: the row is first and its label is the name. It
                // shows only while isFavorite is true, which is why the favorite callbacks call
                // notifyDataSetChanged.
                if (position == 0 && getString(R.string.contact_name).equalsIgnoreCase(data.getLabel())) {
                    //是否为我的收藏好友
                    holder.label_content.setCompoundDrawables(null, null, isFavorite ? favoriteDrawable : null, null);
                } else {
                    // Removes any star left on a recycled view that was a name row before.
                    holder.label_content.setCompoundDrawables(null, null, null, null);
                }
                // menu_two gets a different view id on mail rows and is reset on other rows,
                // because holders are reused across row types.
                if (data.getInfoType() == PersonInfoListAdapter.ItemType.MAIL.value()) {
                    holder.menu_two.setId(R.id.contact_detail_mail);
                } else {
                    holder.menu_two.setId(R.id.menu_two);
                }
                // menu_one acts only on mobile phone rows: it opens an SMS to the number and
                // records the contact as recent.
                holder.menu_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.getInfoType() == PersonInfoListAdapter.ItemType.MOBILE_PHONE.value()) {
                            ContactManager.sendMessage(ContactDetailV3Activity.this, data.getLabelContent());
                            if (detailListFromServer != null && detailListFromServer.size() > 0 && currentTabPositon < detailListFromServer.size()) {
                                addRecentlyPeople(detailListFromServer.get(currentTabPositon).getUserId());
                            }
                        }
                    }
                });
                final int infoType = data.getInfoType();
                // menu_two dials only for callable rows; on other rows the tap does nothing even
                // if the button is visible.
                holder.menu_two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSupportMakeCall(data)) {
                            checkMakeCall(data.getLabelContent());
                        }
                    }
                });
                // menu_three is hidden by default; only department rows show it.
                holder.menu_three.setVisibility(View.GONE);
                if (infoType == PersonInfoListAdapter.ItemType.MOBILE_PHONE.value()) {
                    holder.menu_one.setVisibility(View.VISIBLE);
                    ViewUtil.enlargeClickRect(holder.menu_one, 15, 20, 15, 20);
                    holder.menu_one.setBackgroundResource(R.drawable.btn_sms);
                    holder.menu_two.setVisibility(View.VISIBLE);
                    ViewUtil.enlargeClickRect(holder.menu_two, 15, 20, 15, 20);
                    holder.menu_two.setBackgroundResource(R.drawable.btn_mobile_phone_call);
                } else if (infoType == PersonInfoListAdapter.ItemType.MAIL.value()) {
                    holder.menu_one.setVisibility(View.GONE);
                    holder.menu_two.setVisibility(View.GONE);
                } else if (infoType == PersonInfoListAdapter.ItemType.DEPARTMENT.value()) {
                    holder.menu_one.setVisibility(View.GONE);
                    holder.menu_two.setVisibility(View.GONE);
                    holder.menu_three.setVisibility(View.VISIBLE);
                } else if (infoType == PersonInfoListAdapter.ItemType.MORE.value()) {
                    holder.menu_one.setVisibility(View.GONE);
                    holder.menu_two.setVisibility(View.GONE);
                } else if (isCustomFieldSupportCall(data)) {
                    holder.menu_one.setVisibility(View.GONE);
                    holder.menu_two.setVisibility(View.VISIBLE);
                    ViewUtil.enlargeClickRect(holder.menu_two, 15, 20, 15, 20);
                    holder.menu_two.setBackgroundResource(R.drawable.btn_call);
                } else {
                    holder.menu_one.setVisibility(View.GONE);
                    holder.menu_two.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Opens the explorer at the given department path with the current tab's tenant and org ids,
     * which are empty strings before server data arrives. The tenant id goes under the key
     * "tanantId" exactly as written.
     */
    private void goToContactExplorerActivity(ArrayList<BaseContact> path) {
        Intent intent = new Intent(this, ContactExplorerActivity.class);
        intent.putParcelableArrayListExtra("path", path);
        intent.putExtra("type", GO_TO_CONTACT_EXPLORER_FROM_DETAILS);
        intent.putExtra("tanantId", getCurrentTenantId());
        intent.putExtra("orgId", getCurrentOrgId());
        startActivity(intent);
    }

    /**
     * 获取当前tab标签对应的tentantID
     */
    private String getCurrentTenantId() {
        // Returns "" when there is no server entry at currentTabPositon, and never returns null
        // because a null tenant id is turned into a non-null string.
        if (detailListFromServer == null || !ListUtil.isNotOutOfBounds(detailListFromServer, currentTabPositon)) {
            return "";
        } else {
            return StringUtils.getNoneNullString(detailListFromServer.get(currentTabPositon).getTenantId());
        }
    }

    /**
     * 获取当前tab标签对应的orgId
     */
    private String getCurrentOrgId() {
        // Uses the same guard as getCurrentTenantId. The favorite and recent calls send this org
        // id, so before the reply they send "".
        if (detailListFromServer == null || !ListUtil.isNotOutOfBounds(detailListFromServer, currentTabPositon)) {
            return "";
        } else {
            return StringUtils.getNoneNullString(detailListFromServer.get(currentTabPositon).getOrgId());
        }
    }

    /**
     * Binds one click handler per group's tab. Each binding is posted to that tab view's message
     * queue instead of running at once. A click sets currentTabPositon, replaces
     * contactHierarchyPath with that entry's org paths, highlights the tab, redraws the header
     * from the entry and swaps the list rows.
     */
    private void bindTabItemClickListener() {
        for (int i = 0; i < personInfoInTenants.size(); i++) {
            // A final copy of the index, so each handler keeps its own tab position.
            final int position = i;
            tenantTab.getView(position).post(new Runnable() {
                public void run() {
                    tenantTab.setOnTabItemClickListener(position, new View.OnClickListener() {
                        public void onClick(View v) {
                            currentTabPositon = position;
                            if (contactHierarchyPath == null) {
                                contactHierarchyPath = new ArrayList<>();
                            }
                            contactHierarchyPath.clear();

                            if (!ListUtil.isEmpty(detailListFromServer) && ListUtil.isNotOutOfBounds(detailListFromServer, currentTabPositon)) {
                                if (!ListUtil.isEmpty(detailListFromServer.get(currentTabPositon).getOrg())) {
                                    contactHierarchyPath.addAll(detailListFromServer.get(currentTabPositon).getOrg());
                                }
                            }

                            updateIndicator(position);

                            if (ListUtil.isNotOutOfBounds(detailListFromServer, position)) {
                                loadPersonHeader(detailListFromServer.get(position).getAvatar(), detailListFromServer.get(position).getName(), detailListFromServer.get(position).getSex(), isFavorite, detailListFromServer.get(position).getOrgName());
                            }
                            if (ListUtil.isNotOutOfBounds(personInfoInTenants, position)) {
                                loadPersonInfoList(personInfoInTenants.get(position).getInfoItems());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Paints every tab in the unselected color and then paints the given one selected, so only one
     * tab shows as selected. index must be a valid tab index.
     */
    private void updateIndicator(int index) {
        for (int i = 0; i < tenantTab.getViews().size(); i++) {
            tenantTab.getView(i).setTextColor(ContextCompat.getColor(this, R.color.contact_tab_unselect));
        }
        tenantTab.getView(index).setTextColor(ContextCompat.getColor(this, R.color.contact_tab_select));
    }

    @Override
    public View getStatusBarView() {
        // Depends on initHeadView having set innerHeadView; the status bar view is inside the
        // custom toolbar.
        return innerHeadView.findViewById(R.id.status_bar_view);
    }

    /**
     * Sets up the custom toolbar. The menu becomes "edit" when subContact's wzs user id matches
     * the stored current id, ignoring case. Otherwise it becomes "more" and opens the drop menu.
     * handleMessage runs this again for plugin launches, because their subContact gets a wzs user
     * id only from the reply. With a null subContact, the menu keeps its layout text and gets no
     * listener.
     */
    private void initHeadView() {
        goneHeadView();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        innerHeadView = (RelativeLayout) toolbar.findViewById(R.id.innerHeadView);
        ImageView back = (ImageView) innerHeadView.findViewById(R.id.back);
        back.setOnClickListener(v -> finish());
        ViewUtil.enlargeClickRect(back);
        TextView menu = (TextView) innerHeadView.findViewById(R.id.menu);
        ViewUtil.enlargeClickRect(menu);
        if (subContact != null) { //"我"的详情需要提供编辑功能
            final String wzs_user_id = StringUtils.getNoneNullString(subContact.getWzsUserId());
            String currWzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");
            // An empty id never counts as self. A plugin launch therefore starts as not-me until
            // the reply fills in the id.
            if (!TextUtils.isEmpty(wzs_user_id) && wzs_user_id.equalsIgnoreCase(currWzsUserId)) {
                menu.setText(R.string.contact_edit);
                isMe = true;
                menu.setOnClickListener(v -> {
                    startActivity(new Intent(this, AboutMeInfoEditActivity.class));
                });
            } else {
                menu.setText(R.string.more);
                isMe = false;
                menu.setOnClickListener(v -> {
                    if (subContact != null) {
                        toggleDropMenu(subContact.getUserId());
                    }
                });
            }
        }
    }

    /**
     * 点击"更多"显示下拉菜单
     */
    private void toggleDropMenu(final String targetUserId) {
        // Shows or hides the "more" popup. While it is hidden, the favorite item's text and both
        // item handlers are bound again, so they use the current isFavorite and target id. The x
        // offset is screenWidth minus the popup width, which pushes it toward the right edge. For
        // example, if dip2px(230) gives 690 on a 1080-pixel screen, the offset is 390.
        if (popView == null) {
            popView = LayoutInflater.from(this).inflate(R.layout.view_contact_detail_drop_menu, null);
        }
        if (dropMenu == null) {
            // The last constructor argument makes the popup focusable, so it receives touches and
            // the back key while it is shown.
            dropMenu = new PopupWindow(popView, DensityUtils.dip2px(230), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // A background together with outside touchable lets a tap outside the popup dismiss it.
        dropMenu.setBackgroundDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_contact_detail_drop_menu));
        dropMenu.setOutsideTouchable(true);
        if (!dropMenu.isShowing()) {

            //添加为我的好友
            TextView add_group = (TextView) popView.findViewById(R.id.add_group);
            if (isFavorite) {
                add_group.setText(R.string.contact_cancel_my_friend);
            } else {
                add_group.setText(R.string.contact_add_my_friend);
            }
            add_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dropMenu != null && dropMenu.isShowing()) {
                        dropMenu.dismiss();
                    }
                    if (isFavorite) {
                        // Whether to add or remove is decided by isFavorite at click time. A null
                        // target id makes the tap do nothing after the dismiss.
                        if (!StringUtils.isNull(targetUserId)) {
                            removeCollectFromServer(targetUserId);
                        }
                    } else {
                        if (!StringUtils.isNull(targetUserId)) {
                            addCollectToServer(targetUserId);
                        }
                    }
                }
            });

            //保存到手机
            TextView create_group = (TextView) popView.findViewById(R.id.create_group);
            create_group.setText(R.string.contact_save_to_mobile_phone);
            create_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dropMenu != null && dropMenu.isShowing()) {
                        dropMenu.dismiss();
                    }
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.setType("vnd.android.cursor.item/person");
                    intent.setType("vnd.android.cursor.item/contact");
                    intent.setType("vnd.android.cursor.item/raw_contact");
                    // Name, company (the current group's tenant name) and work phone are filled
                    // only when both lists contain the current tab; otherwise the editor opens
                    // without them.
                    if (ListUtil.isNotOutOfBounds(detailListFromServer, currentTabPositon) && ListUtil.isNotOutOfBounds(personInfoInTenants, currentTabPositon)) {
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, detailListFromServer.get(currentTabPositon).getName());
                        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, StringUtils.getNoneNullString(personInfoInTenants.get(currentTabPositon).getTenantName()));
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, detailListFromServer.get(currentTabPositon).getPhone());
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                    }
                    try {
                        startActivityForResult(intent, SAVE_CONTACT_TO_LOCAL);
                        // The lock is turned off only after the editor starts. If starting fails,
                        // for example because no app handles the Intent, a toast is shown instead.
                        LockUtil.setControlEnableLock(false);//跳转系统通讯录期间不触发锁屏
                    } catch (Exception e) {
                        ToastUtil.showToastDefault(R.string.contact_system_contact_error);
                    }
                }
            });

        }

        // A second tap on "more" while the popup is shown closes it.
        if (dropMenu.isShowing()) {
            dropMenu.dismiss();
        } else {
            dropMenu.showAsDropDown(innerHeadView, DensityUtils.screenWidth - DensityUtils.dip2px(230), DensityUtils.dip2px(-0.7f));
        }
    }

    /**
     * 添加我的收藏好友
     */
    private void addCollectToServer(final String targetUserId) {
        // Adds the target as a favorite under the current org id with kind 2, while
        // addRecentlyPeople uses 1 on the same call. A false return is reported as no network.
        // Otherwise the progress dialog shows until a callback hides it. On success, isFavorite is
        // set, the rows are redrawn so the name row gets its star, and the server favorite list is
        // reloaded.
        if (AddressHttpService.addFavoritePeople(this, getCurrentOrgId(), targetUserId, 2, new AddressHttpService.HttpCallBack() {
            @Override
            public void onSuccess() {
                hideProgressDialog();
                ToastUtil.showToastDefault(R.string.contact_add_success);
                isFavorite = true;
                mPersonalInfoAdapter.notifyDataSetChanged();
                MultiContactUtil.getColloctOrRecentlyList(ContactDetailV3Activity.this, 2, adRange, MultiContactUtil.COLLCET_RECENTLY_RANGE.SERVER);
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
                ToastUtil.showToastDefault(R.string.contact_add_fail);
            }
        })) {
            showProgressDialog();
        } else {
            ToastUtil.showToastDefault(R.string.no_net);
        }
    }

    /**
     * 取消我的收藏好友
     */
    private void removeCollectFromServer(final String targetUserId) {
        // The mirror of addCollectToServer with the same kind 2. On success it clears isFavorite,
        // so the next bind removes the star from the name row.
        if (AddressHttpService.removeFavoritePeople(this, getCurrentOrgId(), targetUserId, 2, new AddressHttpService.HttpCallBack() {
            @Override
            public void onSuccess() {
                hideProgressDialog();
                ToastUtil.showToastDefault(R.string.contact_cancel_success);
                isFavorite = false;
                mPersonalInfoAdapter.notifyDataSetChanged();
                MultiContactUtil.getColloctOrRecentlyList(ContactDetailV3Activity.this, 2, adRange, MultiContactUtil.COLLCET_RECENTLY_RANGE.SERVER);
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
                ToastUtil.showToastDefault(R.string.contact_cancel_fail);
            }
        })) {
            showProgressDialog();
        } else {
            ToastUtil.showToastDefault(R.string.no_net);
        }
    }

    /**
     * Draws the Intent data first, then requests details only when a user id is known. The cleared
     * detailListFromServer is handed to the service, and handleMessage later reads the reply from
     * it. A false return hides the spinner and shows a no-network toast, leaving the Intent-based
     * view on screen.
     */
    private void getContactDetailFromServerOrTransfer() {
        // With no subContact, nothing is drawn and no request is sent; for example, a normal
        // launch without a "contact" extra.
        if (subContact == null) {
            return;
        }
        loadUIByTransfer();
        // With an empty user id the screen shows only Intent data, and loading stays hidden.
        if (TextUtils.isEmpty(subContact.getUserId())) {
            return;
        }
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
        if (detailListFromServer == null) {
            detailListFromServer = new ArrayList<>();
        }
        detailListFromServer.clear();
        if (!AddressHttpService.getContactDetail(this, mHandler, subContact.getOrgId(), subContact.getOrgUserId(), subContact.getUserId(), detailListFromServer, isMe)) {
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
            ToastUtil.showToastDefault(R.string.no_net);
        }
    }

    /**
     * Draws the header and a single group from Intent data. Favorite is reset because the Intent
     * carries no favorite state, sex -1 sets no sex icon, and the org text is cleared.
     * handleMessage also uses this as the fallback for failed or empty replies.
     */
    private void loadUIByTransfer() {
        if (subContact != null) {
            isFavorite = false;
            loadPersonHeader(subContact.getAvatar(), subContact.getName(), -1, false, "");
        }
        buildPersonInfoDataByTransfer();
        loadTenantTab();
        if (personInfoInTenants != null && personInfoInTenants.size() > 0) {
            loadPersonInfoList(personInfoInTenants.get(0).getInfoItems());
        }
    }

    /**
     * 判断自定义字段是否支持拨打电话
     */
    private boolean isCustomFieldSupportCall(PersonInfoItem data) {
        // The custom-field half of isSupportMakeCall; the binder uses it to pick the call-only
        // button layout.
        return data != null && data.getInfoType() == PersonInfoListAdapter.ItemType.CUSTOM_FIELD.value() && data.getCustomField() != null && "1".equalsIgnoreCase(data.getCustomField().supportCall);
    }

    /**
     * The order of calls matters. Building the groups also sets currentTabPositon from
     * orgIdByTransfer, and the header, the tab indicator and the list then read that index. After
     * that, contactHierarchyPath is replaced with the selected entry's org paths.
     */
    private void loadUIByDataFromServer() {
        buildPersonInfoDataFromServer();
        loadPersonHeaderByDataFromServer();
        loadTenantTab();
        if (personInfoInTenants != null && personInfoInTenants.size() > 0 && currentTabPositon < personInfoInTenants.size()) {
            loadPersonInfoList(personInfoInTenants.get(currentTabPositon).getInfoItems());

            if (contactHierarchyPath == null) {
                contactHierarchyPath = new ArrayList<>();
            }
            contactHierarchyPath.clear();
            if (ListUtil.isNotOutOfBounds(detailListFromServer, currentTabPositon)) {
                ContactDetails detailItem = detailListFromServer.get(currentTabPositon);
                if (detailItem != null) {
                    ArrayList<ArrayList<BaseContact>> path = detailItem.getOrg();
                    if (path != null) {
                        contactHierarchyPath.addAll(path);
                    }
                }
            }
        }
    }

    private void loadPersonInfoList(ArrayList<PersonInfoItem> info) {
        // Replaces the adapter's rows with the given list.
        mPersonalInfoAdapter.setData(info);
    }

    private ArrayList<PersonInfoInTenant> personInfoInTenants;//存放info,信息分租户组织展示，每个租户一个

    /**
     * If the list is null, nothing happens; if it is empty, the strip is hidden. One group gives a
     * single tab labelled with the enterprise-info text, plus the org name in parentheses when
     * known, for example "(Sales)". That tab is painted as selected and gets no click handler.
     * Several groups give one tab each, with click handlers, and the current tab is highlighted.
     */
    private void loadTenantTab() {
        if (null == personInfoInTenants) {
            return;
        }
        if (personInfoInTenants.size() == 0) {
            tenantTab.setVisibility(View.GONE);
        } else if (personInfoInTenants.size() == 1) {
            tenantTab.setVisibility(View.VISIBLE);
            tenantTab.removeAllTabs();
            if (TextUtils.isEmpty(personInfoInTenants.get(0).getOrgName())) {
                tenantTab.addTab("", getString(R.string.contact_ent_info), 0);
            } else {
                tenantTab.addTab("", getString(R.string.contact_ent_info) + "(" + personInfoInTenants.get(0).getOrgName() + ")", 0);
            }
            tenantTab.getView(0).setTextColor(ContextCompat.getColor(this, R.color.contact_tab_select));
        } else {
            tenantTab.setVisibility(View.VISIBLE);
            tenantTab.addTabs(personInfoInTenants);
            bindTabItemClickListener();
            if (currentTabPositon < personInfoInTenants.size()) {
                updateIndicator(currentTabPositon);
            }
        }

    }

    /**
     * 生成组织部门项
     */
    private PersonInfoItem generateDeptPath(ArrayList<BaseContact> path) {
        // Joins the path's names with "-"; for example, [Head, Branch] gives "Head-Branch".
        // Returns null when the text is empty, as with an empty path, so callers check for null.
        // path must not be null.
        StringBuilder depStringBuilder = new StringBuilder();
        PersonInfoItem departMentItem = null;
        for (int i = 0; i < path.size(); i++) {
            if (i == path.size() - 1) {
                depStringBuilder.append(path.get(i).getName());
            } else {
                depStringBuilder.append(path.get(i).getName()).append("-");
            }
        }
        if (!TextUtils.isEmpty(depStringBuilder.toString())) {
            departMentItem = new PersonInfoItem(PersonInfoListAdapter.ItemType.DEPARTMENT.value(), getString(R.string.contact_department), depStringBuilder.toString());
            departMentItem.setOriginalData(path);
        }
        return departMentItem;
    }

    /**
     * 把从服务器返回的数据按租户维度聚类
     */
    private void buildPersonInfoDataFromServer() {
        // Builds one group per server entry, in order. Rows appear in a fixed sequence: name,
        // mobile, mail, departments, user code, qy wx id, yzs user code, then custom fields, and
        // each is added only when non-empty. detailListFromServer must not be null;
        // getContactDetailFromServerOrTransfer creates it before the request.
        if (null == personInfoInTenants) {
            personInfoInTenants = new ArrayList<>();
        }
        personInfoInTenants.clear();
        if (detailListFromServer.size() == 0) {
            return;
        }
        for (int i = 0; i < detailListFromServer.size(); i++) {
            PersonInfoInTenant personInfoInTenant = new PersonInfoInTenant();
            personInfoInTenant.setTenantId(detailListFromServer.get(i).getTenantId());
            personInfoInTenant.setTenantName(detailListFromServer.get(i).getTenantName());
            personInfoInTenant.setOrgId(detailListFromServer.get(i).getOrgId());
            personInfoInTenant.setOrgName(detailListFromServer.get(i).getOrgName());
            ArrayList<PersonInfoItem> infoItems = new ArrayList<>();

            if (!TextUtils.isEmpty(detailListFromServer.get(i).getName())) {
                infoItems.add(new PersonInfoItem(PersonInfoListAdapter.ItemType.MORE.value(), getString(R.string.contact_name), detailListFromServer.get(i).getName()));
            }
            if (!TextUtils.isEmpty(detailListFromServer.get(i).getPhone())) {
                infoItems.add(new PersonInfoItem(PersonInfoListAdapter.ItemType.MOBILE_PHONE.value(), getString(R.string.contact_mobile_phone), detailListFromServer.get(i).getPhone()));
            }
            if (!TextUtils.isEmpty(detailListFromServer.get(i).getEmail())) {
                infoItems.add(new PersonInfoItem(PersonInfoListAdapter.ItemType.MAIL.value(), getString(R.string.contact_mail), detailListFromServer.get(i).getEmail()));
            }
            if (!ListUtil.isEmpty(detailListFromServer.get(i).getOrg())) {
                for (int j = 0; j < detailListFromServer.get(i).getOrg().size(); j++) {
                    ArrayList<BaseContact> path = detailListFromServer.get(i).getOrg().get(j);
                    if (!ListUtil.isEmpty(path)) {
                        // Visibility depends on the path's last department. With no single dept
                        // code, the row is always shown. With a code, the row is shown only when
                        // PersonPermissionHelper returns non-null for the viewer's own dept and
                        // user id against that code and the entry's user id.
                        BaseContact contact = path.get(path.size() - 1);
                        if (TextUtils.isEmpty(contact.getSingleDeptCode())) {
                            PersonInfoItem departMentItem = generateDeptPath(path);
                            if (departMentItem != null) {
                                infoItems.add(departMentItem);
                            }
                        } else {
                            ArrayList<BelongDept> _depts = new ArrayList<>();
                            BelongDept dept = new BelongDept();
                            dept.hierarchyCode = contact.getSingleDeptCode();
                            _depts.add(dept);
                            if (PersonPermissionHelper.checkMultiPersonVisible(AddressUtil.getSelfDept(), AddressUtil.getSelfUserId(), _depts, detailListFromServer.get(i).getUserId()) != null) {
                                PersonInfoItem departMentItem = generateDeptPath(path);
                                if (departMentItem != null) {
                                    infoItems.add(departMentItem);
                                }
                            }
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(detailListFromServer.get(i).getUserCode())) {
                infoItems.add(new PersonInfoItem(PersonInfoListAdapter.ItemType.MORE.value(), getString(R.string.contact_user_code), detailListFromServer.get(i).getUserCode()));
            }
            if (!TextUtils.isEmpty(detailListFromServer.get(i).getQyWxUserId())) {
                infoItems.add(new PersonInfoItem(PersonInfoListAdapter.ItemType.MORE.value(), getString(R.string.contact_qy_wx_id), detailListFromServer.get(i).getQyWxUserId()));
            }

            if (!TextUtils.isEmpty(detailListFromServer.get(i).getYzsUserCode())) {
                infoItems.add(new PersonInfoItem(PersonInfoListAdapter.ItemType.MORE.value(), getString(R.string.contact_yzs_user_code), detailListFromServer.get(i).getYzsUserCode()));
            }

            ArrayList<CustomField> customFields = detailListFromServer.get(i).getCustomFields();
            if (!ListUtil.isEmpty(customFields)) {
                for (int j = 0; j < customFields.size(); j++) {
                    CustomField field = customFields.get(j);
                    // Custom fields without a value are skipped. Each row keeps its CustomField so
                    // that call support can be checked later.
                    if (field == null || TextUtils.isEmpty(field.value)) {
                        continue;
                    }
                    PersonInfoItem custField = new PersonInfoItem(PersonInfoListAdapter.ItemType.CUSTOM_FIELD.value(), field.label, field.value);
                    custField.setCustomField(field);
                    infoItems.add(custField);
                }
            }

            personInfoInTenant.setInfoItems(infoItems);
            personInfoInTenants.add(personInfoInTenant);
            // How the tab is chosen: with no transferred org id, tab 0 is selected. Otherwise the
            // last entry whose org id matches wins; with no match, currentTabPositon keeps its
            // earlier value. Example: with org id "B" and entries for A, B, C, the index is 1.
            if (TextUtils.isEmpty(orgIdByTransfer)) {
                currentTabPositon = 0;//默认选中第一个
            } else if (orgIdByTransfer.equalsIgnoreCase(detailListFromServer.get(i).getOrgId())) {
                currentTabPositon = i;//根据转场传入的orgId,查询角标，确定默认选中的tab
            }
        }
    }

    /**
     * Does nothing when there are no entries. isFavorite is taken from the current entry before
     * the header is drawn.
     */
    private void loadPersonHeaderByDataFromServer() {
        if (ListUtil.isEmpty(detailListFromServer)) {
            return;
        }
        if (ListUtil.isNotOutOfBounds(detailListFromServer, currentTabPositon)) {
            isFavorite = detailListFromServer.get(currentTabPositon).isFavorite();
            loadPersonHeader(detailListFromServer.get(currentTabPositon).getAvatar(), detailListFromServer.get(currentTabPositon).getName(), detailListFromServer.get(currentTabPositon).getSex(), isFavorite, detailListFromServer.get(currentTabPositon).getOrgName());
        }
    }

    /**
     * An empty avatar clears any Glide load, shows the default background and removes the tap
     * handler. Otherwise the image loads with a fixed color filter and the default drawable as
     * placeholder and error image, and a tap opens ImageActivity with the URL. Sex 0 and 1 pick
     * the male and female icons; any other value leaves the name's current drawable as it is.
     */
    private void loadPersonHeader(final String avatar, String name, int sex, boolean isFavorite, String org_name_str) {
        if (StringUtils.isNull(avatar)) {
            // Clearing cancels any pending Glide request, so an earlier avatar load cannot fill
            // the view later.
            Glide.with(this).clear(avatarBg);
            avatarBg.setImageDrawable(null);
            avatarBg.setOnClickListener(null);
            ViewUtil.setBackground(avatarBg, avatarBgDrawable);
        } else {
            Glide.with(this)
                    .load(avatar)
                    .apply(RequestOptions.bitmapTransform(new ColorFilterTransformation(0x7f317cc6)).placeholder(avatarBgDrawable).error(avatarBgDrawable))
                    .into(avatarBg);
            avatarBg.setOnClickListener(view -> {
                Intent intent = new Intent(this, ImageActivity.class);
                intent.putExtra("remoteUrl", avatar);
                startActivity(intent);
            });
        }
        name_label.setText(name);

        int resId = -1;
        if (sex == 0) {
            resId = R.drawable.icon_about_me_male_white;
        } else if (sex == 1) {
            resId = R.drawable.icon_about_me_female_white;
        }
        if (resId != -1) {
            Drawable drawable = ContextCompat.getDrawable(this, resId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                name_label.setCompoundDrawables(null, null, drawable, null);
            }
        }
        org_name.setText(org_name_str);
    }

    /**
     * Runs for each detail reply. It hides the spinner; for plugin launches it copies the wzs user
     * id into subContact and rebuilds the header menu and send button, because isMe may change.
     * Success draws the server data. No data, parse failure and request failure draw the Intent
     * data again, with a toast only in IDE user mode. Other codes only get the spinner and plugin
     * steps.
     */
    @Override
    public void handleMessage(Message msg) {
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        if (openContactDetailByPlugin) {
            if (subContact != null && ListUtil.isNotOutOfBounds(detailListFromServer, currentTabPositon) && detailListFromServer.get(currentTabPositon) != null) {
                // The tab index is read here before loadUIByDataFromServer picks the tab, so it is
                // the value from before this reply: 0 on the first load unless a tab was clicked.
                subContact.setWzsUserId(detailListFromServer.get(currentTabPositon).getWzsUserId());
            }
            initHeadView();
            refreshSendMsgBtn();
        }
        switch (msg.what) {
            case GET_CONTACT_DETAIL_NO_DATA:
                if (Constants.USER_MODE.IDE == Constants.userMode) {
                    ToastUtil.showToastDefault(R.string.get_analyze_incomplete);
                }
                loadUIByTransfer();
                break;
            case GET_CONTACT_DETAIL_JSON_FAIL:
                if (Constants.USER_MODE.IDE == Constants.userMode) {
                    ToastUtil.showToastDefault(R.string.get_analyze_fail);
                }
                loadUIByTransfer();
                break;
            case GET_CONTACT_DETAIL_SUCCESSL:
                loadUIByDataFromServer();
                break;
            case GET_CONTACT_DETAIL_FAIL:
                if (Constants.USER_MODE.IDE == Constants.userMode) {
                    ToastUtil.showToastDefault(R.string.get_data_fail);
                }
                loadUIByTransfer();
                break;
        }

    }

    /**
     * Records the target as recent with kind 1 under the current org id, which is empty before
     * server data arrives. On success the recent list is reloaded with range BOTH. Failures and a
     * false return are ignored, and no progress dialog or toast is shown.
     */
    private void addRecentlyPeople(final String targetUserId) {
        AddressHttpService.addFavoritePeople(this, getCurrentOrgId(), targetUserId, 1, new AddressHttpService.HttpCallBack() {
            @Override
            public void onSuccess() {
                MultiContactUtil.getColloctOrRecentlyList(ContactDetailV3Activity.this, 1, adRange, MultiContactUtil.COLLCET_RECENTLY_RANGE.BOTH);
            }

            @Override
            public void onFailed() {

            }
        });
    }
}
