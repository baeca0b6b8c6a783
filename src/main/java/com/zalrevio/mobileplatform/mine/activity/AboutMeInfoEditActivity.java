/*
 * Shows the signed-in user's own profile and lets them edit their name and sex. Avatar, name and
 * sex are read from the SpfUtil cache into the list header. Per-tenant detail rows come from
 * AddressHttpService.getContactDetail for the stored "user_id". Server results reach
 * handleMessage, which turns multi_tenant_list_from_server into meInfoInTenants, writes the first
 * tenant's name, sex and avatar back to the cache, and redraws the header, the tenant tabs and the
 * rows of the selected tab. Name and sex edits go through SettingV3HttpService.editInfo from two
 * dialogs. MIME_INFO_CHANGED_ACTION is both listened for, to redraw the header, and re-sent in
 * onDestroy when anything changed.
 */
package com.zalrevio.mobileplatform.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.contact.adapter.PersonInfoListAdapter;
import com.zalrevio.mobileplatform.contact.entity.BaseContact;
import com.zalrevio.mobileplatform.contact.entity.ContactDetails;
import com.zalrevio.mobileplatform.contact.entity.CustomField;
import com.zalrevio.mobileplatform.contact.entity.PersonInfoInTenant;
import com.zalrevio.mobileplatform.contact.entity.PersonInfoItem;
import com.zalrevio.mobileplatform.contact.http.AddressHttpService;
import com.zalrevio.mobileplatform.contact.net.ContactManager;
import com.zalrevio.mobileplatform.contact.view.HorizontalScrollTab;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.mobileplatform.workbench.adapter.EnterpriseListAdapter;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.UriCodecUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

/**
 * Screen work happens in onCreateView rather than onCreate, and every reply to a request passed
 * mHandler is dispatched in handleMessage by its what code.
 */
