/*
 * Shows the address book list and keeps it current. When the view is first created, a cached
 * root-address JSON is parsed and the server is asked for fresh data. Both results come back as
 * Messages on mHandler, and handleMessage turns them into refreshUI calls that rebuild the shared
 * ContactSelectAdapter from MySoftDataManager. A ContentObserver on the recently-changed URI also
 * triggers refreshUI. Taps are routed by ItemType to explorer or detail screens, or hand the
 * contact to CHHelper in select mode, and long-presses open a dialog that removes a contact from
 * the recent list. chParam, replaced in onCreate when the host is ChooseUserActivity, decides
 * between the phone-plus-IM lists and the IM-only lists, and controls select mode.
 */
package com.zalrevio.mobileplatform.contact.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MyExtendsKt;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.LocalContactUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.MainActivity;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.contact.activity.AddressCollectActivity;
import com.zalrevio.mobileplatform.contact.activity.ChooseUserActivity;
import com.zalrevio.mobileplatform.contact.activity.ContactDetailV3Activity;
import com.zalrevio.mobileplatform.contact.activity.ContactExplorerActivity;
import com.zalrevio.mobileplatform.contact.activity.LocalContactDetailActivity;
import com.zalrevio.mobileplatform.contact.adapter.ContactSelectAdapter;
import com.zalrevio.mobileplatform.contact.entity.BaseContact;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.CH_TYPE;
import com.zalrevio.mobileplatform.contact.entity.ItemType;
import com.zalrevio.mobileplatform.contact.entity.LocalContact;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.http.AddressHttpService;
import com.zalrevio.mobileplatform.contact.sortlistview.PhoneContactsActivity;
import com.zalrevio.mobileplatform.contact.util.MultiContactUtil;
import com.zalrevio.mobileplatform.fragment.BaseFragment;
import com.zalrevio.mobileplatform.work.activity.WorkGroupActivity;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateListView;
import com.zalrevio.widget.SoftHeadView;

import java.util.ArrayList;

import org.apache.cordova.MContact.CHHelper;
import org.json.JSONObject;

public class AddressBookFragment extends BaseFragment {
    /**
     * Message codes for handleMessage: SUCCESS and JSON_NO_DATA both lead to refreshUI, while FAIL
     * and JSON_FAIL have no case in its switch, so they only end a pending manual refresh.
     */
    public static final int UPDATE_ADDRESS_SUCCESS = 1;

    public static final int UPDATE_ADDRESS_FAIL = 2;

    public static final int UPDATE_ADDRESS_JSON_FAIL = 3;

    public static final int UPDATE_ADDRESS_JSON_NO_DATA = 4;
    /**
     * Set true in onResume and false in onDestroy; onCreateView uses it to decide between a full
     * cache-and-server load and a plain refreshUI from data already in memory, e.g. when the view
     * is rebuilt after the fragment has been resumed once.
     */
    private boolean isFragmentCreated = false;
    private SwipeRefreshLayout swipe_container;
    /**
     * True only while a pull-to-refresh is pending; cleared by the next handled message, by
     * onStop, or by the no-network timeout in getAddressFromServer.
     */
    private Boolean refreshByHand = false;
    private ContactSelectAdapter addressBookAdapter;
    private MultiStateListView contactList;
    private RecentlyChangeObserver recentlyChangeObserver;
    /**
     * Starts as a NORMAL parameter; initData may swap it for the host's own parameter, and every
     * list load, click and forwarded Intent reads this field.
     */
    private CHParam chParam = CHHelper.createCHParam(CH_TYPE.NORMAL);
    /**
     * Only valid once refreshUI has created addressBookAdapter; before that the field is still
     * null.
     */
    public void notifyDataSetChanged(){
        addressBookAdapter.notifyDataSetChanged();
    }
    /**
     * Both navigation helpers forward chParam as "choose_param" so the opened screen runs with the
     * same range and select mode as this list.
     */
    private void goToPhoneContactsActivity() {
        Intent intent = new Intent(getActivity(),PhoneContactsActivity.class);
        intent.putExtra("choose_param",chParam);
        startActivity(intent);
    }

    private void goToCollectActivity() {
        Intent intent = new Intent(getActivity(),AddressCollectActivity.class);
        intent.putExtra("choose_param",chParam);
        startActivity(intent);
    }

