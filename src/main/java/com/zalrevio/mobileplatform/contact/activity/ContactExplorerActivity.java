/*
 * Android screen that walks an organization's contact tree one level at a time. It pages the
 * departments and people under the current parent id (`pid`) in from the server and keeps a
 * tappable breadcrumb path above the list. `onCreateView` reads the intent into `pid` and the
 * path, then requests the user count and page 0. Replies come back through `mHandler` into
 * `handleMessage`. That method feeds `setSubAddressData` and `spliceGroupData`, which rebuild the
 * list and chain the next page until `total_count` rows are loaded. In select mode, the chosen
 * contacts live in `CHHelper`, and every row bind re-reads them from there.
 */
package com.zalrevio.mobileplatform.contact.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.gray.GrayUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.app.ImageUtils;
import com.zalrevio.mobileplatform.contact.adapter.ContactExplorerAdapter;
import com.zalrevio.mobileplatform.contact.entity.ADD_STATUS;
import com.zalrevio.mobileplatform.contact.entity.BaseContact;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.ItemType;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.http.AddressHttpService;
import com.zalrevio.mobileplatform.contact.net.ContactManager;
import com.zalrevio.mobileplatform.contact.util.AddressUtil;
import com.zalrevio.mobileplatform.search.SearchActivity;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;
import com.zalrevio.widget.MultiStateListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.MContact.CHHelper;

public class ContactExplorerActivity extends SoftBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener
{
    private final String TAG = "ContactExplorerActivity";
    /**
     * Values of `msg.what` for sub-address replies. `handleMessage` treats the three failure codes
     * alike and only the success code carries rows.
     */
    public static final int GET_SUB_ADDRESS_NO_DATA = 0x4001;// 16385
    public static final int GET_SUB_ADDRESS_JSON_FAIL = 0x4002;// 16386
    public static final int GET_SUB_ADDRESS_SUCCESS = 0x4003;// 16387
    public static final int GET_SUB_ADDRESS_FAIL = 0x4004;// 16388

    /**
     * `handleMessage` stores the count carried by a message with this code in `userNumMap`.
     */
    public static final int GET_USER_NUM_SUCCESS = 0x4005;
    public static final int GET_USER_NUM_FAIL = 0x4006;

    public static final int INVALID_COUNT = -1;

    /**
     * Total number of children the server reports for the current `pid`. A failed reply sets it to
     * -1, which stops paging and hides both the loading row and the user-count row.
     */
    private int total_count = 0;

    private String tenant_id = ""; // 企业代码
    private String orgId = ""; // 应用代码

    private final int first_page_index = 0; // 第一页
    /**
     * Page index of the last reply handled. The next page is always requested as this value plus
     * one.
     */
    private int current_page_index = 0; // 当前页

    private CHParam chParam;

    private String pid; // 上级id
    /**
     * Once `initHierarchyPathView` has run, entry 0 is the root placeholder. Each entry has
     * exactly one matching `TextView` in `pathContainer`, in the same order.
     */
    private ArrayList<BaseContact> contactHierarchyPath; // 整个通讯录层级关系
    private LinearLayout pathContainer; // 添加层级关系路径的容器
    private HorizontalScrollView pathLayout;
    /**
     * Every page loaded so far for the current `pid`, unfiltered. `groupDataByType` derives the
     * displayed list from it on every rebuild.
     */
    private ArrayList<SubContact> subContacts = new ArrayList<SubContact>(); // 子节点数据，分组为部门和人员（人员接在部门后面）

    private List<BaseContact> myDepartment; // 点击拥有所有子节点（组织）跳转过来的，用户所在的部门（层级）

    /**
     * Selects how `initData` finds `pid`: `ItemType.ORGANIZATION`, `ItemType.DEPARTMENT`, or 20485
     * for an intent that carries a full path.
     */
    private int typeGoThere = -1; // 跳转来源类型

    /**
     * Becomes true only through the all-select tap. Any bind of a selectable row that is not
     * chosen clears it, so the all-select icon falls back to unchecked.
     */
    private boolean isSelectAll = false;

    /**
     * True once paging has stopped, whether it completed, failed or paused while hidden. Until
     * then the all-select row is a grey placeholder and ignores taps.
     */
    private boolean finishLoading = false;

    /**
     * Taken from the last successful reply and passed to `AddressUtil.checkContactVisible` to
     * filter rows.
     */
    private String currentHierarchyCode = "";

    /**
     * Maps `pid` to user count. The value -1 marks a request still in flight, and while it stands
     * no count row is shown.
     */
    private Map<String, Integer> userNumMap = new HashMap<String, Integer>();//记录用户总数

    private MultiStateListView contactListView; // 列表
    private ContactExplorerAdapter contactExplorerAdapter; // 列表适配器ContactExplorerAdapter

    /**
     * Id of the root breadcrumb. `onClick` finishes the activity when this entry is tapped instead
     * of navigating to it.
     */
    private final String DEFAULT_CONTACT = "defaultContact";