public class AboutMeInfoEditActivity extends SoftBaseActivity{
    /**
     * What codes for the reply to an editInfo call made from the name or sex dialog; handleMessage
     * hides the progress dialog for each of the three.
     */
    public static final int EDIT_INFO_FAIL = 528;
    public static final int EDIT_INFO_NO_DATA = 529;
    public static final int EDIT_INFO_SUCCESS = 530;
    /**
     * The receiver below listens for this action and onDestroy sends it, so other screens can
     * reload the cached profile after this one closes.
     */
    public static final String MIME_INFO_CHANGED_ACTION = "MIME_INFO_CHANGED_ACTION";
    /**
     * Raw per-tenant details that the contact service fills in; cleared before each request, and
     * one PersonInfoInTenant is built per entry.
     */
    private ArrayList<ContactDetails> multi_tenant_list_from_server;
    /**
     * Display model built from multi_tenant_list_from_server at the same indexes; null until the
     * first successful server reply, rebuilt in full on each one.
     */
    private ArrayList<PersonInfoInTenant> meInfoInTenants;
    private HorizontalScrollTab tenants_tab;
    /**
     * Index of the tenant whose rows are shown; it is not reset when the data is rebuilt, so every
     * use checks it against meInfoInTenants' size.
     */
    private int currentTabPositon = 0;
    private ListView multi_tenant_info_list;
    /**
     * Copies of the cached "avatar", "name" and "sex" values, reloaded by getCacheData; sex is 0
     * for male and 1 for female, and -1 when nothing is cached.
     */
    private String avatar, name;
    private int sex;
    private RelativeLayout iconLayout,nameLayout,sexLayout;
    private PersonInfoListAdapter mMuLTenantListAdapter;
    /**
     * The same list instance is handed to the adapter in initView and refilled in place by
     * setMuLTenantListData.
     */
    private ArrayList<PersonInfoItem> personInfoItems;
    private AlertDialog  editNamePopupWindow, editSexPopupWindow;
    /**
     * Item ticked in the sex dialog; it outlives the dialog and is reset from the cache on reopen
     * only when the cached sex is 0 or 1.
     */
    private SexItem selectItem = null;
    /**
     * Set after a server load, a successful edit or a received broadcast; onDestroy only
     * re-broadcasts MIME_INFO_CHANGED_ACTION when it is true.
     */
    private boolean infoChanged = false;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        // The order matters: the cache must be read and the header views created before the first
        // draw in getMeInfoFromServerOrTransfer, because the tab code uses tenants_tab without a
        // null check.
        setContentView(R.layout.activity_about_me_info_edit);
        initCommonDataFromCache();
        initView();
        getMeInfoFromServerOrTransfer();
    }
    /**
     * Draws cached data at once, then starts the detail request. If the request could not be
     * started, a no-network toast is shown and the cached header stays as it is.
     */
    private void getMeInfoFromServerOrTransfer(){
        if(multi_tenant_list_from_server == null){
            multi_tenant_list_from_server = new ArrayList<>();
        }
        refreshUIByDataFromTransfer();
        // Cleared before the call because the service adds its results into this same list.
        multi_tenant_list_from_server.clear();
        String user_id = (String) SpfUtil.getValue("user_id", "");
        boolean ret = AddressHttpService.getContactDetail(this, mHandler, "", "", user_id,
                multi_tenant_list_from_server, true);
        if (!ret) {
            ToastUtil.showToastDefault(R.string.no_net);
        }
    }
    /**
     * Redraws only the header and tabs from current fields; the detail rows are left as they were.
     */
    private void refreshUIByDataFromTransfer(){
        refreshComInfoListByTransfer();
        refreshTenantTab();
    }
    /**
     * Building the tenant model first also writes the first tenant's name, sex and avatar to
     * SpfUtil; re-reading the cache next lets the header show those server values.
     */
    private void refreshUIByDataFromServer(){
        buildMeInfoDataFromServer();
        initCommonDataFromCache();
        refreshComInfoListByTransfer();
        refreshTenantTab();
        refreshMuLTenantListByDataFromServer();
    }
    private void refreshMuLTenantListByDataFromServer() {
        setMuLTenantListData();
    }
    /**
     * Copies the selected tenant's items into the backing list and also passes them to the
     * adapter. With 2 tenants and currentTabPositon 2, the bounds check fails and the rows stay
     * unchanged.
     */
    private void setMuLTenantListData(){
        if(mMuLTenantListAdapter != null && ListUtil.isNotOutOfBounds(meInfoInTenants,currentTabPositon)){
            personInfoItems.clear();
            personInfoItems.addAll(meInfoInTenants.get(currentTabPositon).getInfoItems());
            mMuLTenantListAdapter.setData(meInfoInTenants.get(currentTabPositon).getInfoItems());
        }
    }
    /**
     * Three cases: no tenants hides the strip, one tenant gets a single fixed tab, and two or more
     * get one clickable tab each with the current one highlighted.
     */
    private void refreshTenantTab() {
        if(ListUtil.isEmpty(meInfoInTenants)){
            tenants_tab.setVisibility(View.GONE);
        }else if(meInfoInTenants.size() == 1) {//single tenant: one fixed tab, no switching
            tenants_tab.setVisibility(View.VISIBLE);
            tenants_tab.removeAllTabs();
            // With an org name such as "Sales" the tab reads the enterprise-info label followed by
            // "(Sales)"; without one, only the label is shown.
            if(TextUtils.isEmpty(meInfoInTenants.get(0).getOrgName())){
                tenants_tab.addTab("",
                        getString(R.string.contact_ent_info), 0);
            }else {
                tenants_tab.addTab("",
                        getString(R.string.contact_ent_info) + "(" + meInfoInTenants.get(0).getOrgName() + ")", 0);
            }
            // The lone tab is always drawn in the selected colour, since there is nothing to
            // switch to.
            tenants_tab.getView(0).setTextColor(ContextCompat.getColor(this,R.color.main_text_color));
        } else {
            tenants_tab.setVisibility(View.VISIBLE);
            tenants_tab.addTabs(meInfoInTenants);
            bindTabItemClickListener();
            // Guards against a stale index when the tenant list has shrunk since the last
            // selection.
            if(currentTabPositon < meInfoInTenants.size()){
                updateIndicator(currentTabPositon);
            }
        }
    }

    /**
     * Each listener is registered through View.post on that tab's view, so registration waits
     * until the UI thread's queue reaches it rather than running during this layout pass.
     */
    private void bindTabItemClickListener() {
        for (int j = 0; j < meInfoInTenants.size(); j++) {
            final int position = j;
            tenants_tab.getView(position).post(new Runnable() {
                @Override
                public void run() {
                    tenants_tab.setOnTabItemClickListener(position, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Storing the position first matters: setMuLTenantListData reads
                            // currentTabPositon to pick which tenant's rows to show.
                            currentTabPositon = position;
                            updateIndicator(position);
                            if(ListUtil.isEmpty(meInfoInTenants)){
                                return;
                            }
                            refreshMuLTenantListByDataFromServer();
                        }
                    });
                }
            });
        }
    }
    /**
     * Greys every tab, then colours the chosen one; position must be a valid tab index.
     */
    private void updateIndicator(int position) {
        for(int i = 0;i < tenants_tab.getViews().size();i++){
            tenants_tab.getView(i).setTextColor(Color.parseColor("#a3a5a8"));
        }
        tenants_tab.getView(position).setTextColor(ContextCompat.getColor(this,R.color.main_text_color));
    }

    /**
     * Rows for each tenant are added in a fixed order: phone, email, one department row per org
     * path, user code, the two other ids, then custom fields. A field is skipped when it is empty.
     */
    private void buildMeInfoDataFromServer() {
        if (meInfoInTenants == null) {
            meInfoInTenants = new ArrayList<>();
        }
        meInfoInTenants.clear();
        // With no server entries, meInfoInTenants is left empty, so the tab strip is hidden and
        // setMuLTenantListData does nothing.
        if(multi_tenant_list_from_server.size() == 0){
            return;
        }
        for (int i = 0; i < multi_tenant_list_from_server.size(); i++) {
            PersonInfoInTenant personInfoInTenant = new PersonInfoInTenant();
            personInfoInTenant.setTenantId(multi_tenant_list_from_server.get(i).getTenantId());
            personInfoInTenant.setTenantName(multi_tenant_list_from_server.get(i).getTenantName());
            personInfoInTenant.setOrgId(multi_tenant_list_from_server.get(i).getOrgId());
            personInfoInTenant.setOrgName(multi_tenant_list_from_server.get(i).getOrgName());
            ArrayList<PersonInfoItem> personInfoItems1 = new ArrayList<>();
            // Only the first tenant's name, sex and avatar are written back to the cache; the
            // header shows those, whatever tab is selected.
            if(i == 0){
                SpfUtil.setValue("name",StringUtils.getNoneNullString(multi_tenant_list_from_server.get(i).getName()));
                SpfUtil.setValue("sex", Integer.valueOf(multi_tenant_list_from_server.get(i).getSex()));
                // A null avatar becomes an empty string before UriCodecUtil.dealUrl processes it.
                SpfUtil.setValue("avatar", UriCodecUtil.dealUrl(StringUtils.getNoneNullString(multi_tenant_list_from_server.get(i).getAvatar())));
            }
            if (!TextUtils.isEmpty(multi_tenant_list_from_server.get(i).getPhone())) {
                personInfoItems1.add(new PersonInfoItem(-1, getString(R.string.contact_mobile_phone), multi_tenant_list_from_server.get(i).getPhone()));
            }
            if (!TextUtils.isEmpty(multi_tenant_list_from_server.get(i).getEmail())) {
                personInfoItems1.add(new PersonInfoItem(-1, getString(R.string.contact_mail), multi_tenant_list_from_server.get(i).getEmail()));
            }
            if (!ListUtil.isEmpty(multi_tenant_list_from_server.get(i).getOrg())) {
                // Each entry of getOrg() is one path of BaseContact nodes and yields at most one
                // department row.
                for (int org_index = 0; org_index < multi_tenant_list_from_server.get(i).getOrg().size(); org_index++) {
                    StringBuilder departmentStringBuilder = new StringBuilder();
                    ArrayList<BaseContact> orgLists = multi_tenant_list_from_server.get(i).getOrg().get(org_index);
                    if (!ListUtil.isEmpty(orgLists)) {
                        for (int j = 0; j < orgLists.size(); j++) {
                            // Names are joined with "-" and no hyphen goes after the last one: a
                            // path A, B, C gives "A-B-C", and a single-node path A gives "A".
                            if(j == orgLists.size() - 1){
                                departmentStringBuilder.append(orgLists.get(j).getName());
                            }else {
                                departmentStringBuilder.append(orgLists.get(j).getName());
                                departmentStringBuilder.append("-");
                            }
                        }
                        // A department row is added only when the joined text is non-empty.
                        if (!TextUtils.isEmpty(departmentStringBuilder.toString())) {
                            personInfoItems1.add(new PersonInfoItem(-1, getString(R.string.contact_department), departmentStringBuilder.toString()));
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(multi_tenant_list_from_server.get(i).getUserCode())) {
                personInfoItems1.add(new PersonInfoItem(-1, getString(R.string.contact_user_code), multi_tenant_list_from_server.get(i).getUserCode()));
            }
            if (!TextUtils.isEmpty(multi_tenant_list_from_server.get(i).getQyWxUserId())) {
                personInfoItems1.add(new PersonInfoItem(-1, getString(R.string.contact_qy_wx_id), multi_tenant_list_from_server.get(i).getQyWxUserId()));
            }
            if (!TextUtils.isEmpty(multi_tenant_list_from_server.get(i).getYzsUserCode())) {
                personInfoItems1.add(new PersonInfoItem(-1, getString(R.string.contact_yzs_user_code), multi_tenant_list_from_server.get(i).getYzsUserCode()));
            }
            ArrayList<CustomField> customFieldArrayList = multi_tenant_list_from_server.get(i).getCustomFields();
            if (!ListUtil.isEmpty(customFieldArrayList)) {
                for (int j = 0; j < customFieldArrayList.size(); j++) {
                    CustomField customField = customFieldArrayList.get(j);
                    // Null custom fields and fields with an empty value get no row; the rest use
                    // the field's own label, and the CustomField is attached to the item.
                    if (customField == null) {
                        continue;
                    }
                    if (TextUtils.isEmpty(customField.value)) {
                        continue;
                    }
                    PersonInfoItem personInfoItem = new PersonInfoItem(-1, customField.label, customField.value);
                    personInfoItem.setCustomField(customField);
                    personInfoItems1.add(personInfoItem);
                }
            }
            personInfoInTenant.setInfoItems(personInfoItems1);
            meInfoInTenants.add(personInfoInTenant);
        }
    }

    /**
     * Inflated in initView; until then refreshComInfoListByTransfer does nothing.
     */
    private View listHeadView = null;
    /**
     * Draws the header from the avatar, name and sex fields. With an avatar, the background is
     * cleared and a thumbnail is loaded over a default placeholder. Without one, a round
     * background built from the name's full pinyin sits behind the default image.
     */
    private void refreshComInfoListByTransfer() {
        if (listHeadView != null) {
            RoundedImageView head = (RoundedImageView) listHeadView.findViewById(R.id.right_img);
            if (!TextUtils.isEmpty(avatar)) {
                ViewUtil.setBackground(head, null);
                ContactManager.showThumbnail(avatar, head, R.drawable.avatar_net_default);
            } else {
                ViewUtil.setBackground(head, DrawableUtil.getDefaultRoundIconDrawable(PinYinUtil.getInstance().getFullPinYin
                        (name)));
                head.setImageResource(R.drawable.avatar_default);
            }

            TextView nameTV = (TextView) listHeadView.findViewById(com.hyphenate.easeui.R.id.name);
            nameTV.setText(name);

            TextView sexTV = (TextView) listHeadView.findViewById(R.id.sex);
            String sexDisplay = "";
            // Any sex value other than 0 or 1, including the cache default -1, shows an empty
            // label.
            if (sex == 0) {
                sexDisplay = getString(R.string.male);
            } else if (sex == 1) {
                sexDisplay = getString(R.string.female);
            }
            sexTV.setText(sexDisplay);
        }
    }


    /**
     * Registered in initView and unregistered in onDestroy; it ignores broadcasts once the
     * activity is finishing.
     */
    private BroadcastReceiver infoEdit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            if (intent != null && StringUtils.getNoneNullString(intent.getAction()).equalsIgnoreCase(MIME_INFO_CHANGED_ACTION)) {
                // Marking the change means this screen will re-broadcast the action when it is
                // destroyed.
                infoChanged = true;
                initCommonDataFromCache();
                refreshComInfoListByTransfer();
            }
        }
    };

    /**
     * Builds the list header, wires its three rows and attaches the adapter. It also registers the
     * broadcast receiver that onDestroy unregisters.
     */
    private void initView() {
        initHeadView();
        listHeadView = LayoutInflater.from(this).inflate(R.layout.view_about_info_edit_list_header, null);
        tenants_tab = listHeadView.findViewById(R.id.tab);
        iconLayout = listHeadView.findViewById(R.id.iconLayout);
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image screen gets the current avatar, name and sex as extras.
                Intent viewUserImageIntent = new Intent(AboutMeInfoEditActivity.this, EditPersonImageActivity.class);
                viewUserImageIntent.putExtra("avatar", avatar);
                viewUserImageIntent.putExtra("name", name);
                viewUserImageIntent.putExtra("sex", sex);
                startActivity(viewUserImageIntent);
            }
        });
        nameLayout = listHeadView.findViewById(R.id.nameLayout);
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNamePopWindow();
            }
        });
        sexLayout = listHeadView.findViewById(R.id.sexLayout);
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSexPopWindow(AboutMeInfoEditActivity.this);
            }
        });

        multi_tenant_info_list = (ListView) findViewById(R.id.multi_tenant_info_list);
        // The header is added before setAdapter, which ListView requires on platform versions
        // older than KitKat.
        multi_tenant_info_list.addHeaderView(listHeadView);
        personInfoItems = new ArrayList<>();
        mMuLTenantListAdapter = new PersonInfoListAdapter(this, personInfoItems);
        // Rows are drawn by mMuLTenantListViewListener rather than by the adapter's own defaults.
        mMuLTenantListAdapter.setIbinderViewListener(mMuLTenantListViewListener);
        multi_tenant_info_list.setAdapter(mMuLTenantListAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(MIME_INFO_CHANGED_ACTION);
        LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext()).registerReceiver(infoEdit, filter);
    }

    /**
     * Replaces any open name dialog with a new one. The custom layout is set on the window after
     * show(), and the views are looked up on the dialog only after that.
     */
    private void showNamePopWindow() {
        if (editNamePopupWindow != null && editNamePopupWindow.isShowing()) {
            editNamePopupWindow.dismiss();
        }
        editNamePopupWindow = new AlertDialog.Builder(this)
                .create();
        editNamePopupWindow.show();

        Window window = editNamePopupWindow.getWindow();
        window.setContentView(R.layout.view_edit_name_pop_up_window);
        // allow the soft keyboard to show for the EditText inside the dialog
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView tv_title = editNamePopupWindow.findViewById(R.id.title);
        tv_title.setText(R.string.contact_modify_name);
        final EditText et_name = editNamePopupWindow.findViewById(R.id.et_name);
        et_name.setHint(R.string.contact_modify_name);
        et_name.setText(name);
        et_name.requestFocus();
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input of 21 or more characters is cut to the first 20 and the cursor is moved to
                // the end. Pasting 25 characters keeps the first 20. The setText call runs this
                // watcher again, but at length 20 it does nothing more.
                if (et_name.getText().length() >= 21) {
                    et_name.setText(s.toString().substring(0, 20));
                    Selection.setSelection(et_name.getText(), et_name.getText().length());
                    ToastUtil.showToastDefault(R.string.contact_modify_name_tip);
                }
                // An empty field only gets a hint toast here; the confirm button is what blocks an
                // empty name.
                if (et_name.getText().length() == 0) {
                    ToastUtil.showToastDefault(R.string.contact_modify_name_tip);
                }
            }
        });

        TextView btn_cancel = editNamePopupWindow.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editNamePopupWindow.isShowing()) {
                    editNamePopupWindow.dismiss();
                }
            }
        });

        TextView btn_confirm = editNamePopupWindow.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty name is sent together with the current sex, and a progress dialog is
                // shown only when the request actually started. The dialog closes in every case,
                // including an empty name.
                if (et_name.getText().toString().length() > 0) {
                    boolean ret = SettingV3HttpService.editInfo(AboutMeInfoEditActivity.this, mHandler,
                            et_name.getText().toString(), "", sex);
                    if (!ret) {
                        ToastUtil.showToastDefault(R.string.no_net);
                    } else {
                        showProgressDialog();
                    }
                } else {
                    ToastUtil.showToastDefault(R.string.contact_modify_name_tip);

                }
                editNamePopupWindow.dismiss();
            }
        });
    }

    /**
     * Rebuilds the two-item choice list each time it opens. The initial tick comes from the cached
     * "sex" value, not from the sex field; the context argument is only used for the adapter.
     */
    private void showSexPopWindow(Context activity) {
        if (editSexPopupWindow != null && editSexPopupWindow.isShowing()) {
            editSexPopupWindow.dismiss();
        }
        editSexPopupWindow = new AlertDialog.Builder(this)
                .create();
        editSexPopupWindow.show();
        Window window = editSexPopupWindow.getWindow();
        window.setContentView(R.layout.view_edit_sex_pop_up_window);
        ListView listView = editSexPopupWindow.findViewById(R.id.sexList);
        final ArrayList<SexItem> sexData = new ArrayList<SexItem>();
        SexItem male = new SexItem();
        male.setSexString(getString(R.string.male));
        sexData.add(male);
        SexItem female = new SexItem();
        female.setSexString(getString(R.string.female));
        sexData.add(female);
        if(((Integer)SpfUtil.getValue("sex",-1)).intValue() == 1){
            female.setIsSelected(true);
            selectItem = female;
        }else if(((Integer)SpfUtil.getValue("sex",-1)).intValue() == 0){
            male.setIsSelected(true);
            selectItem = male;
        }
        // Reuses the enterprise-list adapter and its holder: the item text goes into
        // enterpriseName and the tick into btn_select's background.
        final EnterpriseListAdapter mSexListAdapter = new EnterpriseListAdapter<SexItem>(activity, sexData);
        EnterpriseListAdapter.IbinderViewEnterpriseListener listener = new EnterpriseListAdapter.IbinderViewEnterpriseListener<SexItem>() {
            @Override
            public void onBinderView(final int postion, View convertView, ViewGroup parent, EnterpriseListAdapter.EnterpriseHolder holder, final SexItem data) {
                if (data == null) {
                    return;
                }
                holder.enterpriseName.setText(data.getSexString());
                if (data.getIsSelected()) {
                    holder.btn_select.setBackgroundResource(R.drawable.btn_enterprise_selected);
                } else {
                    holder.btn_select.setBackgroundResource(R.drawable.btn_enterprise_normal);
                }
            }
        };
        mSexListAdapter.setIbinderViewListener(listener);
        listView.setAdapter(mSexListAdapter);
        // Clears every tick, then ticks the clicked item; this ListView has no header, so i
        // indexes sexData directly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for(int index = 0;index < sexData.size();index++){
                    sexData.get(index).setIsSelected(false);
                }
                if(sexData != null && i < sexData.size()){
                    sexData.get(i).setIsSelected(true);
                    selectItem = sexData.get(i);
                }
                mSexListAdapter.notifyDataSetChanged();
            }
        });
        TextView btn_confirm = editSexPopupWindow.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the ticked item back into 0 or 1 by comparing its text with the male and
                // female strings, ignoring case, and sends it with the current name. If neither
                // matches, nothing is sent and the dialog stays open.
                if(selectItem != null){
                    int sex = -1;
                    if(getString(R.string.male).equalsIgnoreCase(selectItem.getSexString())){
                        sex = 0;
                    }else if(getString(R.string.female).equalsIgnoreCase(selectItem.getSexString())){
                        sex = 1;
                    }
                    if(sex != -1){
                        boolean ret = SettingV3HttpService.editInfo(AboutMeInfoEditActivity.this, mHandler,
                                name, "", sex);
                        if (!ret) {
                            ToastUtil.showToastDefault(R.string.no_net);
                        } else {
                            showProgressDialog();
                        }
                        if (editSexPopupWindow.isShowing()) {
                            editSexPopupWindow.dismiss();
                        }
                    }
                }else{
                    if (editSexPopupWindow.isShowing()) {
                        editSexPopupWindow.dismiss();
                    }
                }

            }
        });
    }

    /**
     * Every detail row is read-only: fixed background, label and value with a 16dp right margin,
     * and all three menu buttons hidden.
     */
    private PersonInfoListAdapter.IbinderViewListener mMuLTenantListViewListener = new PersonInfoListAdapter.IbinderViewListener() {
        @Override
        public void onBinderView(int position, View convertView, ViewGroup parent, PersonInfoListAdapter.Holder holder, final PersonInfoItem data) {
            if(holder == null || data == null){
                return;
            }
            convertView.setBackgroundResource(R.drawable.list_addressbook_bg_1);
            holder.label.setText(data.getLabel());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.label_content.getLayoutParams();
            params.rightMargin = DensityUtils.dip2px(16);
            holder.label_content.setLayoutParams(params);
            holder.label_content.setText(data.getLabelContent());

            holder.menu_one.setVisibility(View.GONE);
            holder.menu_two.setVisibility(View.GONE);
            holder.menu_three.setVisibility(View.GONE);
        }
    };

    /**
     * Choice row for the sex dialog: display text plus a selection flag that starts false; the
     * confirm handler identifies the choice by its text.
     */
    class SexItem{
        String sexString = "";
        Boolean isSelected = false;

        public SexItem(){

        }

        public String getSexString() {
            return sexString;
        }

        public void setSexString(String sexString) {
            this.sexString = sexString;
        }

        public Boolean getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(Boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
    private void initHeadView() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.edit_self_title);
    }

    /**
     * Replies from the detail request and from editInfo arrive here by what code.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Detail data arrived: mark the profile changed and rebuild everything from
            // multi_tenant_list_from_server.
            case 20483:
                infoChanged = true;
                refreshUIByDataFromServer();
                break;
            // For the three detail codes below, a toast appears only when userMode is
            // Constants.USER_MODE.IDE. The screen falls back to cached data, and rows from an
            // earlier success stay visible.
            case 20484:
                if(Constants.USER_MODE.IDE == Constants.userMode){
                    ToastUtil.showToastDefault(R.string.get_data_fail);
                }
                refreshUIByDataFromTransfer();
                break;
            case 20482:
                if(Constants.USER_MODE.IDE == Constants.userMode){
                    ToastUtil.showToastDefault(R.string.get_analyze_fail);
                }
                refreshUIByDataFromTransfer();
                break;
            case 20481:
                if(Constants.USER_MODE.IDE == Constants.userMode){
                    ToastUtil.showToastDefault(R.string.get_analyze_incomplete);
                }
                refreshUIByDataFromTransfer();
                break;
            // Re-reads the cached fields and redraws only the header; the tenant rows are not
            // refetched.
            case EDIT_INFO_SUCCESS:
                infoChanged = true;
                hideProgressDialog();
                initCommonDataFromCache();
                refreshComInfoListByTransfer();
                break;
            case EDIT_INFO_FAIL:
                hideProgressDialog();
                // msg.obj is expected to be the service's BASE_RESPONSE; a null response or an
                // empty message shows no toast.
                NewHttpUtil.BASE_RESPONSE baseResponse = (NewHttpUtil.BASE_RESPONSE) msg.obj;
                if (baseResponse != null && !StringUtils.isNull(baseResponse.message)) {
                    ToastUtil.showToastDefault(baseResponse.message);
                }
                break;
            case EDIT_INFO_NO_DATA:
                hideProgressDialog();
                // This code only closes the progress dialog; other user modes get no feedback.
                if(Constants.USER_MODE.IDE == Constants.userMode){
                    ToastUtil.showToastDefault(R.string.server_no_data_response);
                }


                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before sending the broadcast below keeps this activity from receiving its
        // own change notice. Clearing the field stops a second unregister.
        if (infoEdit != null) {
            LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext()).unregisterReceiver(infoEdit);
            infoEdit = null;
        }
        if (infoChanged) {
            LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().getContext())
                    .sendBroadcast(new Intent(MIME_INFO_CHANGED_ACTION));
        }
        // Open dialogs are dismissed here, because a dialog still showing after its activity is
        // destroyed leaks its window.
        if(editNamePopupWindow != null && editNamePopupWindow.isShowing()){
            editNamePopupWindow.dismiss();
        }
        if(editSexPopupWindow != null && editSexPopupWindow.isShowing()){
            editSexPopupWindow.dismiss();
        }
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Reads the three cached values with defaults of "" and -1; the casts assume the stored types
     * are String and Integer.
     */
    private void getCacheData() {
        avatar = (String) SpfUtil.getValue("avatar", "");
        name = (String) SpfUtil.getValue("name", "");
        sex = (Integer) SpfUtil.getValue("sex", -1);
    }

    /**
     * Used wherever the header has to reflect the cache again: at start, after a server load,
     * after a successful edit and on a broadcast.
     */
    private void initCommonDataFromCache() {
        getCacheData();
    }
}