    /**
     * Delivers changes on the fragment's handler, so refreshUI runs on that handler's thread; it
     * is registered with descendant notifications on, so changes under the recently-list URI also
     * rebuild the list.
     */
    private class RecentlyChangeObserver extends ContentObserver {

        public RecentlyChangeObserver() {
            super(getHandler());
        }

        @Override
        public void onChange(boolean selfChange) {
            refreshUI();
        }

    }

    /**
     * 先使用缓存数据，再从服务器更新数据
     */
    private void getDataFromCacheOrServer() {
        // The cache path is built from the stored user id, e.g. id "u42" reads
        // "u42/addressbook/root-address.json" from app storage.
        String user_id = (String) SpfUtil.getValue("wzs_user_id",
                "");
        // Any failure here (missing file, bad encoding, malformed JSON) is only logged, so the
        // server request below still runs.
        try {
            byte[] bytes = FileUtil.readFileFromStorage(getActivity(), user_id+"/addressbook/root-address.json");
            if (bytes != null && bytes.length > 0) {
                // Parsing posts its result to mHandler, so cached data reaches the screen through
                // handleMessage before the server answers.
                AddressHttpService.parseRootAddress(mHandler, new JSONObject(new String(bytes, "utf-8")));
            }
        } catch (Exception e){
            LogUtil.i(getClass(),e);
        }
        getAddressFromServer();
        // With phone contacts enabled, the collect and recent lists are loaded from both sources;
        // otherwise only the IM lists are loaded, from the server.
        if(chParam.isEnableShowPhoneContact()) {
            MultiContactUtil.getColloctOrRecentlyList(getActivity(), 1, chParam.getAdRange()
                    , MultiContactUtil.COLLCET_RECENTLY_RANGE.BOTH);
        } else {
            MultiContactUtil.getImColloctOrRecentlyList(getActivity(), 1, chParam.getAdRange()
                    , MultiContactUtil.COLLCET_RECENTLY_RANGE.SERVER);
        }
    }

    /**
     * Skipped while the fragment is being removed. The adapter is created once and reused, but it
     * is attached to contactList on every call because the list view may belong to a newly
     * inflated layout. The data is set before initData(chParam), and the adapter is then put into
     * NORMAL state, which both click listeners require before acting.
     */
    private void refreshUI() {
        if(isRemoving()){
            return;
        }
        if(addressBookAdapter == null) {
            addressBookAdapter = new ContactSelectAdapter(getActivity());
        }
        contactList.setAdapter(addressBookAdapter);
        addressBookAdapter.setTenantRootAddress(MySoftDataManager.getInstance().getTenantRootAddress());
        if(chParam.isEnableShowPhoneContact()){
            addressBookAdapter.setMultiTypeContacts(MySoftDataManager.getInstance().getRencentContacts());
        } else {
            addressBookAdapter.setMultiTypeContacts(MySoftDataManager.getInstance().getImRencentContacts());
        }
        addressBookAdapter.initData(chParam);
        addressBookAdapter.setState(MultiStateListView.State.NORMAL);
    }

