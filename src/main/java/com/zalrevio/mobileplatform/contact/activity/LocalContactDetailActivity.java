/*
 * Shows one phone-book contact with a header avatar and name, a single tab, and a list of
 * attributes loaded through LocalContactUtil. onCreateView reads the PhoneContact from the intent
 * extra "contact" and builds the views. It draws the header without the favorite mark, then
 * requests the detail; the callback prepends a NAME row and posts LOAD_DETAIL_SUCCESS or
 * LOAD_DETAIL_FAIL to mHandler, and handleMessage fills the list. SMS, call and mail actions
 * record the contact as recent (list type 1). The drop menu toggles the "my friend" collection
 * (list type 2), whose outcomes handleMessage reads as codes 4101, 259, 4102 and 4100.
 */
package com.zalrevio.mobileplatform.contact.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.LocalContactUtil;
import com.zalrevio.mobileplatform.activity.ImageActivity;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.contact.adapter.LocalContactAttributeAdapter;
import com.zalrevio.mobileplatform.contact.entity.AD_RANGE;
import com.zalrevio.mobileplatform.contact.entity.LocalContact;
import com.zalrevio.mobileplatform.contact.entity.PhoneContact;
import com.zalrevio.mobileplatform.contact.entity.PhoneContactDetail;
import com.zalrevio.mobileplatform.contact.net.ContactManager;
import com.zalrevio.mobileplatform.contact.util.MultiContactUtil;
import com.zalrevio.mobileplatform.contact.view.HorizontalScrollTab;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

/**
 * 本地手机通讯录好友详情
 */
public class LocalContactDetailActivity extends SoftBaseActivity {
    /**
     * Posted from the detail callback in getContactDetail; handleMessage turns the first into a
     * header and list refresh and the second into a toast.
     */
    private static final int LOAD_DETAIL_SUCCESS = 1;//加载详情成功
    private static final int LOAD_DETAIL_FAIL = 2;//加载详情失败

    private RelativeLayout innerHeadView;//头部布局
    private View popView;//气泡菜单
    private PopupWindow dropMenu;//气泡菜单布局

    private ImageView avatarBg;//头像
    private TextView name_label;//名称
    private ListView person_info_list;//个人信息列表

    private PhoneContact phoneContact;//通讯录返回的好友信息
    private PhoneContactDetail mPhoneContactDetail;//联系人详情

    /**
     * Null until the detail arrives; after that it is the same list object the detail holds, NAME
     * row included.
     */
    private ArrayList<PhoneContactDetail.CONTACT_ATTRIBUTE> attributes;//属性列表

    private LocalContactAttributeAdapter mAdapter;

    /**
     * Set when an SMS, call or mail screen was launched, so the recent-contact record is written
     * once the user comes back (see onHideToVisible).
     */
    private boolean addRencentContact = false;//是否添加到最近联系人
    /**
     * Never changed in this class, so every MultiContactUtil call here passes the NORMAL range.
     */
    private int adRange = AD_RANGE.NORMAL.value();//显示范围

    private Drawable avatarBgDrawable;

    /**
     * Bounds are set in initView because setCompoundDrawables, unlike the intrinsic-bounds
     * variant, draws nothing without them.
     */
    private Drawable favoriteDrawable;//已收藏

    private Toolbar toolbar;

    /**
     * Made visible when the detail request starts and hidden by handleMessage on any message.
     */
    private View loading;
    private HorizontalScrollTab tenantTab;

