/*
 * Shows the user's favourite contacts as a list. The user can open a contact's detail, remove a
 * favourite by long press, add one through the shared contact chooser, or pick contacts when
 * launched in selection mode. onCreateView builds the header and the list with the adapter in
 * LOADING state, registers two content observers and starts a load whose scope depends on whether
 * phone contacts are enabled. When the collect URI changes, CollectChangeObserver calls refreshUI,
 * which reads the list from MySoftDataManager and switches the adapter to EMPTY or NORMAL. A
 * system contact change only sets a flag, which onHideToVisible later turns into a local reload.
 */
package com.zalrevio.mobileplatform.contact.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.LocalContactUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.app.ImageUtils;
import com.zalrevio.mobileplatform.contact.adapter.AddressCollectAdapter;
import com.zalrevio.mobileplatform.contact.entity.CHListener;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.CH_TYPE;
import com.zalrevio.mobileplatform.contact.entity.ItemType;
import com.zalrevio.mobileplatform.contact.entity.LocalContact;
import com.zalrevio.mobileplatform.contact.entity.MultiTypeContact;
import com.zalrevio.mobileplatform.contact.entity.PhoneContact;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.entity.TypeContact;
import com.zalrevio.mobileplatform.contact.http.AddressHttpService;
import com.zalrevio.mobileplatform.contact.net.ContactManager;
import com.zalrevio.mobileplatform.contact.util.MultiContactUtil;
import com.zalrevio.mobileplatform.contact.util.ServerContactUtil;
import com.zalrevio.mobileplatform.im.entity.ConversationCreate;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateListView;

import java.util.ArrayList;

import org.apache.cordova.MContact.CHHelper;

/**
 * 描述：通讯录收藏列表
 */

public class AddressCollectActivity extends SoftBaseActivity {

    private final String TAG = "AddressCollectActivity";
    /**
     * Created in initView before any data exists; each row is drawn by mBindViewListener.
     */
    private AddressCollectAdapter<MultiTypeContact> mAdapter;
    private MultiStateListView collectList;
    /**
     * Only one removal dialog is kept; showRemoveDialog dismisses the previous one before
     * replacing it.
     */
    private AlertDialog removeDialog;

    private CollectChangeObserver collectChangeObserver;
    private SystemContactChangeObserver systemContactChangeObserver;
    /**
     * Set by SystemContactChangeObserver, then read and cleared in onHideToVisible, so any number
     * of changes while the screen is hidden cause at most one reload when it becomes visible.
     */
    private boolean isSystemContactChanged = false;         // 外部的联系人发生变更
    /**
     * Null until refreshUI first runs; the click handlers index into it, so they check bounds
     * first.
     */
    private ArrayList<MultiTypeContact> myData;
    //联系人选择
    private ConversationCreate conversationCreate = null;
    /**
     * Read from the launching intent in initData and consulted everywhere for select mode,
     * multi-select, phone-contact display and the range passed to every list load.
     */
    private CHParam chParam;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        // initData must run before initView and before the load below, since both read chParam.
        setContentView(R.layout.activity_address_collect);
        initData();
        initView();

        collectChangeObserver = new CollectChangeObserver();
        // Both observers are built on mHandler, so onChange is delivered through that handler;
        // each is unregistered in onDestroy.
        getContentResolver().registerContentObserver(ContentUrl.ADDRESSBOOK_COLLECT__LIST_CHANGED, true, collectChangeObserver);

        systemContactChangeObserver = new SystemContactChangeObserver();
        getContentResolver().registerContentObserver(ContentUrl.SYSTEM_CONTACT__LIST_CHANGED, true, systemContactChangeObserver);