    /**
     * When the user's own profile changes, copies the stored avatar and name onto the row whose
     * `wzs` id matches the stored one. It redraws the list and stops at the first match.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            if (isFinishing())
            {
                return;
            }

            String action = intent.getAction();
            // The filter registered in `onCreateView` holds only this action, so other intents do
            // not reach this point.
            if (action.equalsIgnoreCase("MIME_INFO_CHANGED_ACTION"))
            {
                String imId = (String) SpfUtil.getValue("wzs_user_id", "");
                if (!ListUtil.isEmpty(contactExplorerAdapter.getViewData()))
                {
                    for (SubContact contact : contactExplorerAdapter.getViewData())
                    {
                        // Structural rows such as the divider and all-select items have no `wzs`
                        // id and are skipped here.
                        if (StringUtils.isNull(contact.getWzsUserId()))
                        {
                            continue;
                        }
                        if (contact.getWzsUserId().equalsIgnoreCase(imId))
                        {
                            String avatarUrl = (String) SpfUtil.getValue("avatar", "");
                            String name = (String) SpfUtil.getValue("name", "");
                            contact.setAvatar(avatarUrl);
                            contact.setName(name);
                            contactExplorerAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (myReceiver != null)
        {
            LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().getContext())
                    .unregisterReceiver(myReceiver);
            myReceiver = null;
        }

        // This condition must match the one in `initView` that registered the observer; otherwise
        // unregistering would miss the registration or act on a missing one.
        if (chParam.isEnableMultiSelect())
        {
            getContentResolver().unregisterContentObserver(choosePerChange);
        }
    }

    @Override
    protected void onCreateView(Bundle paramBundle)
    {
        // Order matters here. `initData` sets `chParam`, `pid` and the path inputs before
        // `initView` builds the adapter from `chParam`. The adapter must exist before the first
        // page request, because that request clears the adapter's data and sets its state.
        setContentView(R.layout.contactexplorer);
        initData();
        initView();
        initHierarchyPathView();
        getUserNum();
        // 从服务端获取第一页数据（物理分页）
        getSubAddressDataFromServer(pid, tenant_id, orgId, first_page_index);

        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("MIME_INFO_CHANGED_ACTION");
        LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().getContext())
                .registerReceiver(myReceiver, filter);
    }

    private void initData()
    {
        // The divider and all-select placeholder items are built before anything else so that
        // `groupDataByType` can insert them.
        initDivider();
        initAllSelect();
        Intent intent = getIntent();
        if (intent == null)
        {
            return;
        }

        // Every later branch on select mode, department selection or multi-select reads this
        // object.
        chParam = CHHelper.defaultCHParam(intent);

        // The intent key is read exactly as spelled, so the sender must use the same key.
        tenant_id = intent.getStringExtra("tanantId"); // 企业代码
        orgId = intent.getStringExtra("orgId"); // 应用代码

        typeGoThere = intent.getIntExtra("type", -1);
        if (typeGoThere == -1)
        {
            // When no type is given, `pid` stays null. `getSubAddressDataFromServer` then returns
            // at once and nothing is loaded.
            return; // 没有类型时直接返回
        }

        if (typeGoThere == ItemType.ORGANIZATION.value)
        {// 点击拥有所有子节点（组织）（代表第一个level）
            // A single organization contact becomes both the parent id and the only entry in
            // `myDepartment`.
            BaseContact contact = intent.getParcelableExtra("contact");
            if (myDepartment == null)
            {
                myDepartment = new ArrayList<BaseContact>();
            }

            if (contact != null)
            {
                pid = contact.getId(); // 上级id
                myDepartment.clear();
                myDepartment.add(contact);
            }

        }
        else
        {
            if (typeGoThere == ItemType.DEPARTMENT.value)
            {// 点击子部门直接过来
                // The extra holds the ancestor chain, and its last entry is the parent whose
                // children are listed.
                myDepartment = intent.getParcelableArrayListExtra("contact");
                if (!ListUtil.isEmpty(myDepartment))
                {
                    pid = myDepartment.get(myDepartment.size() - 1).getId(); // 上级id
                }

            }
            else
            {
                if (typeGoThere == 20485)
                {// 带层级路径跳转过来
                    // Holds the breadcrumb without the root, and `initHierarchyPathView` prepends
                    // the root later. An empty or missing list leaves `pid` unset.
                    contactHierarchyPath = intent.getParcelableArrayListExtra("path");
                    if (!ListUtil.isEmpty(contactHierarchyPath))
                    {
                        pid = contactHierarchyPath.get(contactHierarchyPath.size() - 1).getId(); // 上级id
                    }
                }
            }
        }

        if (subContacts == null)
        {
            subContacts = new ArrayList<SubContact>();
        }
    }

    private void initView()
    {
        initHeadView();

        contactListView = (MultiStateListView) findViewById(R.id.contactList);

        contactExplorerAdapter = new ContactExplorerAdapter(this, chParam);

        // Turns the list watermark off for the `EMPTY` and `ERROR` states and back on for every
        // other state.
        contactExplorerAdapter.setStateChangeListener(new MultiStateAdapter.onStateChangeListener()
        {
            @Override
            public void onStateChange(MultiStateListView.State newState)
            {
                if (newState == null)
                {
                    return;
                }

                if ((newState == MultiStateListView.State.EMPTY)
                        || (newState == MultiStateListView.State.ERROR))
                {
                    contactListView.setShowWater(false);
                }
                else
                {
                    contactListView.setShowWater(true);
                }
            }
        });

        contactExplorerAdapter.setBindViewListener(bindViewListener);
        contactListView.setAdapter(contactExplorerAdapter);
        contactListView.setOnItemClickListener(this);

        pathLayout = (HorizontalScrollView) findViewById(R.id.contactPathLayout);
        pathContainer = (LinearLayout) findViewById(R.id.pathContainer);

        if (chParam.isEnableMultiSelect())
        {
            choosePerLayout.setVisibility(View.VISIBLE);
            // In multi-select mode, selection changes published on `CHOOSE_PER_CHANGE` are
            // observed. `onDestroy` unregisters the observer under the same condition.
            getContentResolver().registerContentObserver(ContentUrl.CHOOSE_PER_CHANGE, true, choosePerChange);
        }
        else
        {
            choosePerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holder of the most recently bound all-select row. Binds of other rows can refresh it through
     * `buildAllSelectLayout` without rebinding it.
     */
    private ContactExplorerAdapter.ViewHolder allSelectHolder;