    private void getAddressFromServer() {
        // A false return means no request was sent. Only a manual refresh then gets feedback:
        // after 1000 ms the spinner stops, the flag clears and a no-network toast appears, while
        // automatic loads fail silently.
        if(!AddressHttpService.getRootAddress(getActivity(), mHandler,chParam.getAdRange())){
            if(refreshByHand){
                if(swipe_container != null) {
                    swipe_container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe_container.setRefreshing(false);
                            refreshByHand = false;
                            ToastUtil.showToastDefault(R.string.no_net);
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * A false return means the request never started, which is reported as no network. On success,
     * the collect and recent lists are reloaded from both sources regardless of chParam, and the
     * resulting change notification rebuilds the list.
     */
    private void removeRecentlyFromServer(String orgid, String userId) {
        if(!AddressHttpService.removeFavoritePeople(getActivity(), orgid, userId,
                1, new AddressHttpService.HttpCallBack() {
                    @Override
                    public void onSuccess() {
                        //刷新最近联系人
                        MultiContactUtil.getColloctOrRecentlyList(getActivity(),1,chParam.getAdRange()
                                ,MultiContactUtil.COLLCET_RECENTLY_RANGE.BOTH);

                    }

                    @Override
                    public void onFailed() {
                        ToastUtil.showToastDefault(R.string.contact_delete_fail);
                    }
                })){
            ToastUtil.showToastDefault(R.string.no_net);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are dropped once the host activity is gone or finishing. Any handled message,
        // including codes without a case below, ends a manual refresh spinner.
        if(getActivity() != null && !getActivity().isFinishing()) {
            if(refreshByHand) {
                if(swipe_container != null) {
                    swipe_container.setRefreshing(false);
                    refreshByHand = false;
                }
            }
            switch (msg.what) {
                // Code 259 reloads the collect and recent lists; code 4100 shows a delete-failure
                // toast.
                case 259:
                    //刷新最近联系人
                    MultiContactUtil.getColloctOrRecentlyList(getActivity(), 1, chParam.getAdRange()
                            , MultiContactUtil.COLLCET_RECENTLY_RANGE.BOTH);
                    break;
                case UPDATE_ADDRESS_SUCCESS:
                case UPDATE_ADDRESS_JSON_NO_DATA:
                    refreshUI();
                    break;
                case 4100:
                    ToastUtil.showToastDefault(R.string.contact_delete_fail);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate's observer registration and dismisses any open remove dialog before the
        // fragment goes away.
        isFragmentCreated = false;
        if (recentlyChangeObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(
                    recentlyChangeObserver);
            recentlyChangeObserver = null;
        }
        hideProgressDialog();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        isFragmentCreated = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(getClass(), "onCreate()......");
        // Registered here rather than in onCreateView so that a single observer lives as long as
        // the fragment; onDestroy unregisters it.
        recentlyChangeObserver = new RecentlyChangeObserver();
        getActivity().getContentResolver().registerContentObserver(ContentUrl.ADDRESSBOOK_RECENTLY_LIST_CHANGED_URI,
                true, recentlyChangeObserver);
        initData();
    }

    /**
     * Only a ChooseUserActivity host supplies its own parameter; any other host keeps the NORMAL
     * default.
     */
    private void initData() {
        FragmentActivity context = getActivity();
        if(context != null && context instanceof ChooseUserActivity){
            chParam = ((ChooseUserActivity)context).getChParam();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addressbook_main, container, false);
        mHeadView = (SoftHeadView) view.findViewById(R.id.headview);
        FragmentActivity context = getActivity();
        // The header is shown and styled only when the host is MainActivity and hidden under any
        // other host.
        if(context != null && context instanceof MainActivity){
            visibleHeadView();
            updateHeadView();
        } else {
            goneHeadView();
        }
        initView(view);
        // A first view creation loads from cache and server, and later ones only redraw from the
        // data already held.
        if (!isFragmentCreated) {
            getDataFromCacheOrServer();
        } else {
            refreshUI();
        }
        return view;
    }

    @Override
    public void onStop() {
        // Stopping the spinner and clearing the flag here keeps a message that arrives later from
        // being treated as the end of a manual refresh.
        super.onStop();
        if(swipe_container != null) {
            swipe_container.setRefreshing(false);
            refreshByHand = false;
        }
    }

    private void initView(View view) {
        swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        contactList = (MultiStateListView) view.findViewById(R.id.pull_refresh_listview);
        swipe_container.setColorSchemeResources(R.color.tab_text_color_selected,
                R.color.tab_text_color_selected, R.color.tab_text_color_selected,
                R.color.tab_text_color_selected);
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set before the request so getAddressFromServer can report a missing
                // network to the user.
                refreshByHand = true;
                getAddressFromServer();
                if(chParam.isEnableShowPhoneContact()) {
                    MultiContactUtil.getColloctOrRecentlyList(getActivity(), 1,chParam.getAdRange()
                            ,MultiContactUtil.COLLCET_RECENTLY_RANGE.BOTH);
                } else {
                    MultiContactUtil.getImColloctOrRecentlyList(getActivity(), 1,chParam.getAdRange()
                            ,MultiContactUtil.COLLCET_RECENTLY_RANGE.SERVER);
                }
            }
        });
        contactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Acts only in NORMAL state and for real rows (id > -1), with the id used as the
                // adapter position. Returning true in every case consumes the long press, so the
                // item-click listener does not also fire.
                if (null != addressBookAdapter
                        && addressBookAdapter.getState() == MultiStateListView.State.NORMAL && id>-1) {
                    Object msItem = addressBookAdapter.getMSItem((int) id);
                    if(msItem != null && msItem instanceof ContactSelectAdapter.BaseData){
                        ContactSelectAdapter.BaseData baseData = (ContactSelectAdapter.BaseData) msItem;
                        // No remove dialog in select mode, and none for contacts without a name.
                        if(baseData.data != null && !chParam.isSelectMode()) {
                            if (baseData.type == ItemType.LOCAL_CONTACT) {
                                LocalContact contact = (LocalContact) baseData.data;
                                if (!StringUtils.isNull(contact.getName())) {
                                    showPopWindow(contact);
                                }
                            } else if (baseData.type == ItemType.SERVER_CONTACT) {
                                SubContact contact = (SubContact) baseData.data;
                                if (!StringUtils.isNull(contact.getName())) {
                                    showPopWindow(contact);
                                }
                            }
                        }
                    }
                }
                return true;
            }
        });
        contactList.setOnItemClickListener(addressBookClickListener);
    }

    /**
     * The single remove dialog: any open one is dismissed before a new one is built, and onDestroy
     * dismisses it as well.
     */
    private AlertDialog popupWindow;

    /**
     * The dialog is shown first and its window content is then replaced with
     * contact_pop_up_window, so the findViewById calls below look up views in that layout.
     * Confirming removes a local contact through LocalContactUtil, which reports back through
     * mHandler.
     */
    private void showPopWindow(final LocalContact contact) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow=new AlertDialog.Builder(getActivity()).create();
        popupWindow.show();
        popupWindow.getWindow().setContentView(R.layout.contact_pop_up_window);

        TextView tv_title = (TextView) popupWindow.findViewById(androidx.media.R.id.title);
        tv_title.setText(contact.getName());

        TextView tv_cancel = (TextView) popupWindow.findViewById(R.id.pop_yes);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contact != null) {
                    LocalContactUtil
                            .removeContactFromCollectOrRecently(contact, 1, mHandler);
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

    }