        // With phone contacts enabled, both local and server favourites are requested; otherwise
        // only the IM list from the server range is requested.
        if (chParam.isEnableShowPhoneContact()) {
            MultiContactUtil.getColloctOrRecentlyList(this,
                    2, chParam.getAdRange(),
                    MultiContactUtil.COLLCET_RECENTLY_RANGE.BOTH);
        } else {
            MultiContactUtil.getImColloctOrRecentlyList(this,
                    2, chParam.getAdRange(),
                    MultiContactUtil.COLLCET_RECENTLY_RANGE.SERVER);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            conversationCreate = intent.getParcelableExtra("conversationCreate");
        }

        chParam = CHHelper.defaultCHParam(intent);
    }

    @Override
    protected void onDestroy() {
        if (collectChangeObserver != null) {
            getContentResolver().unregisterContentObserver(collectChangeObserver);
            collectChangeObserver = null;
        }
        if (systemContactChangeObserver != null) {
            getContentResolver().unregisterContentObserver(systemContactChangeObserver);
            systemContactChangeObserver = null;
        }
        // choosePerChange is registered in initView only in multi-select mode, so it is
        // unregistered under the same condition.
        if (chParam.isEnableMultiSelect()) {
            getContentResolver().unregisterContentObserver(choosePerChange);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 259 and 4101 both reload the local favourites. 4101 also closes the progress
        // dialog opened when a local contact was added, and 4102 closes it and reports the failed
        // add.
        switch (msg.what) {
            //刷新列表
            case 259: {
                MultiContactUtil.getColloctOrRecentlyList(this,
                        2, chParam.getAdRange(),
                        MultiContactUtil.COLLCET_RECENTLY_RANGE.LOCAL);
            }
            break;
            //刷新列表
            case 4101: {
                hideProgressDialog();
                MultiContactUtil.getColloctOrRecentlyList(this,
                        2, chParam.getAdRange(),
                        MultiContactUtil.COLLCET_RECENTLY_RANGE.LOCAL);
            }
            break;
            //添加失败
            case 4102: {
                hideProgressDialog();
                ToastUtil.showToastDefault(R.string.contact_add_fail);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Called only from CollectChangeObserver. It closes any progress dialog left open by an add or
     * remove, then gives the adapter the in-memory list that matches the phone-contact setting.
     */
    private void refreshUI() {
        hideProgressDialog();
        if (!chParam.isEnableShowPhoneContact()) {
            myData = MySoftDataManager.getInstance().getImCollectContacts();
        } else {
            myData = MySoftDataManager.getInstance().getCollectContacts();
        }

        if (mAdapter != null) mAdapter.setData(myData);
        checkEmptyUI();
    }

    /**
     * A null or empty list shows the EMPTY state and anything else NORMAL, which both click
     * listeners require before acting.
     */
    private void checkEmptyUI() {
        if (mAdapter != null) {
            if (ListUtil.isEmpty(myData)) {
                mAdapter.setState(MultiStateListView.State.EMPTY);
            } else {
                mAdapter.setState(MultiStateListView.State.NORMAL);
            }
        }
    }

    private void initView() {

        initHeadView();

        collectList = findViewById(R.id.collectList);
        // myData is still null here, and the LOADING state stays until the first refreshUI.
        mAdapter = new AddressCollectAdapter<>(AddressCollectActivity.this, myData, chParam);
        mAdapter.setIbinderViewListener(mBindViewListener);
        mAdapter.setState(MultiStateListView.State.LOADING);
        collectList.setAdapter(mAdapter);

        // Clicks are ignored while the list is loading or empty, and when the position lies
        // outside myData. In select mode a TypeContact item is handed to CHHelper instead of
        // opening a detail screen.
        collectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击不能有效果
                if (mAdapter == null || mAdapter.getState() != MultiStateListView.State.NORMAL ||
                        (!ListUtil.isNotOutOfBounds(myData, position))) {
                    return;
                }
                MultiTypeContact item = myData.get(position);
                if (item != null) {
                    //进入选择模式 则进行数据选择 然后返回
                    if (chParam.isSelectMode()) {
                        if (item.getBusObj() instanceof TypeContact) {
                            CHHelper.selectContact((TypeContact) item.getBusObj());
                        }
                        return;
                    }
                    Intent intent = new Intent();
                    // Local contacts open the local detail screen with a PhoneContact extra and
                    // server contacts open the V3 detail screen with a SubContact extra, both
                    // under the key "contact".
                    if (item.getType() == ItemType.LOCAL_CONTACT.value()) {
                        intent.setClassName(AddressCollectActivity.this, "com.zalrevio.mobileplatform.contact.activity.LocalContactDetailActivity");
                        intent.putExtra("contact", (PhoneContact) item.getBusObj());
                    } else if (item.getType() == ItemType.SERVER_CONTACT.value()) {
                        intent.setClassName(AddressCollectActivity.this, "com.zalrevio.mobileplatform.contact.activity.ContactDetailV3Activity");
                        intent.putExtra("contact", (SubContact) item.getBusObj());
                    }
                    startActivity(intent);
                }
            }
        });

        // Always returns true, so the long press is consumed and the row's click does not also
        // fire. Removal is offered only outside select mode and for an in-range position.
        collectList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter == null || mAdapter.getState() != MultiStateListView.State.NORMAL) {
                    return true;
                }
                //非选人模式 点击就可以删除 进入选择模式则不行
                if (chParam.isSelectMode()) {
                    return true;
                }
                if (ListUtil.isNotOutOfBounds(myData, position)) {
                    showRemoveDialog(myData.get(position));
                }
                return true;
            }
        });

        // The selection footer and the CHOOSE_PER_CHANGE observer exist only in multi-select mode;
        // a change there leads to onChoosePerChange.
        if (chParam.isEnableMultiSelect()) {
            choosePerLayout.setVisibility(View.VISIBLE);
            getContentResolver().registerContentObserver(ContentUrl.CHOOSE_PER_CHANGE, true, choosePerChange);

        } else {
            choosePerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChoosePerChange() {
        // Redrawing rebinds every row, so each selection icon re-reads CHHelper's current
        // selection.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    //弹出删除好友弹窗
    private void showRemoveDialog(final MultiTypeContact item) {
        if (removeDialog != null && removeDialog.isShowing()) removeDialog.dismiss();
        removeDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced with the custom layout, and
        // the text view is looked up only after that replacement.
        removeDialog.show();
        removeDialog.getWindow().setContentView(R.layout.msg_detail_delete_pop_up_window);

        TextView textView = removeDialog.findViewById(R.id.msgDetailDeletePopText);
        textView.setText(R.string.address_collect_cancel_friend);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeDialog != null && removeDialog.isShowing()) removeDialog.dismiss();
                //移除好友
                if (item != null) {
                    // Local favourites are removed through LocalContactUtil, with mHandler
                    // receiving the result; the id string must parse as a long, or parseLong
                    // throws. Server favourites go through an HTTP request instead.
                    if (item.getType() == ItemType.LOCAL_CONTACT.value()) {
                        showProgressDialog();
                        LocalContact tempContact = new LocalContact();
                        tempContact.setId(Long.parseLong(item.getId()));
                        LocalContactUtil.removeContactFromCollectOrRecently(tempContact, 2,
                                mHandler);
                    } else {//删除服务器收藏
                        removeCollectFromServer(item.getOrgId(), item.getId());
                    }
                }

            }
        });
    }

    /**
     * Asks the server to drop targetUserId in orgId from the favourites. A false return means no
     * request was sent, so the no-network toast appears instead of the progress dialog.
     */
    private void removeCollectFromServer(final String orgId, final String targetUserId) {
        boolean request = AddressHttpService.removeFavoritePeople(AddressCollectActivity.this, orgId, targetUserId,
                2, new AddressHttpService.HttpCallBack() {
                    // On success the server favourites are reloaded; the progress dialog stays
                    // open here and refreshUI is where it gets closed.
                    @Override
                    public void onSuccess() {
                        //刷新列表
                        MultiContactUtil.getColloctOrRecentlyList(AddressCollectActivity.this,
                                2, chParam.getAdRange(),
                                MultiContactUtil.COLLCET_RECENTLY_RANGE.SERVER);
                    }

                    @Override
                    public void onFailed() {
                        hideProgressDialog();
                        ToastUtil.showToastDefault(R.string.address_collect_cancel_fail);
                    }
                });

        if (request) showProgressDialog();
        else ToastUtil.showToastDefault(R.string.no_net);
    }

    private void initHeadView() {

        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(getResources().getString(R.string.contact_my_friend)); //标题头

        // Select mode hides the add button. Otherwise the first right button becomes a centred,
        // 30dp-high button with white text and 10dp side padding.
        if (chParam.isSelectMode()) {
            setRightOneVisibility(View.GONE);
        } else {
            setRightOneVisibility(View.VISIBLE);
            setRightTwoVisibility(View.GONE);
            setRightOneTextColor(ContextCompat.getColor(getBaseContext(), R.color.White));
            setRightOneBackground(R.drawable.shape_head_right_one_btn);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    DensityUtils.dip2px(30));
            params.gravity = Gravity.CENTER;
            setRightOneLayoutParams(params);
            mHeadView.getRightOneBtn().setPadding(DensityUtils.dip2px(10), 0,
                    DensityUtils.dip2px(10), 0);
            setRightOneContent(R.string.address_collect_add);
            getHeadView().getRightOneBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Earlier chooser state is released before a new ADD_COLLECT session starts
                    // with chListener as its callback.
                    CHHelper.releaseSource();
                    CHHelper.init(AddressCollectActivity.this, CHHelper.createCHParam(CH_TYPE.ADD_COLLECT), chListener);
                    CHHelper.jumpToChoose();
                }
            });
        }

    }

    /**
     * Starts the screen only when context is an Activity; a null or non-Activity context does
     * nothing. CLEAR_TOP with SINGLE_TOP brings an existing instance to the front instead of
     * stacking a second one.
     */
    public static void LaunchAddressCollectActivity(Context context) {
        if (context != null) {
            Intent i = new Intent(context, AddressCollectActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (context instanceof Activity) {
                context.startActivity(i);
            }
        }

    }

    private CHListener chListener = new CHListener() {
        // Returns true for a null contact, and for a server contact whose WZS user id equals the
        // stored "wzs_user_id" ignoring case (after a toast). It returns false for any other
        // choice.
        @Override
        public boolean onSelect(TypeContact typeContact) {
            //不能选择自己
            if (typeContact == null) {
                return true;
            }

            if (typeContact.getContactType() == ItemType.SERVER_CONTACT.value()) {
                SubContact temp = (SubContact) typeContact;
                String currentUserId = (String) SpfUtil.getValue("wzs_user_id", "");
                if (StringUtils.getNoneNullString(temp.getWzsUserId()).equalsIgnoreCase(currentUserId)) {
                    ToastUtil.showToastDefault(R.string.contact_not_add_self_to_friend);
                    return true;
                }
            }
            return false;
        }

        // Takes the chooser's chosen contact; a contact already collected, checked in memory, is
        // skipped without any message.
        @Override
        public void onFinish() {
            TypeContact typeContact = CHHelper.getTypeContact();
            if (typeContact == null) {
                return;
            }

            if (typeContact.getContactType() == ItemType.SERVER_CONTACT.value()) {
                SubContact item = (SubContact) typeContact;
                if (ServerContactUtil.isCollectedInMemory(item)) {
                    return;
                }
                // The success callback hides the progress dialog and reloads the server range. A
                // false return means nothing was sent, so only the no-network toast is shown.
                boolean request = AddressHttpService.addFavoritePeople(AddressCollectActivity.this, item.getOrgId(), item.getUserId(),
                        2, new AddressHttpService.HttpCallBack() {
                            @Override
                            public void onSuccess() {
                                hideProgressDialog();
                                MultiContactUtil.getColloctOrRecentlyList(AddressCollectActivity.this,
                                        2, chParam.getAdRange(),
                                        MultiContactUtil.COLLCET_RECENTLY_RANGE.SERVER);
                            }

                            @Override
                            public void onFailed() {
                                hideProgressDialog();
                                ToastUtil.showToastDefault(R.string.contact_add_fail);
                            }
                        });
                if (request) showProgressDialog();
                else {
                    ToastUtil.showToastDefault(R.string.no_net);
                }
            } else {
                LocalContact item = (LocalContact) typeContact;
                if (LocalContactUtil.isCollectedInMemory(item)) {
                    return;
                }
                // Local adds report through mHandler, and handleMessage's 4101 and 4102 branches
                // close the progress dialog opened here.
                showProgressDialog();
                LocalContactUtil.addContactToCollectOrRecently(item, 2, mHandler);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Only marks the system contacts as changed, so no reload happens while the screen is hidden;
     * onHideToVisible performs the reload later.
     */
    private class SystemContactChangeObserver extends ContentObserver {
        public SystemContactChangeObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.i(TAG, "系统联系人发生变化,标记一下状态");
            if (isFinishing()) {
                return;
            }

            isSystemContactChanged = true;
        }
    }

    /**
     * For example, after a phone contact is edited elsewhere, the flag is set and the local
     * favourites reload on return. In select mode nothing reloads, but the flag is still cleared,
     * so that change is dropped.
     */
    @Override
    protected void onHideToVisible() {
        if (isSystemContactChanged) {
            LogUtil.i(TAG, "系统联系人发生变化,重新获取一下我的好友");
            if (!chParam.isSelectMode()) {
                MultiContactUtil.getColloctOrRecentlyList(this,
                        2, chParam.getAdRange(),
                        MultiContactUtil.COLLCET_RECENTLY_RANGE.LOCAL);
            }
        }

        isSystemContactChanged = false;
    }

    /**
     * Rebuilds the list from memory on each change notification, unless the activity is finishing.
     */
    private class CollectChangeObserver extends ContentObserver {
        public CollectChangeObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (isFinishing()) {
                return;
            }
            refreshUI();
        }
    }

    private AddressCollectAdapter.IbinderViewListener<MultiTypeContact> mBindViewListener = new AddressCollectAdapter.IbinderViewListener<MultiTypeContact>() {
        // Fills a recycled row with avatar, name, local-contact tag, divider and multi-select
        // icon. The divider is set visible and the select icon gone before the checks, so a reused
        // view does not keep an earlier row's state.
        @Override
        public void onBinderView(int position, View convertView, ViewGroup parent, AddressCollectAdapter.Holder holder, ArrayList<MultiTypeContact> datas) {
            if (ListUtil.isNotOutOfBounds(datas, position)) {
                String img = "";
                String name = "";
                String pinyin = "";
                MultiTypeContact item = datas.get(position);
                if (item != null) {
                    if (item.getType() == ItemType.LOCAL_CONTACT.value()) {
                        LocalContact temp = (LocalContact) item.getBusObj();
                        img = StringUtils.getNoneNullString(temp.getAvatar());
                        name = StringUtils.getNoneNullString(temp.getName());
                        pinyin = StringUtils.getNoneNullString(temp.getFullPinYin());
                    } else if (item.getType() == ItemType.SERVER_CONTACT.value()) {
                        SubContact temp = (SubContact) item.getBusObj();
                        img = StringUtils.getNoneNullString(temp.getAvatar());
                        name = StringUtils.getNoneNullString(temp.getName());
                        pinyin = StringUtils.getNoneNullString(temp.getFullPinYin());
                    }
                }
                //显示图片
                if (StringUtils.isNull(img)) {                    //无头像
                    // Without an avatar the row gets a round background chosen from the pinyin,
                    // with the default avatar image on top.
                    ViewUtil.setBackground(holder.contactImage, DrawableUtil.getDefaultRoundIconDrawable(pinyin));
                    holder.contactImage.setImageResource(R.drawable.avatar_default);
                } else {
                    // The background is cleared for recycled rows. Server avatars load from the
                    // stored string, and local ones from the contact's content URI.
                    ViewUtil.setBackground(holder.contactImage, null);
                    if (item.getType() == ItemType.SERVER_CONTACT.value()) {
                        ContactManager.showThumbnail(img, holder.contactImage, R.drawable.avatar_net_default);
                    } else {
                        LocalContact temp = (LocalContact) item.getBusObj();
                        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, temp.getId());
                        ContactManager.showThumbnail(uri.toString(), holder.contactImage, R.drawable.avatar_net_default);
                    }
                }

                //显示名称
                holder.contactName.setText(name);

                //显示好友类别(外部联系人)
                if (item != null) {
                    // The tag shows for local (external) contacts and is hidden for server ones.
                    if (item.getType() == ItemType.LOCAL_CONTACT.value()) {
                        holder.contact_type.setVisibility(View.VISIBLE);

                    } else if (item.getType() == ItemType.SERVER_CONTACT.value()) {
                        holder.contact_type.setVisibility(View.GONE);
                    }
                }

                //分割线
                holder.dividerView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
                // The last row has no divider: with 5 rows, position 4 hides it. Other rows indent
                // the divider 15dp in select mode and 64dp otherwise.
                if ((datas != null) && (position > -1) && (position == datas.size() - 1)) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    if (chParam.isSelectMode()) {
                        params.setMargins(DensityUtils.dip2px(15), 0, 0, 0);
                    } else {
                        params.setMargins(DensityUtils.dip2px(64), 0, 0, 0);
                    }

                }

                //选中控件
                holder.select.setVisibility(View.GONE);
                // The select icon appears only for server contacts in multi-select mode.
                if (item != null && item.getType() == ItemType.SERVER_CONTACT.value() && chParam.isEnableMultiSelect()) {
                    SubContact temp = (SubContact) item.getBusObj();
                    boolean containInJoin = CHHelper.containInJoin(temp.getWzsUserId());
                    String currentUserId = (String) SpfUtil.getValue("wzs_user_id", "");
                    //判断可不可以选择自己与已经添加过了
                    if ((chParam.isDisableJoined() && containInJoin) ||
                            ((!chParam.isEnableSelectSelf() && currentUserId.equalsIgnoreCase(temp.getWzsUserId())))) {
                        // An already joined contact (when joined ones are disabled), or the user
                        // themself when self-selection is off, gets a grayed checked icon. If the
                        // bitmap fails to decode, binding stops with the icon hidden.
                        Bitmap checkOnBitmap = BitmapFactory.decodeResource(AddressCollectActivity.this.getResources(), R.drawable.icon_pre_choose_img_press);
                        if (checkOnBitmap == null || checkOnBitmap.isRecycled()) {
                            return;
                        }
                        holder.select.setVisibility(View.VISIBLE);
                        ViewUtil.setBackground(holder.select, null);
                        holder.select.setImageBitmap(ImageUtils.grayBitmap(checkOnBitmap));
                    } else {
                        // The selected flag is recomputed from CHHelper's current list on every
                        // bind and written back to the contact before the icon is chosen.
                        temp.setSelect(CHHelper.getContact().contains(temp));
                        holder.select.setVisibility(View.VISIBLE);
                        holder.select.setImageBitmap(null);
                        if (temp.isSelect()) {
                            holder.select.setBackgroundResource(R.drawable.icon_pre_choose_img_press);
                        } else {
                            holder.select.setBackgroundResource(R.drawable.icon_uncheck);
                        }
                    }
                }
            }
        }
    };
}