    @Override
    public void handleMessage(Message msg) {
        // Every message hides the spinner, including results for the collection and recent lists.
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        // Stays -1 unless msg.obj is an Integer. The calls in this class pass list type 1 for
        // recent and 2 for collection, so only type 2 produces toasts.
        int fromType = -1;
        if (msg.obj != null && msg.obj instanceof Integer) {
            fromType = (int) msg.obj;
        }
        hideProgressDialog();
        switch (msg.what) {
            case LOAD_DETAIL_SUCCESS:
                // Both are needed to redraw the header, this time with the real collection flag
                // instead of the false used on first draw.
                if (null != phoneContact && null != mPhoneContactDetail) {
                    loadPersonHeader(phoneContact, mPhoneContactDetail.isCollection());
                    loadContactDetailItem();
                }
                break;
            case LOAD_DETAIL_FAIL:
                ToastUtil.showToastDefault(R.string.contact_get_detail_fail);
                break;

            case 4101://添加成功
                // A successful collection add flips the flag, so the NAME row shows the favorite
                // icon after notifyDataSetChanged. Only the LOCAL range is then reloaded. Example:
                // a recent add with obj 1 takes the else branch, shows no toast and reloads BOTH
                // ranges.
                if (fromType == 2) {
                    ToastUtil.showToastDefault(R.string.contact_add_success);
                    mPhoneContactDetail.setCollection(true);
                    mAdapter.notifyDataSetChanged();//联系人详情，本地的已收藏话刷新
                    MultiContactUtil.getColloctOrRecentlyList(this, fromType, adRange, MultiContactUtil.COLLCET_RECENTLY_RANGE.LOCAL);
                } else {
                    MultiContactUtil.getColloctOrRecentlyList(this, fromType, adRange, MultiContactUtil.COLLCET_RECENTLY_RANGE.BOTH);
                }
                break;
            // Only a collection cancel is acted on; a cancel result for any other list type is
            // ignored.
            case 259://取消成功
                if (fromType == 2) {
                    ToastUtil.showToastDefault(R.string.contact_cancel_success);
                    mPhoneContactDetail.setCollection(false);
                    mAdapter.notifyDataSetChanged();//联系人详情，本地的已收藏话刷新
                    MultiContactUtil.getColloctOrRecentlyList(this, fromType, adRange, MultiContactUtil.COLLCET_RECENTLY_RANGE.LOCAL);
                }
                break;
            // Failures toast only for the collection list, so a failed recent-contact write stays
            // silent.
            case 4102://添加失败
                if (fromType == 2) {
                    ToastUtil.showToastDefault(R.string.contact_add_fail);
                }
                break;
            case 4100://取消失败
                if (fromType == 2) {
                    ToastUtil.showToastDefault(R.string.contact_cancel_fail);
                }
                break;
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views. initData must run before
        // initView, because initHeadView shows the "more" menu only when mPhoneContactDetail is
        // non-null.
        setContentView(R.layout.activity_local_contact_detail);
        initData();
        initView();
        getContactDetailFromLocal();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            phoneContact = intent.getParcelableExtra("contact");
        }

        // The empty placeholder gives the header menu and click handlers a detail object before
        // the load completes. The callback replaces it and may set it to null.
        if (mPhoneContactDetail == null) {
            mPhoneContactDetail = new PhoneContactDetail();
        }
    }

    /**
     * 组装联系人详细资料
     */
    private void getContactDetailFromLocal() {
        // The header is drawn at once with the favorite flag false; handleMessage redraws it after
        // the detail loads.
        if (null != phoneContact) {
            loadPersonHeader(phoneContact, false);
        }
        loadTenantTab();
        getContactDetail();
    }

    /**
     * 获取通讯录信息
     */
    private void getContactDetail() {
        // The spinner is hidden by handleMessage when the result message arrives.
        loading.setVisibility(View.VISIBLE);
        if (null != phoneContact) {
            LocalContactUtil.getPhoneContactDetail(this, phoneContact.getId(), new LocalContactUtil.ConatctDetailSelectInterface() {
                @Override
                public void onResult(PhoneContactDetail detail) {
                    // A null result leaves mPhoneContactDetail null, which hides the right button
                    // and makes the drop menu disable its friend entry.
                    mPhoneContactDetail = detail;
                    if (mPhoneContactDetail != null && mPhoneContactDetail.getAttributes() != null && phoneContact != null) {
                        //添加姓名属性
                        PhoneContactDetail.CONTACT_ATTRIBUTE attribute = new PhoneContactDetail.CONTACT_ATTRIBUTE();
                        attribute.lable = getString(R.string.contact_name);
                        attribute.value = StringUtils.getNoneNullString(phoneContact.getName());
                        attribute.type = PhoneContactDetail.ATTRIBUTE_TYPE.NAME;
                        // The NAME row is inserted at index 0 so it leads the list. For example,
                        // attributes [PHONE, EMAIL] become [NAME, PHONE, EMAIL]. The detail's own
                        // list is changed in place.
                        mPhoneContactDetail.getAttributes().add(0, attribute);
                    }
                    if (mPhoneContactDetail != null) {
                        attributes = mPhoneContactDetail.getAttributes();
                        setRightOneVisibility(View.VISIBLE);
                        // UI updates go through mHandler, so list binding happens in
                        // handleMessage.
                        mHandler.sendMessage(mHandler.obtainMessage(LOAD_DETAIL_SUCCESS, null));
                    } else {
                        setRightOneVisibility(View.GONE);
                        mHandler.sendMessage(mHandler.obtainMessage(LOAD_DETAIL_FAIL, null));
                    }
                }
            });
        }
    }