    private ContactExplorerAdapter.BindViewListener bindViewListener = new ContactExplorerAdapter.BindViewListener()
    {
        @Override
        public void bindView(ContactExplorerAdapter.ViewHolder holder, List<SubContact> data, int position)
        {
            // Dispatches on row type. Divider and loading rows need no binding here.
            if (contactExplorerAdapter.getItemViewType(position) == ContactExplorerAdapter.SecondLevelItemType.ORG.value)
            {
                buildOrgLayout(contactExplorerAdapter.getMSItem(position), holder);
            }
            else if (contactExplorerAdapter.getItemViewType(position) == ContactExplorerAdapter.SecondLevelItemType.PER_CENTER.value
                    || contactExplorerAdapter.getItemViewType(position) == ContactExplorerAdapter.SecondLevelItemType.PER_BOTTOM.value)
            {
                buildPersonLayout(contactExplorerAdapter.getMSItem(position), holder);
            }
            else if (contactExplorerAdapter.getItemViewType(position) == ContactExplorerAdapter.SecondLevelItemType.ALL_SELECT.value)
            {
                allSelectHolder = holder;
                buildAllSelectLayout();
            }
            else if (contactExplorerAdapter.getItemViewType(position) == ContactExplorerAdapter.SecondLevelItemType.USER_NUM.value)
            {
                holder.userTotalNum.setText(getString(R.string.contact_user_num, contactExplorerAdapter.getMSItem(position).getCount()));
            }

            // Re-renders the all-select row after the last row binds, because binds of earlier
            // rows may have cleared `isSelectAll`. With six rows and all-select at position 1, an
            // unselected person bound at position 4 clears the flag, and the bind of position 5
            // turns the all-select icon to unchecked.
            if (ListUtil.isEmpty(data) || position == data.size() - 1)
            {
                buildAllSelectLayout();
            }
        }
    };

    private void buildAllSelectLayout()
    {
        if (allSelectHolder == null)
        {
            return;
        }

        // Until paging ends the row shows only a grey block with no label, because selecting all
        // would miss rows not yet loaded.
        if (finishLoading)
        {
            if (isSelectAll)
            {
                allSelectHolder.allSelect.setBackgroundResource(R.drawable.icon_pre_choose_img_press);
            }
            else
            {
                allSelectHolder.allSelect.setBackgroundResource(R.drawable.icon_uncheck);
            }

            allSelectHolder.allSelectLabel.setText(R.string.im_all_select);
            allSelectHolder.allSelectLabel.setBackgroundResource(R.color.transparent);
        }
        else
        {
            allSelectHolder.allSelect.setBackgroundResource(R.color.default_divider);
            allSelectHolder.allSelectLabel.setText("");
            allSelectHolder.allSelectLabel.setBackgroundResource(R.color.default_divider);
        }


    }