    /**
     * Same dialog for a server contact. Removal needs a non-empty user id and goes through
     * removeRecentlyFromServer with the contact's org id.
     */
    private void showPopWindow(final SubContact contact) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow=new AlertDialog.Builder(getActivity()).create();
        popupWindow.show();
        popupWindow.getWindow().setContentView(R.layout.contact_pop_up_window);

        TextView tv_title = (TextView) popupWindow.findViewById(androidx.media.R.id.title);
        tv_title.setText(contact.getName());

        TextView tv_cancel = (TextView) popupWindow.findViewById(R.id.pop_yes);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contact != null && !StringUtils.isNull(contact.getUserId())) {
                    removeRecentlyFromServer(contact.getOrgId(), contact.getUserId());
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }


    /**
     * 联系人列表点击事件
     */
    AdapterView.OnItemClickListener addressBookClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Clicks act only in NORMAL state and not on the search panel row; ids of -1 or below
            // are ignored.
            if (null != addressBookAdapter
                    && addressBookAdapter.getState() == MultiStateListView.State.NORMAL
                    && (null == addressBookAdapter || addressBookAdapter
                    .getMSItemViewType((int) id) != ItemType.SEARCH_PANEL.value())
                    ) {
                if (id <= -1) {
                    return;
                }

                // A row without an item gets a "cannot get" toast instead of navigation.
                Object item = addressBookAdapter.getItem((int) id);

                if(item == null){
                    ToastUtil.showToastDefault(R.string.contact_cannot_get_about);
                    return;
                }
                if (item instanceof ContactSelectAdapter.BaseData) {
                    ContactSelectAdapter.BaseData baseData = (ContactSelectAdapter.BaseData) item;
                    // Tenant and org ids are looked up per row position and passed to the explorer
                    // screens as "tanantId" and "orgId".
                    String tenantId = addressBookAdapter.getTenantId((int) id);
                    String orgId = addressBookAdapter.getOrgId((int) id);
                    LogUtil.i(TAG, "tanantId="+tenantId);

                    // An ORGANIZATION row passes one BaseContact under "contact", while a
                    // DEPARTMENT row passes its whole list under the same key as a parcelable
                    // array list.
                    if (baseData.type == ItemType.ORGANIZATION) { // 组织
                        AnalysisUtil.eventTriggered("20000_03_01", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                        BaseContact contact = (BaseContact) baseData.data;
                        MyExtendsKt.loge("组织type="+baseData.type.value+"--tanantId="+tenantId+"--orgId"+orgId,"");
                        startActivity(new Intent(getActivity(),
                                ContactExplorerActivity.class)
                                .putExtra("contact", contact)
                                .putExtra("type", baseData.type.value)
                                .putExtra("tanantId", tenantId)
                                .putExtra("orgId",orgId)
                                .putExtra("choose_param",chParam));

                    } else if (baseData.type == ItemType.DEPARTMENT) { // 部门
                        AnalysisUtil.eventTriggered("20000_03_02", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                        ArrayList contacts = (ArrayList) baseData.data;
                        startActivity(new Intent(getActivity(),
                                ContactExplorerActivity.class)
                                .putParcelableArrayListExtra("contact", contacts)
                                .putExtra("type", baseData.type.value)
                                .putExtra("tanantId", tenantId)
                                .putExtra("orgId",orgId)
                                .putExtra("choose_param",chParam));

                    } else if (baseData.type == ItemType.SERVER_CONTACT) {
                        AnalysisUtil.eventTriggered("20000_03_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                        SubContact contact = (SubContact) baseData.data;
                        // In select mode the contact is handed to CHHelper instead of opening a
                        // detail screen; local contacts below follow the same rule.
                        if(chParam.isSelectMode()){
                            CHHelper.selectContact(contact);
                        } else {
                            Intent intent = new Intent(getActivity(), ContactDetailV3Activity.class);
                            intent.putExtra("contact", contact);
                            startActivity(intent);
                        }
                    } else if (baseData.type == ItemType.LOCAL_CONTACT) {
                        AnalysisUtil.eventTriggered("20000_03_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                        LocalContact contact = (LocalContact) baseData.data;
                        if(chParam.isSelectMode()){
                            CHHelper.selectContact(contact);
                        } else {
                            Intent intent = new Intent(getActivity(), LocalContactDetailActivity.class);
                            intent.putExtra("contact", contact);
                            startActivity(intent);
                        }
                    } else if (baseData.type == ItemType.COLLECT) {
                        AnalysisUtil.eventTriggered("20000_03_04", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                        goToCollectActivity();
                    } else if (baseData.type == ItemType.PHONE_CONTACTS) {
                        AnalysisUtil.eventTriggered("20000_03_03", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                        goToPhoneContactsActivity();
                    }else if(baseData.type == ItemType.DISCUSS) {
                        // DISCUSS rows open the work group list in ALL page mode and log no event.
                        Intent intent = new Intent(getActivity(), WorkGroupActivity.class);
                        intent.putExtra("pageMode", WorkGroupActivity.PageMode.ALL.value());
                        getActivity().startActivity(intent);
                    } else if (baseData.type == ItemType.COLLECT_TOP) {
                        AnalysisUtil.eventTriggered("20000_03_04", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                        goToCollectActivity();
                    }
                }
            }
        }
    };

    /**
     * Called from onCreateView only when the host is MainActivity. It skips the work while the
     * fragment is being removed, hides the left and both right header buttons, sets a white
     * header, and shows the contact-list title at the left in bold 20-size text, with 16dp
     * converted to pixels for its layout.
     */
    public void updateHeadView(){

        if(isRemoving()){
            return;
        }
        setLeftLayoutVisibility(View.GONE);
        mHeadView.setTitleSize(20);
        mHeadView.setTitleTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        setRightOneVisibility(View.GONE);
        setRightTwoVisibility(View.GONE);
        setHeadViewColor(ContextCompat.getColor(getActivity(), R.color.White));
        mHeadView.setTitle(SoftHeadView.TitlePosition.LEFT, DensityUtils.dip2px(16.0F), R.string.contact_list);
        setTitleColor(ContextCompat.getColor(getActivity(),R.color.main_text_color));
    }
}