    /**
     * A single tab at index 0 is rebuilt from scratch and coloured as selected.
     */
    private void loadTenantTab() {
        tenantTab.setVisibility(View.VISIBLE);
        tenantTab.removeAllTabs();
        tenantTab.addTab("", getString(R.string.contact_self_info), 0);
        tenantTab.getView(0).setTextColor(ContextCompat.getColor(LocalContactDetailActivity.this, R.color.contact_tab_select));
    }

    /**
     * 组装联系人头信息
     */
    private void loadPersonHeader(PhoneContact mPhoneContact, boolean isCollect) {
        String avatar = mPhoneContact.getAvatar();
        String name = mPhoneContact.getName();
        // The image viewer gets this contacts-provider URI built from the contact id, not the
        // avatar string used for the header.
        final Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mPhoneContact.getId());
        //头像
        if (StringUtils.isNull(avatar)) {
            ViewUtil.setBackground(avatarBg, avatarBgDrawable);
        } else {
            // Glide tints the loaded avatar with a colour filter. The same background drawable is
            // used while loading and on error.
            Glide.with(LocalContactDetailActivity.this)
                    .load(avatar)
                    .apply(RequestOptions.bitmapTransform(new ColorFilterTransformation(0x7F317CC6))
                            .placeholder(avatarBgDrawable)
                            .error(avatarBgDrawable))
                    .into(avatarBg);
            avatarBg.setOnClickListener(view -> {
                Intent intent = new Intent(LocalContactDetailActivity.this, ImageActivity.class);
                intent.putExtra("remoteUrl", uri.toString());
                startActivity(intent);
            });
        }