    private void buildOrgLayout(final SubContact contact, ContactExplorerAdapter.ViewHolder holder)
    {
        holder.groupName.setText(contact.getName());
        // Zero or negative counts show nothing. In department-select mode a count of 12 shows as
        // "(12)", otherwise as "12".
        if (contact.getCount() <= 0)
        {
            holder.count.setText("");
        }
        else if (chParam.isSelectMode() && chParam.isEnableSelectDept())
        {
            holder.count.setText("(" + contact.getCount() + ")");
        }
        else
        {
            holder.count.setText(contact.getCount() + "");
        }

        if (chParam.isSelectMode() && chParam.isEnableSelectDept())
        {
            // The selected flag is recomputed from `CHHelper` on each bind, so selections made
            // elsewhere show up here.
            contact.setSelect(CHHelper.getContact().contains(contact));

            holder.select.setVisibility(View.VISIBLE);
            // Clears any bitmap left from an earlier bind so that only the background resource
            // shows.
            holder.select.setImageBitmap(null);

            if (contact.isSelect())
            {
                holder.select.setBackgroundResource(R.drawable.icon_pre_choose_img_press);
                // A chosen department cannot be entered. Its arrow is disabled until the
                // department is deselected.
                holder.goToNext.setEnabled(false);
            }
            else
            {
                holder.select.setBackgroundResource(R.drawable.icon_uncheck);
                holder.goToNext.setEnabled(true);
                isSelectAll = false;
            }

            // In this mode a row tap toggles selection, so entering the department goes through
            // this arrow button instead.
            holder.goToNext.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    goToNextPath(contact, tenant_id, orgId);
                }
            });
        }
        else if (holder.select != null)
        {
            holder.select.setVisibility(View.GONE);
        }
    }

    private void buildPersonLayout(SubContact contact, ContactExplorerAdapter.ViewHolder holder)
    {
        final String name = contact.getName();
        holder.personName.setText(name);
        // With no avatar URL, shows a round colored background derived from the full pinyin plus
        // the default image. Otherwise it loads a thumbnail, with the network default image as
        // fallback.
        if (StringUtils.isNull(contact.getAvatar()))
        {
            ViewUtil.setBackground(holder.personImage,
                    DrawableUtil.getDefaultRoundIconDrawable(contact.getFullPinYin()));
            holder.personImage.setImageResource(R.drawable.avatar_default);
        }
        else
        {
            ViewUtil.setBackground(holder.personImage, null);
            ContactManager.showThumbnail(contact.getAvatar(), holder.personImage, R.drawable.avatar_net_default);
        }

        if (chParam.isEnableMultiSelect())
        {
            String selfWzsId = (String) SpfUtil.getValue("wzs_user_id", "");
            boolean exist = CHHelper.containInJoin(contact.getWzsUserId());
            // A row cannot be chosen when `isDisableJoined` is set and the contact is already
            // joined, or when it is the current user and `isEnableSelectSelf` is false.
            boolean disableByUnused = chParam.isDisableJoined() && exist;
            boolean disableBySelf = !chParam.isEnableSelectSelf()
                    && selfWzsId.equalsIgnoreCase(contact.getWzsUserId());

            if (!disableByUnused && !disableBySelf)
            {
                contact.setSelect(CHHelper.getContact().contains(contact));

                holder.select.setVisibility(View.VISIBLE);
                holder.select.setImageBitmap(null);
                if (contact.isSelect())
                {
                    holder.select.setBackgroundResource(R.drawable.icon_pre_choose_img_press);
                }
                else
                {
                    holder.select.setBackgroundResource(R.drawable.icon_uncheck);
                    isSelectAll = false;
                }
            }
            else
            {
                // Rows that cannot be chosen show a greyed copy of the checked icon as an image,
                // with no background. This state does not depend on `CHHelper`.
                Bitmap pressedIcon =
                        BitmapFactory.decodeResource(getResources(), R.drawable.icon_pre_choose_img_press);

                if (pressedIcon != null && !pressedIcon.isRecycled())
                {
                    holder.select.setVisibility(View.VISIBLE);
                    ViewUtil.setBackground(holder.select, null);
                    holder.select.setImageBitmap(ImageUtils.grayBitmap(pressedIcon));
                }
            }
        }
        else
        {
            holder.select.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChoosePerChange()
    {
        // A redraw is enough, because each bind re-reads the selection from `CHHelper`.
        if (contactExplorerAdapter != null)
        {
            contactExplorerAdapter.notifyDataSetChanged();
        }
    }

    private void initHeadView()
    {
        // The centered title is hidden and the left label serves as the title instead.
        setTitleVisibility(View.INVISIBLE);
        setLeftLabelVisibility(View.VISIBLE);
        setRightTwoVisibility(View.GONE);

        if (chParam.isSelectMode())
        {
            setLeftLableText(getString(R.string.contact_choose_contact));
        }
        else
        {
            setLeftLableText(this.getString(R.string.contact));
        }
        setLeftEnableClick(true);

        if (chParam.isSelectMode())
        {
            setRightTwoVisibility(View.VISIBLE);
            setRightTwoBackground(R.drawable.icon_headview_serarch);
            // The search button passes the same `chParam`, so search applies the same selection
            // rules.
            setRightTwoLayoutClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(ContactExplorerActivity.this, SearchActivity.class);
                    intent.putExtra("choose_param", chParam);
                    startActivity(intent);
                }
            });
        }
        else
        {
            setRightTwoVisibility(View.GONE);
        }
    }

    private BaseContact generateRootContact()
    {
        // Placeholder root with a null parent. It exists only for the breadcrumb; `onClick`
        // finishes the activity when it is tapped.
        BaseContact contact = new BaseContact();
        contact.setPid(null);
        String rootName = getResources().getString(R.string.contact);
        contact.setName(rootName);
        contact.setId(DEFAULT_CONTACT);
        return contact;
    }

    private void initHierarchyPathView()
    {
        // 添加根节点（通讯录）
        BaseContact rootContact = generateRootContact();
        // With a path from the intent, the root is prepended and every entry gets a view.
        // Otherwise the path becomes the root followed by `myDepartment`.
        if (typeGoThere == 20485 && contactHierarchyPath != null)
        {// 带层级路径跳转过来
            contactHierarchyPath.add(0, rootContact);
            for (int i = 0; i < contactHierarchyPath.size(); i++)
            {
                addPath(contactHierarchyPath.get(i));
            }
        }
        else
        {
            contactHierarchyPath = new ArrayList<BaseContact>();
            contactHierarchyPath.add(rootContact);
            addPath(rootContact);
            if (myDepartment != null)
            {
                for (int i = 0; i < myDepartment.size(); i++)
                {
                    contactHierarchyPath.add(myDepartment.get(i));
                    addPath(myDepartment.get(i));
                }
            }
        }

        // Outside select mode the left label shows the first level below the root. For the path
        // root > HQ > Sales it reads "HQ".
        if (contactHierarchyPath.size() >= 2 && !chParam.isSelectMode())
        {
            BaseContact department = contactHierarchyPath.get(1);
            if (department != null)
            {
                setLeftLableText(department.getName());
            }
        }
        // 滚动到路径末尾并刷新路径样式
        relocationContactPath();
    }

    private void getUserNum()
    {
        // The count is fetched only outside select mode and when the "show-contacts-count" gray
        // flag is on. Marking -1 first keeps `groupDataByType` from adding a count row before the
        // reply arrives.
        if (!chParam.isSelectMode() && GrayUtil.hasGray("show-contacts-count"))
        {
            userNumMap.put(pid, -1);
            AddressHttpService.getUserNum(this, mHandler, orgId, pid);
        }
    }

    // 获取通讯录子节点数据，带上page_index页数参数表示是哪分页，从0开始
    private void getSubAddressDataFromServer(final String pid, final String tenant_id,
            final String orgId, final int page_index)
    {
        // Nothing is requested without both a parent id and a tenant.
        if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(tenant_id))
        {
            return;
        }

        // Page 0 starts the level over: it drops the selection-all state and loaded rows, and
        // shows the loading state.
        if (page_index == first_page_index)
        {
            isSelectAll = false;
            finishLoading = false;
            subContacts.clear();
            if (contactExplorerAdapter.getViewData() != null)
            {
                contactExplorerAdapter.getViewData().clear();
            }
            contactExplorerAdapter.setState(MultiStateListView.State.LOADING);
        }

        // On failure, page 0 shows a toast and an empty list, since `setSubAddressData(true,
        // null)` leads to `EMPTY`. A later page retries after one second. The retry can post
        // another retry, so it repeats each second until the request goes out.
        if (!AddressHttpService.getSubAddress(this, mHandler, pid, orgId, page_index))
        {// 无网络
            LogUtil.i(TAG, "无网络，page_index=" + page_index);
            if (page_index == first_page_index)
            {
                ToastUtil.showToastDefault(R.string.no_net);
                setSubAddressData(true, null);
            }
            else
            {
                // 延时1秒后重试
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LogUtil.i(TAG, "无网络，延时1秒再重试...");
                        getSubAddressDataFromServer(pid, tenant_id, orgId, page_index);
                    }
                }, 1000);
            }
        }
    }

    // needRefreshFirstPage为true时先清空已有数据
    private void setSubAddressData(boolean needRefreshFirstPage, ArrayList<SubContact> subContacts)
    {
        if (contactExplorerAdapter != null)
        {
            // Page 0 replaces the loaded rows and later pages append. A null or empty page adds
            // nothing but still triggers a rebuild.
            if (needRefreshFirstPage)
            {
                isSelectAll = false;
                finishLoading = false;
                this.subContacts.clear();
                if (!ListUtil.isEmpty(subContacts))
                {
                    this.subContacts.addAll(subContacts);
                }
            }
            else
            {
                if (!ListUtil.isEmpty(subContacts))
                {
                    this.subContacts.addAll(subContacts);
                }
            }
            spliceGroupData();
        }
    }

    private void spliceGroupData()
    {
        // The list is rebuilt from all loaded rows, then the next page is chained.
        contactExplorerAdapter.setData(groupDataByType(subContacts));
        // Loads the next page while the server total exceeds the loaded rows and the screen is
        // visible. With a total of 120 and pages of 50, replies for pages 0 and 1 request pages 1
        // and 2, and after 120 rows paging stops. The size check stops paging when a positive
        // total comes with no rows.
        if (total_count != -1 && total_count > subContacts.size() && isActivityVisible()
                && subContacts.size() > 0)
        {
            finishLoading = false;
            getSubAddressDataFromServer(pid, tenant_id, orgId, current_page_index + 1);
        }
        else
        {
            // This branch also runs when paging is only paused because the activity is hidden;
            // `onHideToVisible` resumes it.
            finishLoading = true;
        }

        checkEmptyUI();
    }

    @Override
    protected void onHideToVisible()
    {
        // Resumes paging that `spliceGroupData` paused while the screen was hidden. The condition
        // is the same, apart from visibility.
        if (finishLoading && total_count != -1 && total_count > subContacts.size() && subContacts.size() > 0)
        {
            finishLoading = false;
            getSubAddressDataFromServer(pid, tenant_id, orgId, current_page_index + 1);
        }
    }

    private void checkEmptyUI()
    {
        // Only the displayed list counts here. If every row is filtered out as not visible, the
        // state is `EMPTY` even though rows were loaded.
        if (ListUtil.isEmpty(contactExplorerAdapter.getViewData()))
        {
            contactExplorerAdapter.setState(MultiStateListView.State.EMPTY);
        }
        else
        {
            contactExplorerAdapter.setState(MultiStateListView.State.NORMAL);
        }
    }

    /**
     * One shared instance of each item is inserted wherever it is needed, so the same divider
     * object can appear up to three times in the list.
     */
    private SubContact divider;
    private SubContact allSelectItem;

    private void initDivider()
    {
        divider = new SubContact();
        divider.setId("group_divider");
        divider.setPerson(false);
        divider.setType(ContactExplorerAdapter.SecondLevelItemType.DIVIDER.value);
    }

    private void initAllSelect()
    {
        allSelectItem = new SubContact();
        allSelectItem.setId("all_select");
        allSelectItem.setPerson(false);
        allSelectItem.setType(ContactExplorerAdapter.SecondLevelItemType.ALL_SELECT.value);
    }

    /**
     * Output order is departments, then people. With department selection and all-select on, the
     * list is divider, all-select, divider, departments, divider, people. With all-select for
     * people only, the list is departments, divider, all-select, divider, people. Without
     * departments, the list is divider, all-select, divider, people.
     */
    private ArrayList<SubContact> groupDataByType(ArrayList<SubContact> subContacts)
    {
        ArrayList<SubContact> groupData = new ArrayList<SubContact>();
        ArrayList<SubContact> firstGroup = new ArrayList<SubContact>();
        ArrayList<SubContact> LastGroup = new ArrayList<SubContact>();

        boolean hasOrg = false;
        boolean hasPerson = false;

        for (int i = 0; i < subContacts.size(); i++)
        {
            if (!AddressUtil.checkContactVisible(currentHierarchyCode, subContacts.get(i)))
            {
                // 检查该联系人是否可见
                continue;
            }

            if (!subContacts.get(i).isPerson())
            {// 组织
                // Types are written onto the shared row objects on every rebuild. A person marked
                // `PER_BOTTOM` by an earlier rebuild is reset to `PER_CENTER` here.
                subContacts.get(i).setType(ContactExplorerAdapter.SecondLevelItemType.ORG.value);
                firstGroup.add(subContacts.get(i));
            }
            else
            {// 用户
                subContacts.get(i).setType(ContactExplorerAdapter.SecondLevelItemType.PER_CENTER.value);
                LastGroup.add(subContacts.get(i));
            }
        }

        if (firstGroup.size() > 0)
        {
            if (chParam.isSelectMode() && chParam.isEnableSelectDept() && chParam.isEnableAllSelect())
            {
                groupData.add(divider);
                groupData.add(allSelectItem);
                groupData.add(divider);
                // `hasOrg` keeps a second all-select row out of the people section.
                hasOrg = true;
            }
            groupData.addAll(firstGroup);
        }

        if (firstGroup.size() > 0 && LastGroup.size() > 0)
        {
            groupData.add(divider);
            // `hasPerson` means a divider already precedes the people, so the all-select block
            // below does not add another.
            hasPerson = true;
        }

        if (LastGroup.size() > 0)
        {
            if (chParam.isSelectMode() && chParam.isEnableAllSelect() && !hasOrg)
            {
                if (!hasPerson)
                {
                    groupData.add(divider);
                }

                groupData.add(allSelectItem);
                groupData.add(divider);
            }

            groupData.addAll(LastGroup);
        }

        // Only the final person gets `PER_BOTTOM`, since people always come last before the
        // loading and count rows.
        if (groupData.size() > 0 && groupData.get(groupData.size() - 1).isPerson())
        {
            groupData.get(groupData.size() - 1).setType(ContactExplorerAdapter.SecondLevelItemType.PER_BOTTOM.value);
        }

        // A loading row is appended while more pages remain on the server.
        if (total_count != -1 && total_count > subContacts.size() && subContacts.size() > 0)
        {
            SubContact item = new SubContact();
            item.setId("loading");
            item.setType(ContactExplorerAdapter.SecondLevelItemType.LOADING.value);
            groupData.add(item);
        }

        // The count row appears only once every page is loaded and the count reply has arrived
        // (its value is no longer -1), and only outside select mode.
        if (total_count != -1 && subContacts.size() > 0 && total_count <= subContacts.size()
                && !chParam.isSelectMode() && GrayUtil.hasGray("show-contacts-count") && userNumMap.containsKey(pid))
        {
            int userNum = userNumMap.get(pid);
            if (userNum != -1)
            {
                SubContact item = new SubContact();
                item.setId("user_num");
                item.setType(ContactExplorerAdapter.SecondLevelItemType.USER_NUM.value);
                item.setCount(userNum);
                groupData.add(item);
            }
        }

        return groupData;
    }

    // 通讯录子节点数据回调处理
    @Override
    public void handleMessage(Message msg)
    {// 获取子通讯录数据回调
        // Both page replies and count replies arrive here, each carrying a `SubResponseData`.
        if (msg.obj == null || !(msg.obj instanceof AddressHttpService.SubResponseData))
        {// 其他异常
            return;
        }

        AddressHttpService.SubResponseData addressResponseData = (AddressHttpService.SubResponseData) msg.obj;
        // Drops replies for any parent other than the current `pid`, so a late reply from a level
        // already left cannot overwrite this one.
        if (!pid.equalsIgnoreCase(addressResponseData.pid))
        {
            return;
        }

        switch (msg.what)
        {
            case GET_SUB_ADDRESS_NO_DATA:// 16385
            case GET_SUB_ADDRESS_JSON_FAIL:// 16386
            case GET_SUB_ADDRESS_FAIL:// 16388
                // A failure sets the total to -1, which ends paging. A failure on page 0 empties
                // the list, while a failure on a later page keeps the rows already loaded and
                // marks loading finished.
                current_page_index = addressResponseData.page_index;
                total_count = -1;
                // 第一页时重置列表数据
                setSubAddressData(addressResponseData.page_index == first_page_index, null);
                if (addressResponseData.baseResponse != null
                        && !TextUtils.isEmpty(addressResponseData.baseResponse.message))
                {
                    ToastUtil.showToastDefault(addressResponseData.baseResponse.message);
                }
                break;
            case GET_SUB_ADDRESS_SUCCESS:// 16387
                current_page_index = addressResponseData.page_index;
                currentHierarchyCode = addressResponseData.hierarchyCode;
                // Set before the rebuild, because `spliceGroupData` compares it with the number of
                // loaded rows to decide whether to chain another page.
                total_count = addressResponseData.total_count;
                // 第一页时重置列表数据
                setSubAddressData(addressResponseData.page_index == first_page_index,
                        addressResponseData.subContacts);
                break;
            case GET_USER_NUM_SUCCESS: {
                userNumMap.put(addressResponseData.pid, addressResponseData.total_count);

                // While pages are still loading, the final page's rebuild adds the count row, so
                // an early rebuild is needed only after loading has finished.
                if (finishLoading) {
                    spliceGroupData();
                }

                break;
            }
            default:
                break;
        }
    }

    private void relocationContactPath()
    {
        // The scroll is posted so that it runs after the newly added path view has been laid out.
        pathLayout.post(new Runnable()
        {
            public void run()
            {
                pathLayout.fullScroll(View.FOCUS_RIGHT);
            }
        });
        refreshPathButton();
    }

    private void addPath(BaseContact currentContact)
    {
        TextView textView = new TextView(this);
        textView.setText(currentContact.getName());
        textView.setTextSize(16);
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParam.gravity = Gravity.CENTER;
        textView.setPadding(DensityUtils.dip2px(0f), DensityUtils.dip2px(10f),
                DensityUtils.dip2px(8f), DensityUtils.dip2px(10f));
        textView.setLayoutParams(linearLayoutParam);

        // The contact is stored as the view's tag, which `onClick` reads back to know which level
        // was tapped.
        textView.setTag(currentContact);
        textView.setOnClickListener(this);
        pathContainer.addView(textView);
    }

    private void refreshPathButton()
    {
        int count = pathContainer.getChildCount();
        if (count <= 0)
        {
            return;
        }
        TextView textView;
        for (int i = 0; i < count; i++)
        {
            textView = (TextView) pathContainer.getChildAt(i);
            // The last entry is grey, has no arrow and gets trailing spaces. Earlier entries are
            // trimmed, which removes those spaces once an entry stops being last, and get the
            // arrow icon. For the path A > B, adding C trims B and gives it an arrow, while C gets
            // the spaces.
            if (i == count - 1)
            {
                textView.setCompoundDrawables(null, null, null, null);
                textView.setTextColor(Color.parseColor("#999999"));
                textView.setText(textView.getText().toString() + "        ");
            }
            else
            {
                textView.setText(textView.getText().toString().trim());
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(getBaseContext(), R.drawable.into_icon),
                        null);
                textView.setCompoundDrawablePadding(DensityUtils.dip2px(10));
                textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.bg_login_normal));
            }
        }
    }

    // 进入下一层级
    private void goToNextPath(BaseContact currentContact, String tenant_id, String orgId)
    {
        // Pushes the contact onto the path and its view, scrolls to the end, and loads page 0 of
        // its children.
        if (contactHierarchyPath == null || currentContact == null
                || TextUtils.isEmpty(currentContact.getId()))
        {
            return;
        }

        contactHierarchyPath.add(currentContact);
        addPath(currentContact);
        relocationContactPath(); // 将浏览窗口放在最后
        refreshDataByHierarchyOrSubItem(currentContact, tenant_id, orgId, first_page_index);
    }

    private void goToHierarchy(BaseContact currentContact)
    {
        ArrayList<BaseContact> clicks = new ArrayList<BaseContact>();
        Iterator<BaseContact> iterator = contactHierarchyPath.iterator();

        BaseContact contactPath;
        int count = 0;
        while (iterator.hasNext())
        {
            contactPath = iterator.next();
            clicks.add(contactPath);
            count++;
            // Collects path entries up to and including the tapped one. For [root, A, B, C],
            // tapping A gives [root, A] with a count of 2.
            if (contactPath.getId().equalsIgnoreCase(currentContact.getId()))
            {
                break;
            }
        }

        // Tapping the current, last level does nothing. A count equal to the size also covers an
        // id that matched no entry.
        if (count == contactHierarchyPath.size())
        {
            return;
        }
        // The path and its views are rebuilt from the collected prefix so that the two stay in
        // step.
        pathContainer.removeAllViews();
        contactHierarchyPath.clear();

        Iterator<BaseContact> iterator1 = clicks.iterator();
        while (iterator1.hasNext())
        {
            contactPath = iterator1.next();
            addPath(contactPath);
            contactHierarchyPath.add(contactPath);
        }
        relocationContactPath();
        refreshDataByHierarchyOrSubItem(currentContact, tenant_id, orgId, first_page_index);
    }

    @Override
    public void onClick(View v)
    {
        Object object = v.getTag();
        if (object == null)
        {
            return;
        }

        // Only breadcrumb views carry a `BaseContact` tag.
        if (object instanceof BaseContact)
        {// 层级路径
            BaseContact contact = (BaseContact) object;
            if (contact.getId().equalsIgnoreCase(DEFAULT_CONTACT))
            {
                finish();
            }
            else
            {
                if (contactHierarchyPath != null)
                {
                    goToHierarchy(contact);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps are ignored while the list is loading, empty or in error.
        if (contactExplorerAdapter != null &&
                contactExplorerAdapter.getState() == MultiStateListView.State.NORMAL)
        {
            SubContact contact = contactExplorerAdapter.getMSItem(position);
            if (contact == null) {
                return;
            }

            if (contactExplorerAdapter.getItemViewType(position) == ContactExplorerAdapter.SecondLevelItemType.ORG.value)
            {
                if (chParam.isSelectMode() && chParam.isEnableSelectDept())
                {
                    // Changes the arrow's enabled state at once, without waiting for the row to
                    // rebind after the selection change.
                    TextView goToNext = (TextView) view.findViewById(R.id.goToNext);
                    if (contact.isSelect())
                    {
                        isSelectAll = false;
                        CHHelper.removeChoose(contact);
                        if (goToNext != null)
                        {
                            goToNext.setEnabled(true);
                        }
                    }
                    else
                    {
                        CHHelper.addChoose(contact);
                        if (goToNext != null)
                        {
                            goToNext.setEnabled(false);
                        }
                    }
                }
                else
                {
                    goToNextPath(contact, tenant_id, orgId);
                }
            }
            else if (contactExplorerAdapter.getItemViewType(position) == ContactExplorerAdapter.SecondLevelItemType.PER_CENTER.value
                    || contactExplorerAdapter.getItemViewType(position) == ContactExplorerAdapter.SecondLevelItemType.PER_BOTTOM.value)
            {
                if (chParam.isSelectMode())
                {
                    if (contact.isSelect())
                    {
                        isSelectAll = false;
                    }

                    // `CHHelper.selectContact` toggles the choice. A selected contact is being
                    // removed, so `isSelectAll` is cleared first.
                    CHHelper.selectContact(contact);
                }
                else
                {
                    goToContactDetailV3Activity(contactHierarchyPath, contact);
                }
            }
            else if (contactExplorerAdapter.getItemViewType(position) == ContactExplorerAdapter.SecondLevelItemType.ALL_SELECT.value)
            {
                // Select-all acts only on a fully loaded level.
                if (!finishLoading)
                {
                    return;
                }

                if (isSelectAll)
                {
                    isSelectAll = false;

                    if (!ListUtil.isEmpty(contactExplorerAdapter.getViewData()))
                    {
                        for (int i = 0; i < contactExplorerAdapter.getViewData().size(); i++)
                        {
                            SubContact candidate = contactExplorerAdapter.getViewData().get(i);

                            // Removes every row except the divider, loading and all-select
                            // placeholders from the choice.
                            if (candidate.getType() == ContactExplorerAdapter.SecondLevelItemType.DIVIDER.value
                                    || candidate.getType() == ContactExplorerAdapter.SecondLevelItemType.LOADING.value
                                    || candidate.getType() == ContactExplorerAdapter.SecondLevelItemType.ALL_SELECT.value)
                            {
                                continue;
                            }

                            CHHelper.removeChoose(candidate, false);
                        }
                    }
                }
                else
                {
                    isSelectAll = true;

                    String selfWzsId = (String) SpfUtil.getValue("wzs_user_id", "");

                    if (!ListUtil.isEmpty(contactExplorerAdapter.getViewData()))
                    {
                        List<SubContact> addedContacts = new ArrayList<SubContact>();

                        boolean removedAll = false;

                        for (int i = 0; i < contactExplorerAdapter.getViewData().size(); i++)
                        {
                            SubContact candidate = contactExplorerAdapter.getViewData().get(i);

                            // Skips placeholder rows, and also skips departments unless department
                            // selection is on.
                            if (candidate.getType() == ContactExplorerAdapter.SecondLevelItemType.DIVIDER.value
                                    || candidate.getType() == ContactExplorerAdapter.SecondLevelItemType.LOADING.value
                                    || candidate.getType() == ContactExplorerAdapter.SecondLevelItemType.ALL_SELECT.value
                                    || !chParam.isEnableSelectDept() && !candidate.isPerson())
                            {
                                continue;
                            }

                            boolean disableByUnused = (chParam.isDisableJoined() && CHHelper.containInJoin(candidate.getWzsUserId()));
                            boolean disableBySelf = !chParam.isEnableSelectSelf() && selfWzsId.equalsIgnoreCase(candidate.getWzsUserId());

                            // Rows shown greyed out in `buildPersonLayout` are skipped here by the
                            // same two rules.
                            if (disableByUnused || disableBySelf)
                            {
                                continue;
                            }

                            // Rows that hit `OVER_LIMIT` abort the pass, and every contact added
                            // in this pass is removed again. If the third of three rows is over
                            // the limit, the first two are dropped and `isSelectAll` stays false.
                            // Any other status is neither recorded nor stops the loop.
                            ADD_STATUS status = CHHelper.addChoose(candidate, false);
                            if (status == ADD_STATUS.SUCCESS)
                            {
                                addedContacts.add(candidate);
                            }
                            else if (status == ADD_STATUS.OVER_LIMIT)
                            {
                                // 超出上限时撤销本次已添加的选择
                                isSelectAll = false;
                                removedAll = true;
                                break;
                            }
                        }

                        if (removedAll && !ListUtil.isEmpty(addedContacts))
                        {
                            for (int i = 0; i < addedContacts.size(); i++)
                            {
                                CHHelper.removeChoose(addedContacts.get(i), false);
                            }
                        }
                    }
                }

                // One change notification follows the whole pass, so observers such as
                // `onChoosePerChange` refresh once.
                MySoftDataManager.getInstance().getContext().getContentResolver()
                        .notifyChange(ContentUrl.CHOOSE_PER_CHANGE, null);
            }
        }
    }

    private void goToContactDetailV3Activity(
            ArrayList<BaseContact> contactHierarchyPath, SubContact subContact)
    {
        Intent intent = new Intent(this, ContactDetailV3Activity.class);
        intent.putExtra("contact", subContact);
        intent.putExtra("tenant_id", tenant_id);
        intent.putExtra("orgId", orgId);
        // The path passed on still includes the root placeholder at index 0.
        intent.putParcelableArrayListExtra("path", contactHierarchyPath);
        startActivity(intent);
    }

    // 从服务器获取子组织结构并刷新
    private void refreshDataByHierarchyOrSubItem(final BaseContact contact, final String tenant_id,
            final String orgId, final int page_index)
    {// page_index参数表示页从0开始传
        // `pid` is updated before both requests, so the count is stored under the new key and
        // `handleMessage` accepts only replies for this level.
        pid = contact.getId(); // 更新pid值
        getUserNum();
        getSubAddressDataFromServer(contact.getId(), tenant_id, orgId, page_index);
    }
}