        //姓名
        name_label.setText(name);

    }

    /**
     * 加载详细信息
     */
    private void loadContactDetailItem() {
        // The adapter exists once initView has run, which happens before any load result is
        // handled.
        if (mAdapter != null) {
            mAdapter.setData(attributes);
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        avatarBgDrawable = ContextCompat.getDrawable(LocalContactDetailActivity.this, R.drawable.bg_contact_avatar);
        favoriteDrawable = ContextCompat.getDrawable(this, R.drawable.icon_detail_favorite);
        favoriteDrawable.setBounds(0, 0, favoriteDrawable.getIntrinsicWidth(), favoriteDrawable.getIntrinsicHeight());
        initHeadView();
        tenantTab = findViewById(R.id.tab);
        // The tab stays hidden until loadTenantTab shows it during getContactDetailFromLocal.
        tenantTab.setVisibility(View.GONE);
        tenantTab.setHandler(mHandler);
        avatarBg = findViewById(R.id.avatarBg);
        // The name view is looked up by an id from the easeui library's R class, not the app's.
        name_label = findViewById(com.hyphenate.easeui.R.id.name);
        person_info_list = findViewById(R.id.person_info_list);
        // attributes is still null at this point; the real list arrives later through setData in
        // loadContactDetailItem.
        mAdapter = new LocalContactAttributeAdapter(this, attributes);
        mAdapter.setIbinderViewListener(binderViewListener);
        person_info_list.setAdapter(mAdapter);
        person_info_list.setOnItemClickListener(onItemClickListener);
        person_info_list.setFocusable(true);
        person_info_list.requestFocus();
        loading = findViewById(R.id.loading);
    }

    /**
     * listview条目局部点击事件
     */
    private LocalContactAttributeAdapter.IbinderViewListener binderViewListener = new LocalContactAttributeAdapter.IbinderViewListener() {
        @Override
        public void onBinderView(int positiona, View convertview, ViewGroup parent, LocalContactAttributeAdapter.Holder holder,
                                 final PhoneContactDetail.CONTACT_ATTRIBUTE data) {
            // Every visibility and drawable below is set on each bind because list rows are
            // recycled and would otherwise keep a previous row's state.
            if (holder == null || data == null) {
                return;
            }
            holder.label.setText(data.lable);//标题
            holder.label_content.setText(data.value);
            holder.menu_three.setVisibility(View.GONE);
            holder.menu_two.setId(R.id.menu_two);

            //设置字体
            if (data.type == PhoneContactDetail.ATTRIBUTE_TYPE.NAME) {
                // The collection flag is read at bind time, so notifyDataSetChanged after a
                // collection toggle adds or removes the star after the name.
                boolean isCollection = ((mPhoneContactDetail != null) && (mPhoneContactDetail.isCollection()));
                //已收藏在姓名后
                holder.label_content.setCompoundDrawables(null, null, isCollection ? favoriteDrawable : null, null);
            } else {
                holder.label_content.setCompoundDrawables(null, null, null, null);
            }
            //设置按钮显示
            if (data.type == PhoneContactDetail.ATTRIBUTE_TYPE.NAME) {
                holder.menu_one.setVisibility(View.GONE);
                holder.menu_two.setVisibility(View.GONE);
            } else if (data.type == PhoneContactDetail.ATTRIBUTE_TYPE.PHONE) {
                holder.menu_one.setVisibility(View.VISIBLE);
                ViewUtil.enlargeClickRect(holder.menu_one, 15, 20, 15, 20);
                holder.menu_one.setBackgroundResource(R.drawable.btn_sms);
                holder.menu_two.setVisibility(View.VISIBLE);
                ViewUtil.enlargeClickRect(holder.menu_two, 15, 20, 15, 20);
                holder.menu_two.setBackgroundResource(R.drawable.btn_mobile_phone_call);
            } else if (data.type == PhoneContactDetail.ATTRIBUTE_TYPE.PHONE_OTHER) {
                holder.menu_one.setVisibility(View.GONE);
                holder.menu_two.setVisibility(View.VISIBLE);
                ViewUtil.enlargeClickRect(holder.menu_two, 15, 20, 15, 20);
                holder.menu_two.setBackgroundResource(R.drawable.btn_call);
            } else if (data.type == PhoneContactDetail.ATTRIBUTE_TYPE.EMAIL) {
                holder.menu_one.setVisibility(View.GONE);
                holder.menu_two.setVisibility(View.GONE);
            }
            //短信操作
            holder.menu_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.type == PhoneContactDetail.ATTRIBUTE_TYPE.PHONE) {
                        if (ContactManager.sendMessage(LocalContactDetailActivity.this, data.value)) {
                            addRencentContact = true;
                        } else {
                            addRencentContact();
                        }
                    }
                }
            });
            //电话操作
            holder.menu_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call button acts for both phone types and shares makeCall with row taps.
                    if (data.type == PhoneContactDetail.ATTRIBUTE_TYPE.PHONE
                            || data.type == PhoneContactDetail.ATTRIBUTE_TYPE.PHONE_OTHER) {
                        makeCall(data);
                    }
                }
            });
        }
    };

    /**
     * 拨号
     */
    private void makeCall(PhoneContactDetail.CONTACT_ATTRIBUTE data) {
        // Without a SIM the user sees a toast, but the contact is still recorded as recent right
        // away.
        if (ContactManager.haveSim(LocalContactDetailActivity.this)) {
            //能拨打电话
            if (ContactManager.makeCall(LocalContactDetailActivity.this, data.value)) {
                //跳转到拨号界面
                addRencentContact = true;
            } else {
                addRencentContact();
            }
        } else {
            ToastUtil.showToastDefault(R.string.contact_sim_check);
            addRencentContact();
        }
    }

    /**
     * listview条目事件监听
     */
    private ListView.OnItemClickListener onItemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mAdapter == null) {
                return;
            }
            // The item is looked up through the row id passed in by the ListView.
            PhoneContactDetail.CONTACT_ATTRIBUTE item = (PhoneContactDetail.CONTACT_ATTRIBUTE) mAdapter
                    .getItem((int) id);
            if (item != null) {
                // Phone rows call and email rows open mail. NAME rows fall through with no action.
                if (item.type == PhoneContactDetail.ATTRIBUTE_TYPE.PHONE
                        || item.type == PhoneContactDetail.ATTRIBUTE_TYPE.PHONE_OTHER) {
                    makeCall(item);
                } else if (item.type == PhoneContactDetail.ATTRIBUTE_TYPE.EMAIL) {
                    if (ContactManager.sendMail(LocalContactDetailActivity.this, item.value)) {
                        addRencentContact = true;
                    } else {
                        addRencentContact();
                    }
                }
            }
        }
    };

    /**
     * 添加本地手机联系人到最近联系人
     */
    private void addRencentContact() {
        // Only the id and current time are stored, and list type 1 marks the recent-contact list;
        // the result returns to mHandler.
        if (null != phoneContact) {
            final LocalContact contact = new LocalContact();
            contact.setId(phoneContact.getId());
            contact.setUpdateTime(LocalContactUtil.getCurrentTime());
            //保存最近联系人
            LocalContactUtil.addContactToCollectOrRecently(contact, 1, mHandler);

        }
    }

    @Override
    protected void onHideToVisible() {
        super.onHideToVisible();
        // The flag is cleared before recording so the record is written once per return, not on
        // every later visibility change.
        if (addRencentContact) {
            addRencentContact = false;
            addRencentContact();
        }
    }

    @Override
    public View getStatusBarView() {
        // The base header is hidden by goneHeadView, so the status bar view is taken from the
        // activity's own toolbar layout.
        return innerHeadView.findViewById(R.id.status_bar_view);
    }

    private void initHeadView() {
        goneHeadView();
        toolbar = findViewById(R.id.toolbar);
        innerHeadView = toolbar.findViewById(R.id.innerHeadView);

        ImageView imageView = innerHeadView.findViewById(R.id.back);
        imageView.setOnClickListener(view -> finish());
        ViewUtil.enlargeClickRect(imageView);


        TextView textTwo = innerHeadView.findViewById(R.id.menu);
        ViewUtil.enlargeClickRect(textTwo);
        // Because initData runs first, mPhoneContactDetail is non-null here and the "more" menu is
        // always shown when the view is built.
        if (mPhoneContactDetail == null) {
            textTwo.setVisibility(View.GONE);
        } else {
            textTwo.setVisibility(View.VISIBLE);
            textTwo.setText(R.string.more);
        }
        textTwo.setOnClickListener(view -> {
            toggleDropMenu();
        });
    }

    /**
     * 展示菜单
     */
    private void toggleDropMenu() {
        // The popup view and window are created on first use and reused on later toggles.
        if (popView == null) {
            popView = LayoutInflater.from(this).inflate(
                    R.layout.view_contact_detail_drop_menu, null);
        }

        if (dropMenu == null) {
            // The window is focusable and 230dp wide; together with setOutsideTouchable, a tap
            // outside dismisses it.
            dropMenu = new PopupWindow(popView,
                    DensityUtils.dip2px(230), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        dropMenu.setBackgroundDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_contact_detail_drop_menu));

        dropMenu.setOutsideTouchable(true);

        // The friend entry is refreshed just before showing, so its text follows the current
        // collection flag. A null detail disables it.
        if (!dropMenu.isShowing()) {
            TextView menuAddFriend = popView.findViewById(R.id.menu_add_friend);//加入我的好友
            if (mPhoneContactDetail != null) {
                menuAddFriend.setEnabled(true);
                if (mPhoneContactDetail.isCollection()) {
                    menuAddFriend.setText(R.string.contact_cancel_my_friend);
                } else {
                    menuAddFriend.setText(R.string.contact_add_my_friend);
                }
            } else {
                menuAddFriend.setEnabled(false);
                menuAddFriend.setText(R.string.contact_add_my_friend);
            }
            menuAddFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dropMenu != null && dropMenu.isShowing()) {
                        dropMenu.dismiss();
                    }
                    //加入我的好友
                    if (null != phoneContact && null != mPhoneContactDetail) {
                        showProgressDialog();
                        final LocalContact contact = new LocalContact();
                        contact.setAvatar(phoneContact.getAvatar());
                        contact.setId(phoneContact.getId());
                        contact.setName(phoneContact.getName());
                        contact.setUpdateTime(LocalContactUtil.getCurrentTime());
                        // Uses list type 2, which handleMessage treats as the collection list for
                        // toasts and flag updates.
                        if (mPhoneContactDetail.isCollection()) {//已经收藏，则点击事件取消收藏
                            //更新最近联系人表
                            LocalContactUtil.removeContactFromCollectOrRecently(contact, 2, mHandler);
                        } else {
                            //将添加到最近联系人表中
                            LocalContactUtil.addContactToCollectOrRecently(contact, 2, mHandler);
                        }
                    }
                }
            });

            // 第一个分割不需显示
            popView.findViewById(R.id.divider_one).setVisibility(View.GONE);
            // The search entry in this shared menu layout is hidden on this screen, along with the
            // first divider.
            TextView menuSearch = (TextView)popView.findViewById(R.id.menu_search);//搜索联系人
            menuSearch.setVisibility(View.GONE);

        }

        if (dropMenu.isShowing()) {
            dropMenu.dismiss();
        } else {
            // The x offset shifts the 230dp popup so its right edge meets the screen's right edge
            // when the anchor starts at x = 0. For example, on a 1080px screen at density 3 the
            // offset is 1080 − 690 = 390px. The small negative y offset lifts it slightly.
            dropMenu.showAsDropDown(innerHeadView,
                    DensityUtils.screenWidth - DensityUtils.dip2px(230),
                    DensityUtils.dip2px(-0.7f));
        }

    }


}
