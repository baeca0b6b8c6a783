/*
 * Shows the message history of one application, either as a list of that app's messages or as the
 * single message a search result points to, with a bottom bar of the app's custom menus.
 * onCreateView reads the launching Intent into the app fields, builds the views, then requests the
 * menus and, outside search, the newest page of messages. Replies come back through handleMessage
 * keyed by the GET_ and DELETE_ codes, and each list change ends in setDetailListData, which
 * copies MySoftDataManager's shared detail list into the static msgDatas that backs the adapter. A
 * local MESSAGE_LIST_CHANGED_ACTION broadcast triggers a fetch of newer messages, and content
 * observers record business changes that onHideToVisible applies when the screen is shown again.
 * The scroll listener reports whether the list sits at its bottom, which decides whether polled
 * messages scroll into view or raise the new-message counter.
 */
package com.zalrevio.mobileplatform.work.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.gray.GrayUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.NativeAppUtil;
import com.zalrevio.mobileplatform.activity.RedDotObserver;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.analysis.EventIdConstant;
import com.zalrevio.mobileplatform.enums.AvoidDisturbMode;
import com.zalrevio.mobileplatform.mine.AccountSecurityActivity;
import com.zalrevio.mobileplatform.mine.RedDotUtil;
import com.zalrevio.mobileplatform.mine.activity.DeviceManageActivity;
import com.zalrevio.mobileplatform.report.activity.ReportListActivity;
import com.zalrevio.mobileplatform.schedule.activity.ScheduleActivity;
import com.zalrevio.mobileplatform.search.entity.SearchResultMessage;
import com.zalrevio.mobileplatform.share.util.ShareBean;
import com.zalrevio.mobileplatform.share.util.ShareType;
import com.zalrevio.mobileplatform.share.util.TuCaoHandler;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.mobileplatform.work.adapter.AppMenuListAdapter;
import com.zalrevio.mobileplatform.work.adapter.MsgDetailListAdapter;
import com.zalrevio.mobileplatform.work.entity.AppCustomMenu;
import com.zalrevio.mobileplatform.work.entity.BaseMsgEntity;
import com.zalrevio.mobileplatform.work.entity.LinkMsgEntity;
import com.zalrevio.mobileplatform.work.entity.MessageItem;
import com.zalrevio.mobileplatform.work.entity.OaMsgEntity;
import com.zalrevio.mobileplatform.work.entity.TextMsgEntity;
import com.zalrevio.mobileplatform.work.http.MsgV3HttpService;
import com.zalrevio.mobileplatform.workbench.entity.GridType;
import com.zalrevio.mobileplatform.workbench.entity.IsAppType;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.ColorUtil;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.DateUtil;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.SchemeUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.util.YZS_ACTION;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用消息详情列表
 */
public class MsgDetailListActivity extends SoftBaseActivity implements OnScrollInterface {
    private final String TAG = MsgDetailListActivity.class.getSimpleName(); //获取类名
    /**
     * Values of Message.what that handleMessage switches on. mHandler is handed to every
     * MsgV3HttpService call here, and GET_CUSTOM_MENU_SUCCESS is also sent directly by
     * getCustomMenuFromCacheAndServer.
     */
    public static final int GET_MESSAGE_DETAIL_FAIL = 0;
    public static final int GET_MESSAGE_DETAIL_SUCCESS = 1;
    public static final int GET_MESSAGE_DETAIL_NO_DATA = 2;
    public static final int DELETE_MESSAGE_DETAIL_SUCCESS = 3;
    public static final int DELETE_MESSAGE_DETAIL_FAIL = 4;
    public static final int GET_SINGLE_MESSAGE_DETAIL_SUCCESS = 5;
    public final static int GET_SINGLE_MESSAGE_DETAIL_FAIL = 6;
    public static final int GET_CUSTOM_MENU_SUCCESS = 7;
    public static final int GET_CUSTOM_MENU_FAIL = 8;
    /**
     * App codes are compared case-insensitively against appCode. These five codes, plus the
     * literal "20007", turn the watermark off in onCreateView, and several of them also select
     * special menu handling in initBottomMenu.
     */
    public static final String SECURITY_ASSISTANT_CODE = "20003";
    public final static String MSG_TEXT_TYPE = "text"; //消息类型 Text
    public final static String MSG_NEWS_TYPE = "news"; //消息类型 News
    public final static String MSG_OA_TYPE = "oa"; //消息类型 Oa
    /**
     * Matched against a menu's menu code in isTuCao, and only when appCode is
     * WEI_XIAO_MI_APP_CODE.
     */
    public final static String TU_CAO_MENU_CODE = "tucao";//吐槽的菜单编码
    public final static String WEI_XIAO_MI_APP_CODE = "20001";//微小蜜对应的应用编码
    public final static String DCYJY_APP_CODE = "20002";//督查一件一的应用编码
    public final static String SCHEDULE_CODE = "20005";//行程的应用编码
    public final static String WEEK_SUMMARY_CODE = "20006";//周总结应用编码
    private MultiStateListView lisitView;
    private SwipeRefreshLayout swipe_container;
    private MessageItem mMessageItem; //消息实体
    private View menuListView;//应用菜单包含子菜单的
    private PopupWindow menuListWindow;//应用菜单包含子菜单的父窗体
    private MsgDetailListAdapter msgDetailListAdapter;
    private AppMenuListAdapter appMenuListAdapter;
    private OnScrollListenerImple onScrollListenerImple;
    private TextView btn_front_more; //新消息数量
    boolean fromSearch = false;
    private SearchResultMessage searchResultMessage; // 如果是从搜索结果进入，就是是哪条搜索结果
    private int isApp = IsAppType.MSG.ordinal();//是否是应用，参照IsAppType
    private String appOpenUrl = "";//应用跳转地址
    /**
     * Compared against GridType.NATIVE_APP and GridType.H5_APP on every click. H5 apps open links
     * through jumpUrl and native apps go through jumpNativeApp. Any other value makes message and
     * sub-item clicks do nothing.
     */
    private int appType = GridType.H5_APP.value();//应用类型，原生或者H5
    private String scheme = "";//原生应用跳转的scheme
    private String appSecret = "";//原生应用APP密钥
    private String appName = "";//应用名称
    private String bundleId = "";//原生应用的bundleId
    private String appStoreUrl = "";//原生应用下载地址
    private String appCode = "";//应用编码
    private String appLogoUrl = "";//应用Logo
    /**
     * Starts as EXCEPTION and is only replaced from a MessageItem. initHeadView shows the settings
     * button only for OFF or ON, so search entries and this default leave it hidden.
     */
    private int avoidDisturb = AvoidDisturbMode.EXCEPTION.value();//消息免打扰
    private String tenantId = "";//应用所属的租户id
    /**
     * Written by onBottomVisible on every scroll callback. It starts true, so a poll that arrives
     * before any scroll is handled as if the user were at the bottom.
     */
    private boolean isRealScrollBottom = true;//当前列表滚动真实的位置，是否在底部
    /**
     * Set just before a forward fetch so that handleMessage sends a success through the polling
     * branch, which appends newBaseMsgEntities. It is cleared on every reply code and whenever a
     * request could not be sent.
     */
    private boolean isGetMsgDetailByPolling = false; //是否是轮询服务获取新消息
    /**
     * True only while a pull-down refresh of older messages is pending. It is passed to the HTTP
     * service, and on success it stops the list from jumping to the bottom. onStop clears it.
     */
    private Boolean refreshByHands = false;//是否是手动刷新列表
    /**
     * Static, so it is shared by every instance of this screen and by the static
     * OnScrollListenerImple, which reads it to match newFirstMsgId. onCreateView clears it, and
     * setDetailListData refills it from MySoftDataManager's detail list.
     */
    private static ArrayList<BaseMsgEntity> msgDatas;//消息列表数据
    /**
     * Buffer handed to the polling request. The receiver clears it or creates it before each poll,
     * and handleMessage appends its contents to the shared detail list.
     */
    private ArrayList<BaseMsgEntity> newBaseMsgEntities; //当请求列表的最前面的消息时，把新增的单独保存起来
    public final static int DEFAULT_QUERY_COUNT = 10;//默认请求后台查询的消息数量
    /**
     * Passed as the count for polling requests, so every message newer than the anchor is
     * requested rather than a page of DEFAULT_QUERY_COUNT.
     */
    public final static int QUERY_ALL = -1;//查询全部数据
    public final static int QUERY_DIRECT_BACK = 0;//向后查询（旧消息）page_type字段值
    public final static int QUERY_DIRECT_FRONT = 1;//向前查询（新消息）page_type字段值
    public final static String MESSAGE_LIST_CHANGED_ACTION = "MESSAGE_LIST_CHANGED_ACTION";//消息列表数据变化的广播Action
    /**
     * Text form of the unread count from the broadcast. It is shown on btn_front_more when a poll
     * arrives while the list is not at the bottom, then reset to an empty string.
     */
    private String newMsgCount;//最新消息数量
    /**
     * Static so the static scroll listener can read it. It holds the id of the first message in
     * the latest polled batch, and once that row becomes the last visible one the counter button
     * is hidden.
     */
    private static String newFirstMsgId = "";//最新消息的id
    /**
     * Set when a single-news or OA row is clicked. After the user returns, onHideToVisible uses it
     * to refresh or remove that message, and GET_SINGLE_MESSAGE_DETAIL_SUCCESS replaces a row only
     * when the reply's id matches it.
     */
    private String selectedMsgId;//选中的消息id
    /**
     * Height-to-width ratio for news images. For an image 1000 px wide, the height is (int)(1000 *
     * 0.5557333) = 555 px.
     */
    private final float NEWS_IMAGE_SCALE = 0.5557333f;//多条图文消息的图片比例
    private boolean showWaterMark = true;//是否显示水印
    private RedDotObserver mDotObserver;//吐槽红点的数据监听
    /**
     * Written by the two ContentObservers and read and reset to NONE by onHideToVisible, so each
     * recorded change is applied once when the screen is shown again.
     */
    private BussinessChangeType bussinessChangeType = BussinessChangeType.NONE;//业务变化类型
    private Drawable detailLook;//查看详情图标
    private Drawable detailWrite;//写周报图标
    private Drawable detailInto;//箭头图标

    /**
     * The child-menu popup is sized to fit its items exactly: for three child menus its height is
     * 3 * SINGLE_MENU_HEIGHT + MENU_BOTTOM_PADDING. The popup list has scrolling disabled to
     * match.
     */
    private final int SINGLE_MENU_HEIGHT = DensityUtils.dip2px(50);//子菜单项的高度
    private final int MENU_BOTTOM_PADDING = DensityUtils.dip2px(10);//子菜单弹窗的底部留白
    private final int MENU_CHILD_WIDTH = DensityUtils.dip2px(93);//子菜单弹窗的宽度
    private View bottom_divider;//底部操作区域上面的分割线
    private LinearLayout bottom_layout;//底部操作区域
    /**
     * Despite the name, this is an AlertDialog. MyClickSpan ignores link taps while it is showing,
     * and onDestroy dismisses it.
     */
    private AlertDialog popupWindow;//长按时弹出是否删除的窗口
    /**
     * Remembered by initBottomMenu when it builds the tucao cell, so the red-dot observer can hide
     * that cell's dot later.
     */
    private View tuCaoView;//吐槽的View，设置红点时

    /**
     * Every reply first stops the pull-down spinner. Load and poll replies reset the request flags
     * and repaint through setDetailListData. Single-detail and delete replies edit
     * MySoftDataManager's shared detail list in place before repainting. A menu reply rebuilds the
     * bottom bar.
     */
    @Override
    public void handleMessage(Message msg) {
        if (null != swipe_container) {
            swipe_container.setRefreshing(false);
        }
        switch (msg.what) {
            // A failed load still repaints without scrolling, so the list falls back to whatever
            // the shared list holds. The adapter then shows the empty state if nothing is there.
            case GET_MESSAGE_DETAIL_FAIL://获取消息详情信息失败
                isGetMsgDetailByPolling = false;
                refreshByHands = false;
                setDetailListData(false);
                // msg.obj is expected to be a NewHttpUtil.BASE_RESPONSE. If it is null or its
                // message is blank, the generic failure string is shown instead.
                NewHttpUtil.BASE_RESPONSE message = (NewHttpUtil.BASE_RESPONSE) msg.obj;
                if (null != message && !StringUtils.isNull(message.message)) {
                    ToastUtil.showToastDefault(message.message);
                } else {
                    ToastUtil.showToastDefault(R.string.msg_detail_get_fail);
                }
                break;
            case GET_MESSAGE_DETAIL_SUCCESS://获取消息成功
                // On a normal load, setDetailListData copies in the shared detail list that the
                // request was given. The first load scrolls to the bottom. A pull-down reply,
                // which adds older messages at the top, keeps the position because refreshByHands
                // is true.
                if (!isGetMsgDetailByPolling) {
                    setDetailListData(!refreshByHands);
                    refreshByHands = false;
                } else {
                    // Remember the first id of the new batch before appending, so the scroll
                    // listener can tell when that row is reached. Because addAll appends at the
                    // end, newer messages land at the bottom.
                    if (null != newBaseMsgEntities) {
                        if (newBaseMsgEntities.size() > 0) {
                            newFirstMsgId = newBaseMsgEntities.get(0).getMsg_id();
                        }
                        MySoftDataManager.getInstance().getMsgDetails().addAll(newBaseMsgEntities);
                    }
                    // At the bottom, transcript mode scrolls the new rows into view and the
                    // counter stays hidden. Otherwise the position is kept, the counter shows
                    // newMsgCount, and the count is cleared for the next poll.
                    setDetailListData(isRealScrollBottom);
                    if (isRealScrollBottom) {
                        btn_front_more.setVisibility(View.GONE);
                    } else {
                        btn_front_more.setVisibility(View.VISIBLE);
                        btn_front_more.setText(newMsgCount);
                        newMsgCount = "";
                    }
                }
                isGetMsgDetailByPolling = false;
                break;
            case GET_MESSAGE_DETAIL_NO_DATA:
                isGetMsgDetailByPolling = false;
                refreshByHands = false;
                setDetailListData(false);
                break;
            // The replacement needs three things: the reply's id matches selectedMsgId
            // (case-insensitively), the shared list is not empty, and the position is accepted by
            // ListUtil.isNotOutOfBounds. getMsgEntityPositionByMsgId searches msgDatas and returns
            // -1 when the id is not found.
            case GET_SINGLE_MESSAGE_DETAIL_SUCCESS:
                BaseMsgEntity entity = (BaseMsgEntity) msg.obj;
                if (null != entity && !ListUtil.isEmpty(MySoftDataManager.getInstance().getMsgDetails())
                        && !StringUtils.isNull(selectedMsgId)
                        && StringUtils.getNoneNullString(selectedMsgId).equalsIgnoreCase(entity.getMsg_id())) {
                    int position = getMsgEntityPositionByMsgId(selectedMsgId);
                    if (ListUtil.isNotOutOfBounds(MySoftDataManager.getInstance().getMsgDetails(), position)) {
                        MySoftDataManager.getInstance().getMsgDetails().set(position, entity);
                        setDetailListData(false);
                    }
                }
                break;
            // msg.obj carries the deleted id as a String. Only the first entry with an equal id is
            // removed. The loop breaks right after the removal, because going on with a for-each
            // over a list that was just modified would throw ConcurrentModificationException. The
            // list is repainted only if something was removed.
            case DELETE_MESSAGE_DETAIL_SUCCESS:
                if (!ListUtil.isEmpty(MySoftDataManager.getInstance().getMsgDetails())) {
                    boolean mustSetDetailListData = false;
                    if (null != msg.obj && msg.obj instanceof String) {
                        String lsMsgId = StringUtils.getNoneNullString((String) msg.obj);
                        if (!StringUtils.isNull(lsMsgId)) {
                            for (BaseMsgEntity baseMsgEntity : MySoftDataManager.getInstance().getMsgDetails()) {
                                if (lsMsgId.equals(baseMsgEntity.getMsg_id())) {
                                    MySoftDataManager.getInstance().getMsgDetails().remove(baseMsgEntity);
                                    mustSetDetailListData = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (mustSetDetailListData) {
                        setDetailListData(false);
                    }
                }
                break;
            case DELETE_MESSAGE_DETAIL_FAIL:
                break;
            case GET_CUSTOM_MENU_SUCCESS://获取自定义菜单成功
                // Rebuilds the bottom bar from MySoftDataManager's custom menus. These are filled
                // either by getCustomMenuFromCacheAndServer directly or through the calls it hands
                // mHandler to.
                resetBottomMenu();
                break;
            case GET_CUSTOM_MENU_FAIL://获取自定义菜单失败
                break;

        }
    }

    /**
     * 获取最新消息列表
     *
     * @param newDatas
     * @param item
     */
    private void getNewMsgDetailByPollingService(ArrayList<BaseMsgEntity> newDatas, MessageItem item) {
        // The flag is set before either path, so even the fallback full load is answered through
        // the polling branch of handleMessage. With messages already shown, it asks for all
        // messages newer than the last entry of msgDatas. That entry is the newest, because newer
        // messages sit at the bottom: for ids a, b, c the anchor is c. Results go into newDatas.
        isGetMsgDetailByPolling = true;
        if (ListUtil.isEmpty(msgDatas)) {
            getMsgDetailListFromServer();
        } else {
            boolean res = MsgV3HttpService.getMessageDetail(this, mHandler, item.getTenant_id(), item.getApp_code()
                    , msgDatas.get(msgDatas.size() - 1).getMsg_id(), QUERY_ALL, QUERY_DIRECT_FRONT
                    , newDatas, refreshByHands);
            // A false return means the request was not sent. The flag is reset, the spinner
            // stopped and a no-network toast shown, so no reply will arrive for this poll.
            if (!res) {
                isGetMsgDetailByPolling = false;
                if (null != swipe_container) {
                    swipe_container.setRefreshing(false);
                }
                ToastUtil.showToastDefault(R.string.no_net);
            }
        }
    }

    /**
     * Reacts to changes in the global message list while this screen exists, and ignores
     * broadcasts once the activity is finishing. Only the first list item whose app code equals
     * this screen's app is considered, and only if its count is above zero. The buffer is reused
     * or created, newer messages are requested, and the count is kept as text for the counter
     * button.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            String action = intent.getAction();
            if (action.equalsIgnoreCase(MESSAGE_LIST_CHANGED_ACTION)) {//消息列表变化，获取当前应用的新消息
                ArrayList<MessageItem> messageItems = MySoftDataManager.getInstance().getMsgList();
                if (ListUtil.isEmpty(messageItems)) {
                    return;
                }
                if (null != mMessageItem) {
                    for (MessageItem item : messageItems) {
                        if (null != item && StringUtils.getNoneNullString(item.getApp_code()).equals(mMessageItem.getApp_code())) {//收到当前应用的消息
                            if (item.getCount() > 0) {//新消息数量大于0个
                                if (null != newBaseMsgEntities) {
                                    newBaseMsgEntities.clear();
                                } else {
                                    newBaseMsgEntities = new ArrayList<>();
                                }
                                getNewMsgDetailByPollingService(newBaseMsgEntities, item);
                                newMsgCount = "" + item.getCount();
                                break;
                            }
                        }
                    }
                }
            }
        }
    };
    private BussinessStatusChangeObserver bussinessStatusChangeObserver;
    private BussinessProcessRemovedObserver bussinessProcessRemovedObserver;

    /**
     * Content observers are registered first so business changes are recorded even before the
     * views exist. Search entries fill the app fields from SearchResultMessage and leave
     * mMessageItem, tenantId and avoidDisturb at their defaults. The normal entry fills them from
     * MessageItem. initView must run before the menu request, because a menu reply calls
     * resetBottomMenu, which uses bottom_layout and btn_front_more created in initView.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_msg_detail_list);
        initRedDotObserver();
        bussinessStatusChangeObserver = new BussinessStatusChangeObserver();
        getContentResolver().registerContentObserver(ContentUrl.BUSSINESS_STATUS_CHANGED, true, bussinessStatusChangeObserver);
        bussinessProcessRemovedObserver = new BussinessProcessRemovedObserver();
        getContentResolver().registerContentObserver(ContentUrl.BUSSINESS_PROCESS_REMOVED, true, bussinessProcessRemovedObserver);
        Intent intent = getIntent();
        fromSearch = false;
        if (null != intent) {
            fromSearch = intent.getBooleanExtra("fromSearch", false);
            if (fromSearch) {
                searchResultMessage = intent.getParcelableExtra("SearchResultMessage");
                if (null != searchResultMessage) {
                    isApp = searchResultMessage.isApp();
                    appOpenUrl = searchResultMessage.getAppOpenUrl();
                    appName = searchResultMessage.getAppName();
                    appCode = StringUtils.getNoneNullString(searchResultMessage.getAppCode());
                    appLogoUrl = searchResultMessage.getAppLogoUrl();
                    appType = searchResultMessage.getAppType();
                    appSecret = searchResultMessage.getAppSecret();
                    scheme = searchResultMessage.getScheme();
                    bundleId = searchResultMessage.getBundleId();
                    appStoreUrl = searchResultMessage.getAppStoreUrl();
                }
            } else {
                mMessageItem = intent.getParcelableExtra("MessageItem");
                if (null != mMessageItem) {
                    isApp = mMessageItem.isApp();
                    appOpenUrl = mMessageItem.getOpenurl();
                    appName = mMessageItem.getApp_name();
                    appCode = StringUtils.getNoneNullString(mMessageItem.getApp_code());
                    appLogoUrl = mMessageItem.getApp_logo_url();
                    avoidDisturb = mMessageItem.getAvoidDisturb();
                    tenantId = mMessageItem.getTenant_id();
                    appType = mMessageItem.getAppType();
                    appSecret = mMessageItem.getAppSecret();
                    scheme = mMessageItem.getScheme();
                    bundleId = mMessageItem.getBundleId();
                    appStoreUrl = mMessageItem.getAppStoreUrl();
                }
            }
        }
        // msgDatas is static, so any rows left by an earlier instance are dropped before the
        // adapter is created on it.
        if (null == msgDatas) {
            msgDatas = new ArrayList<>();
        } else {
            msgDatas.clear();
        }
        if (fromSearch) {
            BaseMsgEntity baseMsgEntity = null;
            // A search entry shows only the message stored in the result's original JSON. Any
            // parse failure is swallowed and leaves the list empty, which still shows in the
            // NORMAL state.
            try {
                JSONObject jo = new JSONObject(searchResultMessage.getOriginal());
                baseMsgEntity = MsgV3HttpService.parseMsgEntity(jo);
            } catch (Exception e) {

            }
            if (null != baseMsgEntity) {
                msgDatas.add(baseMsgEntity);
            }
        }
        // appCode was made non-null above, so these comparisons need only guard the constant side.
        // A match hides the watermark on every row.
        if (StringUtils.getNoneNullString(appCode).equalsIgnoreCase(WEI_XIAO_MI_APP_CODE)
                || StringUtils.getNoneNullString(appCode).equalsIgnoreCase(DCYJY_APP_CODE)
                || StringUtils.getNoneNullString(appCode).equalsIgnoreCase(SCHEDULE_CODE)
                || StringUtils.getNoneNullString(appCode).equalsIgnoreCase(WEEK_SUMMARY_CODE)
                || StringUtils.getNoneNullString(appCode).equalsIgnoreCase(SECURITY_ASSISTANT_CODE)
                || StringUtils.getNoneNullString(appCode).equalsIgnoreCase("20007")) {
            showWaterMark = false;
        }
        initView();
        initMenuListView();
        // A search entry shows only the parsed message: no server load, no pull-down and no
        // broadcast registration. The normal entry shows LOADING until the first reply or failure
        // updates the state.
        if (fromSearch) {//从搜索结果点进来的
            msgDetailListAdapter.setState(MultiStateListView.State.NORMAL);
            getCustomMenuFromCacheAndServer();
        } else {
            msgDetailListAdapter.setState(MultiStateListView.State.LOADING);
            getCustomMenuFromCacheAndServer();
            getMsgDetailListFromServer();
            IntentFilter filters = new IntentFilter();
            filters.addAction(MESSAGE_LIST_CHANGED_ACTION);
            // The receiver is registered on the LocalBroadcastManager of the shared context from
            // MySoftCommonDataManager. onDestroy unregisters it through the same instance.
            LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().getContext()).registerReceiver(myReceiver, filters);
        }
    }

    /**
     * 初始化有子菜单的显示样式
     */
    private void initMenuListView() {
        // Builds the child-menu popup once and reuses it for every parent menu. Before each
        // display, initBottomMenu swaps in the adapter's data and sets the height. The binder
        // hides each row's vertical divider, and hides the horizontal divider only on the last
        // row. A tap dismisses the popup and opens the child's URL as a web page, with appName as
        // the source.
        if (null == menuListView) {
            menuListView = getLayoutInflater().inflate(R.layout.view_app_bottom_menu_list, null);
            RecyclerView menuList = (RecyclerView) menuListView.findViewById(R.id.menuList);
            // Vertical scrolling is turned off because the popup's height is computed to fit every
            // child row.
            menuList.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {//禁止滚动
                    return false;
                }
            });
            if (null == appMenuListAdapter) {
                appMenuListAdapter = new AppMenuListAdapter(this);
                appMenuListAdapter.setBinderViewListener((holder, position, datas) -> {
                    if (ListUtil.isNotOutOfBounds(datas, position)) {
                        holder.vDivider.setVisibility(View.GONE);
                        if (position == datas.size() - 1) {
                            holder.hDivider.setVisibility(View.GONE);
                        } else {
                            holder.hDivider.setVisibility(View.VISIBLE);
                        }
                        final AppCustomMenu menu = datas.get(position);
                        if (null != menu) {
                            holder.name.setText(menu.getName());
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (menuListWindow.isShowing()) {
                                        menuListWindow.dismiss();
                                    }
                                    JumpParam param = new JumpParam(MsgDetailListActivity.this, menu.getUrl());
                                    param.setSource(appName);
                                    WebAppActivity.jumpToWebPage(param);
                                }
                            });
                        }
                    }
                });
            }
            menuList.setAdapter(appMenuListAdapter);
        }
        if (null == menuListWindow) {
            menuListWindow = new PopupWindow(menuListView, MENU_CHILD_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        }
        menuListWindow.setBackgroundDrawable(new ColorDrawable(0));//设置空白背景，点其他地方可以消失
        menuListWindow.setFocusable(true);
        menuListWindow.setOutsideTouchable(true);
    }

    /**
     * 是否是吐槽
     *
     * @param customMenu
     * @return
     */
    private boolean isTuCao(AppCustomMenu customMenu) {
        // A null menu gives false. Otherwise it needs both this app to be WEI_XIAO_MI_APP_CODE and
        // the menu code to equal "tucao", ignoring case.
        return null != customMenu && WEI_XIAO_MI_APP_CODE.equalsIgnoreCase(appCode)
                && StringUtils.getNoneNullString(customMenu.getMenuCode()).equalsIgnoreCase(TU_CAO_MENU_CODE);
    }

    /**
     * 初始化底部菜单
     *
     * @return
     */
    private View initBottomMenu(final AppCustomMenu customMenu, boolean addHDivider, boolean addVDivider) {
        // Builds one cell of the bottom bar. A click is routed in this order: the schedule code
        // opens ScheduleActivity, "20007" opens ReportListActivity, a native app launches only
        // from the "enter" menu, a menu without children opens its URL or a special page, and a
        // menu with children shows the popup.
        View bottomMenuView = getLayoutInflater().inflate(R.layout.view_app_menu_item, null);
        bottomMenuView.setBackgroundResource(R.drawable.list_addressbook_bg_1);
        // Every menu cell gets the same weight, so the width left after fixed dividers is split
        // evenly. With the 0.23-weight service icon and two menus, the icon takes 0.23 / 1.23,
        // about 19 percent.
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        menuParams.weight = 0.5f;
        bottomMenuView.setLayoutParams(menuParams);
        TextView name = (TextView) bottomMenuView.findViewById(R.id.name);
        View hDivider = bottomMenuView.findViewById(R.id.hDivider);
        if (addHDivider) {
            hDivider.setVisibility(View.VISIBLE);
        } else {
            hDivider.setVisibility(View.GONE);
        }
        View vDivider = bottomMenuView.findViewById(R.id.vDivider);
        if (addVDivider) {
            vDivider.setVisibility(View.VISIBLE);
        } else {
            vDivider.setVisibility(View.GONE);
        }
        if (null != customMenu && !ListUtil.isEmpty(customMenu.getChild())) {
            Drawable rightDrawable = ContextCompat.getDrawable(this, R.drawable.icon_app_bottom_child);
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
            // to the intrinsic size first. The child-menu marker goes in the left slot.
            rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
            name.setCompoundDrawables(rightDrawable, null, null, null);
        } else {
            name.setCompoundDrawables(null, null, null, null);
        }
        ImageView redDot = (ImageView) bottomMenuView.findViewById(R.id.redDot);
        // Hidden by default so a rebuilt bar starts clean. Only the tucao cell can show the dot,
        // and it does so when RedDotUtil says to.
        redDot.setVisibility(View.GONE);
        if (null != customMenu) {
            if (isTuCao(customMenu)) {
                tuCaoView = bottomMenuView;
                if (RedDotUtil.getInstance().isShowTuCaoDot()) {
                    redDot.setVisibility(View.VISIBLE);
                }
            }
            name.setText(customMenu.getName());
            bottomMenuView.setOnClickListener(v -> {
                // 行程特殊处理一下
                if (appCode.equalsIgnoreCase(SCHEDULE_CODE)) {
                    Intent intent = new Intent(MsgDetailListActivity.this, ScheduleActivity.class);
                    startActivity(intent);
                } else if (appCode.equalsIgnoreCase("20007")) {
                    Intent intent = new Intent(MsgDetailListActivity.this, ReportListActivity.class);
                    startActivity(intent);
                } else if (appType == GridType.NATIVE_APP.value()) {//原生应用
                    // For native apps, only the menu whose name equals the formatted "enter"
                    // string (the one getCustomMenuFromCacheAndServer inserts) logs a count and
                    // launches the app. Any other menu name does nothing.
                    if (StringUtils.getNoneNullString(customMenu.getName()).equalsIgnoreCase(getString(R.string.enter, appName))) {
                        AnalysisUtil.eventTriggered(EventIdConstant.appendEventId("20000_01_03_", appCode), AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                        jumpNativeApp("", "");
                    }
                } else if (ListUtil.isEmpty(customMenu.getChild())) {//没有子菜单，直接进入
                    // A menu named like the "enter" string also starts a timed usage event keyed
                    // by appCode, in addition to the count event.
                    if (!TextUtils.isEmpty(customMenu.getUrl())) {//链接为空，无效
                        if (StringUtils.getNoneNullString(customMenu.getName()).equalsIgnoreCase(getString(R.string.enter, appName))) {
                            AnalysisUtil.eventTriggered(EventIdConstant.appendEventId("20000_01_03_", appCode), AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                            AnalysisUtil.eventTriggeredStart(EventIdConstant.appendEventId("20000_02_03_", appCode), AnalysisUtil.EventType.EVENT_TYPE_VALUE, EventIdConstant.MIC_APP_USE_TIME_REQUEST_CODE);
                        }
                        if (isTuCao(customMenu)) {//微小蜜下有吐槽工具栏
                            TuCaoHandler.Companion.jumpTuCao();
                        } else {
                            JumpParam param = new JumpParam(this, customMenu.getUrl());
                            param.setSource(appName);
                            WebAppActivity.jumpToWebPage(param);
                        }
                    } else {
                        // A childless menu without a URL acts only for the security assistant app,
                        // and only when its name matches the account or device-management string.
                        // Every other case does nothing.
                        if (StringUtils.getNoneNullString(appCode).equalsIgnoreCase(SECURITY_ASSISTANT_CODE)) {//安全助手的特殊处理
                            if (StringUtils.getNoneNullString(customMenu.getName()).equalsIgnoreCase(getResources().getString(R.string.mine_account))) {//用户账户安全的菜单
                                Intent intent = new Intent(this, AccountSecurityActivity.class);
                                startActivity(intent);
                            } else if (StringUtils.getNoneNullString(customMenu.getName()).equalsIgnoreCase(getResources().getString(R.string.device_manage))) {//登录设备管理的菜单
                                Intent intent = new Intent(this, DeviceManageActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    if (!ListUtil.isEmpty(customMenu.getChild())) {
                        // Example: a parent with two children sets the height to 2 *
                        // SINGLE_MENU_HEIGHT + MENU_BOTTOM_PADDING before the data is swapped in
                        // and the popup is shown.
                        menuListWindow.setHeight(customMenu.getChild().size() * SINGLE_MENU_HEIGHT + MENU_BOTTOM_PADDING);
                        appMenuListAdapter.setData(customMenu.getChild());
                        // Centres the popup under the tapped cell. A cell 400 px wide with a 280
                        // px popup gives (400 - 280) / 2 = 60. A cell narrower than the popup
                        // gives a negative value, which is clamped to 0 so the popup aligns with
                        // the cell's left edge.
                        int offerX = (v.getWidth() - MENU_CHILD_WIDTH) / 2;
                        if (offerX <= 0) {
                            offerX = 0;
                        }
                        menuListWindow.showAsDropDown(v, offerX, 0);
                    }
                }
            });
        }
        return bottomMenuView;
    }

    /**
     * 初始化菜单项之间的竖线
     *
     * @return
     */
    private View initVerticalDivider() {
        // A bare View of the default divider width and full height. No background is set here.
        View view = new View(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.default_divider), ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Clears and refills the bar on every menu reply. An empty menu list hides both the bar and
     * its divider. Afterwards, btn_front_more's bottom margin is raised by 53 dp when the bar is
     * visible, so the counter sits above the bar rather than over it.
     */
    private void resetBottomMenu() {
        if (!ListUtil.isEmpty(MySoftDataManager.getInstance().getCustomMenus())) {
            bottom_layout.setVisibility(View.VISIBLE);
            bottom_divider.setVisibility(View.VISIBLE);
            bottom_layout.removeAllViews();
            // For the WEI_XIAO_MI app, a customer-service icon is put first unless the gray switch
            // "HIDE-SERVICE" is on. Tapping it logs a count and opens the customer service URL
            // from Constant.
            if (WEI_XIAO_MI_APP_CODE.equalsIgnoreCase(appCode) && !GrayUtil.hasGray("HIDE-SERVICE")) {//微小蜜应用的客户专员服务
                ImageView service = new ImageView(this);
                LinearLayout.LayoutParams serviceParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                serviceParams.weight = 0.23f;
                service.setLayoutParams(serviceParams);
                service.setBackgroundResource(R.drawable.list_addressbook_bg_1);
                service.setScaleType(ImageView.ScaleType.CENTER);
                service.setImageResource(R.drawable.icon_service);
                service.setOnClickListener(v -> {
                    AnalysisUtil.eventTriggered("20000_02_04", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                    JumpParam param = new JumpParam(this, Constant.getCustomerServiceURL());
                    param.setSource(appName);
                    WebAppActivity.jumpToWebPage(param);
                });
                bottom_layout.addView(service);
                if (MySoftDataManager.getInstance().getCustomMenus().size() > 0) {
                    View vDivider = initVerticalDivider();
                    bottom_layout.addView(vDivider);
                }
            }
            for (int index = 0; index < MySoftDataManager.getInstance().getCustomMenus().size(); index++) {
                AppCustomMenu menu = (AppCustomMenu) MySoftDataManager.getInstance().getCustomMenus().get(index);
                // No cell gets a horizontal divider. Every cell except the last gets a vertical
                // divider: with three menus, indexes 0 and 1 get one and index 2 does not.
                View bottomMenuView = initBottomMenu(menu, false, index != (MySoftDataManager.getInstance().getCustomMenus().size() - 1));
                bottom_layout.addView(bottomMenuView);
            }
        } else {
            bottom_layout.setVisibility(View.GONE);
            bottom_divider.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_front_more.getLayoutParams();
        params.rightMargin = DensityUtils.dip2px(10);
        if (bottom_layout.getVisibility() == View.VISIBLE) {
            params.bottomMargin = DensityUtils.dip2px(7) + DensityUtils.dip2px(53);
        } else {
            params.bottomMargin = DensityUtils.dip2px(7);
        }
        btn_front_more.setLayoutParams(params);
    }


    /**
     * 获取自定义菜单
     */
    private void getCustomMenuFromCacheAndServer() {
        // Schedule, "20007" and native apps get a single locally built menu named with the "enter"
        // string formatted with appName, and no URL. The rebuild is queued on mHandler rather than
        // called directly. Other apps first parse a per-user cache file,
        // userId/worklist/<appCode>_custom_menu.json, ignoring any read or parse error, and then
        // request the menus from the server whether or not the cache worked.
        if (appCode.equalsIgnoreCase(SCHEDULE_CODE)
                || appCode.equalsIgnoreCase("20007")
                || appType == GridType.NATIVE_APP.value()) {//行程、原生应用等只展示进入菜单
            MySoftDataManager.getInstance().getCustomMenus().clear();
            AppCustomMenu menu = new AppCustomMenu();
            menu.setName(getString(R.string.enter, appName));
            MySoftDataManager.getInstance().getCustomMenus().add(menu);
            mHandler.sendEmptyMessage(GET_CUSTOM_MENU_SUCCESS);
        } else {
            try {
                String userId = (String) SpfUtil.getValue("wzs_user_id", "");
                byte[] dataBytes = FileUtil.readFileFromStorage(MySoftDataManager.getInstance().getContext(), userId + "/worklist/" + appCode + "_custom_menu.json");
                if (null != dataBytes && dataBytes.length > 0) {
                    JSONObject jsonObject = new JSONObject(new String(dataBytes, "utf-8"));
                    MsgV3HttpService.parseCustomMenu(this, mHandler, jsonObject, appCode);
                }
            } catch (Exception e) {

            }
            MsgV3HttpService.getCustomMenu(this, mHandler, appCode);
        }
    }


    /**
     * Removes every registration made in onCreateView and nulls each reference, so a second call
     * skips it. It also dismisses the delete dialog. The shared detail list is cleared so the next
     * screen using MySoftDataManager does not start with this app's messages.
     */
    @Override
    public void onDestroy() {
        if (null != bussinessStatusChangeObserver) {
            getContentResolver().unregisterContentObserver(bussinessStatusChangeObserver);
            bussinessStatusChangeObserver = null;
        }
        if (null != bussinessProcessRemovedObserver) {
            getContentResolver().unregisterContentObserver(bussinessProcessRemovedObserver);
            bussinessProcessRemovedObserver = null;
        }
        if (null != myReceiver) {
            LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().getContext()).unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        if (null != mDotObserver) {
            getContentResolver().unregisterContentObserver(mDotObserver);
            mDotObserver = null;
        }
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        MySoftDataManager.getInstance().getMsgDetails().clear();
        detailWrite = null;
        detailLook = null;
        detailInto = null;
        super.onDestroy();
    }

    //消息详情列表的监听
    private MsgDetailListAdapter.IbinderViewListener<BaseMsgEntity> mIbinderViewListener = new MsgDetailListAdapter.IbinderViewListener<BaseMsgEntity>() {
        // Fills one row by the adapter's item type: text, single news, multi news or OA. Rows are
        // recycled, so every branch resets visibility, text and child views rather than assuming a
        // fresh layout.
        @Override
        public void onBinderView(int position, View convertView, ViewGroup parent, MsgDetailListAdapter.Holder holder, ArrayList<BaseMsgEntity> datas) {
            if (null != holder.waterLayout) {
                holder.waterLayout.setShowWater(showWaterMark);
            }
            int itemViewType = 0;
            if (ListUtil.isNotOutOfBounds(datas, position)) {
                BaseMsgEntity baseMsgEntity = datas.get(position);
                if (null != baseMsgEntity && null != msgDetailListAdapter) {
                    itemViewType = msgDetailListAdapter.getMSItemViewType(position);
                    if (MsgDetailListAdapter.ItemType.TEXT.value == itemViewType) {//文本消息
                        // The text is converted to HTML line breaks and rendered. Its URLSpans are
                        // then replaced with MyClickSpan, so a link tap opens the web page with
                        // this message's id. LinkMovementMethod is what makes those spans receive
                        // taps.
                        DisplayImageView(R.drawable.img_placeholder_6, R.drawable.img_placeholder_6, holder.icon, appLogoUrl, false);
                        TextMsgEntity textEntity = (TextMsgEntity) baseMsgEntity;
                        holder.time.setText(formatDetailTime(StringUtils.getNoneNullString(textEntity.getMsg_time())));
                        holder.content.setText(Html.fromHtml(replaceNewLine(textEntity.getContent())));
                        holder.content.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.content.setText(replaceUrlSpan(holder.content.getText(), textEntity.getMsg_id()));
                    } else if (MsgDetailListAdapter.ItemType.NEWS_SINGLE.value == itemViewType) {//单条图文消息
                        final LinkMsgEntity entity = (LinkMsgEntity) baseMsgEntity;
                        holder.time.setText(formatDetailTime(StringUtils.getNoneNullString(entity.getMsg_time())));
                        if (TextUtils.isEmpty(entity.getTitle())) {
                            holder.title.setVisibility(View.GONE);
                        } else {
                            holder.title.setVisibility(View.VISIBLE);
                            holder.title.setText(entity.getTitle());
                        }
                        if (TextUtils.isEmpty(entity.getPicUrl())) {
                            holder.image.setVisibility(View.GONE);
                        } else {
                            // The image spans the screen width minus 29 dp, and its height follows
                            // NEWS_IMAGE_SCALE. For an 800 px wide result, the height is (int)(800
                            // * 0.5557333) = 444 px.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams(); //取图片控件当前的布局参数
                            params.width = DensityUtils.screenWidth - DensityUtils.dip2px(29);
                            params.height = (int) (params.width * NEWS_IMAGE_SCALE);// 控件的高强制设成宽的比例
                            holder.image.setLayoutParams(params); //使设置好的布局参数应用到图片控件
                            holder.image.setVisibility(View.VISIBLE);
                            DisplayImageView(R.drawable.bg_multi_news_item_top_normal, R.drawable.bg_multi_news_item_top_normal, holder.image, entity.getPicUrl(), false);
                        }
                        holder.content.setText(Html.fromHtml(replaceNewLine(entity.getDescription())));
                        holder.content.setText(replaceUrlSpan(holder.content.getText(), entity.getMsg_id()));
                    } else if (MsgDetailListAdapter.ItemType.NEWS_MULTI.value == itemViewType) {//多条图文消息
                        final LinkMsgEntity entity = (LinkMsgEntity) baseMsgEntity;
                        if (null != holder.time) {
                            holder.time.setText(formatDetailTime(StringUtils.getNoneNullString(entity.getMsg_time())));
                        }
                        // The multi-news header image uses RelativeLayout params and a 28 dp
                        // inset, but the same ratio. It is always shown even when picUrl is empty.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams(); //取图片控件当前的布局参数
                        params.width = DensityUtils.screenWidth - DensityUtils.dip2px(28);
                        params.height = (int) (params.width * NEWS_IMAGE_SCALE);// 控件的高强制设成宽的比例
                        holder.image.setLayoutParams(params); //使设置好的布局参数应用到图片控件
                        holder.image.setVisibility(View.VISIBLE);
                        DisplayImageView(R.drawable.bg_multi_news_item_top_normal, R.drawable.bg_multi_news_item_top_normal, holder.image, entity.getPicUrl(), false);
                        if (StringUtils.isNull(entity.getTitle())) {
                            holder.content.setVisibility(View.GONE);
                        } else {
                            holder.content.setVisibility(View.VISIBLE);
                            holder.content.setText(entity.getTitle());
                        }
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Recycled rows still hold the sub-items of their previous message, so
                        // they are removed before this message's sub-items are added.
                        holder.formLayout.removeAllViews();
                        // A header tap with a non-empty URL logs the message id, title and URL,
                        // then opens the URL according to appType. Any other appType only logs.
                        holder.topLayout.setOnClickListener(v -> {
                            if (!TextUtils.isEmpty(entity.getUrl())) {//链接为空，无效
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("id", entity.getMsg_id());
                                    object.put("title", entity.getTitle());
                                    object.put("url", entity.getUrl());
                                    AnalysisUtil.eventTriggered(EventIdConstant.appendEventId("20000_01_02_", appCode), AnalysisUtil.EventType.EVENT_TYPE_COUNT, object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (appType == GridType.H5_APP.value()) {//H5应用
                                    AnalysisUtil.eventTriggeredStart(EventIdConstant.appendEventId("20000_02_03_", appCode), AnalysisUtil.EventType.EVENT_TYPE_VALUE, EventIdConstant.MIC_APP_USE_TIME_REQUEST_CODE);
                                    jumpUrl(MsgDetailListActivity.this, entity.getShare_type(), entity.getPicUrl(), entity.getTitle(), entity.getDescription(), entity.getUrl(), entity.getMsg_id(), appName);
                                } else if (appType == GridType.NATIVE_APP.value()) {
                                    jumpNativeApp(entity.getMsg_id(), entity.getUrl());
                                }
                            }
                        });
                        // Returns false, leaving the long press unconsumed by this view.
                        holder.topLayout.setOnLongClickListener(v -> {
                            return false;
                        });
                        int index = 0;
                        // Each sub-item is inflated against parent without being attached, then
                        // added to formLayout. All but the last get a divider and the middle
                        // background, and the last gets the bottom background; the watermark
                        // variant is chosen by showWaterMark. With three sub-items, indexes 0 and
                        // 1 get the divider and index 2 gets the bottom style.
                        for (LinkMsgEntity.SubMsgItem subMsgItem : entity.getSubMsgItemList()) {
                            View itemView = inflater.inflate(R.layout.view_news_multi_msg_sub_item, parent, false);
                            TextView content = (TextView) itemView.findViewById(R.id.content);
                            ImageView icon_image = (ImageView) itemView.findViewById(R.id.icon_image);
                            View hDivider = (View) itemView.findViewById(R.id.hDivider);
                            DisplayImageView(R.drawable.img_placeholder_3, R.drawable.img_placeholder_3, icon_image, subMsgItem.getPicUrl(), false);
                            content.setText(StringUtils.getNoneNullString(subMsgItem.getTitle()));
                            holder.formLayout.addView(itemView);
                            if (index < entity.getSubMsgItemList().size() - 1) {
                                hDivider.setVisibility(View.VISIBLE);
                                if (showWaterMark) {
                                    ViewUtil.setBackground(itemView, ContextCompat.getDrawable(MsgDetailListActivity.this, R.drawable.bg_multi_news_sub_item_water));
                                } else {
                                    ViewUtil.setBackground(itemView, ContextCompat.getDrawable(MsgDetailListActivity.this, R.drawable.bg_multi_news_sub_item));
                                }
                            } else {
                                hDivider.setVisibility(View.GONE);
                                if (showWaterMark) {
                                    ViewUtil.setBackground(itemView, ContextCompat.getDrawable(MsgDetailListActivity.this, R.drawable.bg_multi_news_sub_item_bottom_water));
                                } else {
                                    ViewUtil.setBackground(itemView, ContextCompat.getDrawable(MsgDetailListActivity.this, R.drawable.bg_multi_news_sub_item_bottom));
                                }
                            }
                            itemView.setOnClickListener(v -> {
                                if (!TextUtils.isEmpty(subMsgItem.getUrl())) {//链接为空，无效
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("id", entity.getMsg_id());
                                        object.put("title", subMsgItem.getTitle());
                                        object.put("url", subMsgItem.getUrl());
                                        AnalysisUtil.eventTriggered(EventIdConstant.appendEventId("20000_01_02_", appCode), AnalysisUtil.EventType.EVENT_TYPE_COUNT, object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (appType == GridType.H5_APP.value()) {//H5应用
                                        AnalysisUtil.eventTriggeredStart(EventIdConstant.appendEventId("20000_02_03_", appCode), AnalysisUtil.EventType.EVENT_TYPE_VALUE, EventIdConstant.MIC_APP_USE_TIME_REQUEST_CODE);
                                        jumpUrl(MsgDetailListActivity.this, entity.getShare_type(), subMsgItem.getPicUrl(), subMsgItem.getTitle(), subMsgItem.getDescription(), subMsgItem.getUrl(), entity.getMsg_id(), appName);
                                    } else if (appType == GridType.NATIVE_APP.value()) {
                                        jumpNativeApp(entity.getMsg_id(), subMsgItem.getUrl());
                                    }
                                }
                            });
                            itemView.setOnLongClickListener(v -> {
                                return false;
                            });
                            index++;
                        }
                    } else if (MsgDetailListAdapter.ItemType.OA.value == itemViewType) {//OA消息
                        // A blank bgcolor passes an empty string, with Color.WHITE given to
                        // ColorUtil.getColor as the fallback for the tag background.
                        final OaMsgEntity oaMsgEntity = (OaMsgEntity) baseMsgEntity;
                        holder.time.setText(formatDetailTime(StringUtils.getNoneNullString(oaMsgEntity.getMsg_time())));
                        if (StringUtils.isNull(oaMsgEntity.getBgcolor())) {
                            setMsgTitleColor(holder.type, "");
                        } else {
                            setMsgTitleColor(holder.type, oaMsgEntity.getBgcolor());
                        }
                        if (!TextUtils.isEmpty(oaMsgEntity.getText())) {
                            holder.type.setVisibility(View.VISIBLE);
                            holder.type.setText(oaMsgEntity.getText());
                        } else {
                            holder.type.setVisibility(View.GONE);
                        }
                        if (TextUtils.isEmpty(oaMsgEntity.getTitle())) {
                            holder.title.setVisibility(View.GONE);
                        } else {
                            holder.title.setVisibility(View.VISIBLE);
                            holder.title.setText(oaMsgEntity.getTitle());
                        }
                        if (TextUtils.isEmpty(oaMsgEntity.getContent())) {
                            holder.content.setVisibility(View.GONE);
                        } else {
                            holder.content.setVisibility(View.VISIBLE);
                            // A positive max-line count truncates with an ellipsis. Otherwise the
                            // limit and the ellipsis are cleared, because a recycled row may still
                            // carry the previous message's limit.
                            if (oaMsgEntity.getContent_max_line() > 0) {
                                holder.content.setMaxLines(oaMsgEntity.getContent_max_line());
                                holder.content.setEllipsize(TextUtils.TruncateAt.END);
                            } else {
                                holder.content.setMaxLines(Integer.MAX_VALUE);
                                holder.content.setEllipsize(null);
                            }
                            holder.content.setText(Html.fromHtml(replaceNewLine(oaMsgEntity.getContent())));
                            holder.content.setText(replaceUrlSpan(holder.content.getText(), oaMsgEntity.getMsg_id()));
                        }
                        // The action button is hidden only when there is no msg_url and the scheme
                        // is not whitelisted. The write-report scheme shows the write label and
                        // icon, and everything else shows look-detail. The drawables already have
                        // bounds from initView.
                        if (TextUtils.isEmpty(oaMsgEntity.getMsg_url()) && !SchemeUtil.checkYzsActionWhite(oaMsgEntity.getScheme_url())) {
                            holder.menu.setVisibility(View.GONE);
                        } else {
                            holder.menu.setVisibility(View.VISIBLE);
                            if (YZS_ACTION.WRITE_REPORT.value().equalsIgnoreCase(oaMsgEntity.getScheme_url())) {
                                holder.menu.setText(R.string.wr_write_now);
                                holder.menu.setCompoundDrawables(detailWrite, null, detailInto, null);
                            } else {
                                holder.menu.setText(R.string.msg_look_detail);
                                holder.menu.setCompoundDrawables(detailLook, null, detailInto, null);
                            }
                        }
                        // Each non-null map in the form becomes one label built from its first
                        // entry (see IteratorEntity): a grey key and a dark value. A map with no
                        // entries still adds a blank label. All labels share one params object
                        // with a 6 dp top margin.
                        ArrayList<TextView> labels = new ArrayList<>();
                        ArrayList<HashMap<String, String>> infos = oaMsgEntity.getForm();
                        if (null != infos) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.topMargin = DensityUtils.dip2px(6);
                            for (int index = 0; index < infos.size(); index++) {
                                HashMap<String, String> info = infos.get(index);
                                if (null != info) {
                                    TextView label = new TextView(MsgDetailListActivity.this);
                                    Map.Entry<String, String> entry = IteratorEntity(info);
                                    if (null != entry) {
                                        label.setText(Html.fromHtml(appendFormStr(entry.getKey(), entry.getValue())));

                                    }
                                    label.setLayoutParams(params);
                                    label.setTextSize(14f);
                                    labels.add(label);
                                }
                            }
                        }
                        SpannableStringBuilder spannableStr = appendRichText(oaMsgEntity);
                        if (null != spannableStr) {
                            holder.rich.setVisibility(View.VISIBLE);
                            holder.rich.setText(spannableStr);
                        } else {
                            holder.rich.setVisibility(View.GONE);
                        }
                        if (labels.size() > 0) {
                            holder.formLayout.setVisibility(View.VISIBLE);
                            holder.formLayout.removeAllViews();
                            for (int index = 0; index < labels.size(); index++) {
                                holder.formLayout.addView(labels.get(index));
                            }
                        } else {
                            holder.formLayout.setVisibility(View.GONE);
                        }
                        // The footer has four cases. With both values, the count goes left and the
                        // relation right. With only the relation, it moves left and the right side
                        // is INVISIBLE. With only the count, the right side is INVISIBLE. With
                        // neither, both are GONE, which hides otherLayout below.
                        if (!TextUtils.isEmpty(oaMsgEntity.getFile_count())) {
                            holder.leftTextView.setVisibility(View.VISIBLE);
                            holder.leftTextView.setText(oaMsgEntity.getFile_count());
                        } else {
                            holder.leftTextView.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(oaMsgEntity.getRelation())) {
                            if (holder.leftTextView.getVisibility() == View.GONE) {//左边没有数据
                                holder.leftTextView.setVisibility(View.VISIBLE);
                                holder.leftTextView.setText(oaMsgEntity.getRelation());
                                holder.rightTextView.setVisibility(View.INVISIBLE);
                            } else {
                                holder.rightTextView.setText(oaMsgEntity.getRelation());
                                holder.rightTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (holder.leftTextView.getVisibility() == View.GONE) {
                                holder.rightTextView.setVisibility(View.GONE);
                            } else {
                                holder.rightTextView.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (holder.leftTextView.getVisibility() == View.GONE && holder.rightTextView.getVisibility() == View.GONE) {
                            holder.otherLayout.setVisibility(View.GONE);
                        } else {
                            holder.otherLayout.setVisibility(View.VISIBLE);
                        }
                        // The status colour falls back to #bbbbbb when the message's colour string
                        // is not usable by ColorUtil.getColor.
                        if (!TextUtils.isEmpty(oaMsgEntity.getYwstatus_text())) {
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setText(oaMsgEntity.getYwstatus_text());
                            int statusColor = ColorUtil.getColor(oaMsgEntity.getYwstatus_color(), Color.parseColor("#bbbbbb"));
                            holder.status.setTextColor(statusColor);
                        } else {
                            holder.status.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    //长按消息弹出删除窗口
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        // The item id, not the position, indexes msgDatas, and the dialog opens only in the NORMAL
        // state. Returning true in every case consumes the long press, so no item click follows
        // it.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final int index = (int) id;
            if (null != msgDetailListAdapter && msgDetailListAdapter.getState() == MultiStateListView.State.NORMAL
                    && ListUtil.isNotOutOfBounds(msgDatas, index)) {
                BaseMsgEntity baseMsgEntity = msgDatas.get(index);
                showPopWindow(MsgDetailListActivity.this, baseMsgEntity);
            }
            return true;
        }
    };

    /**
     * 展示是否删除消息的弹出窗口
     */
    private void showPopWindow(final Context context, BaseMsgEntity itemData) {
        // Any dialog already open is dismissed and replaced. The content view is set after show(),
        // because an AlertDialog's window content is created when it is shown. Delete sends a
        // server request only for a non-empty id, and the local row is removed when
        // DELETE_MESSAGE_DETAIL_SUCCESS returns that id.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        final String msgId = itemData.getMsg_id();
        popupWindow = new AlertDialog.Builder(this).create();
        popupWindow.show();
        popupWindow.getWindow().setContentView(R.layout.msg_detail_delete_pop_up_window);
        TextView delete = (TextView) popupWindow.findViewById(R.id.delete);
        delete.setOnClickListener(v -> {
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (!TextUtils.isEmpty(msgId)) {
                MsgV3HttpService.deleteMessageDetail(context, mHandler, msgId, appCode);
            }
        });
    }

    //初始化界面
    private void initView() {
        // Pull-down is disabled for search entries. Otherwise it does one of three things: it
        // stops at once when there is no MessageItem; it does a first load when the list is empty;
        // or it requests DEFAULT_QUERY_COUNT messages older (QUERY_DIRECT_BACK) than msgDatas'
        // first entry, the oldest one shown, into the shared detail list.
        initHeadView();
        swipe_container = findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeResources(R.color.tab_text_color_selected, R.color.tab_text_color_selected, R.color.tab_text_color_selected, R.color.tab_text_color_selected);
        if (fromSearch) {
            swipe_container.setEnabled(false);
            swipe_container.setOnRefreshListener(null);
        } else {
            swipe_container.setEnabled(true);
            swipe_container.setOnRefreshListener(() -> {
                if (null != mMessageItem) {//手动下拉刷新
                    if (ListUtil.isEmpty(msgDatas)) {
                        getMsgDetailListFromServer();
                    } else {
                        refreshByHands = true;
                        boolean res = MsgV3HttpService.getMessageDetail(this, mHandler, mMessageItem.getTenant_id(), mMessageItem.getApp_code()
                                , msgDatas.get(0).getMsg_id(), DEFAULT_QUERY_COUNT, QUERY_DIRECT_BACK
                                , MySoftDataManager.getInstance().getMsgDetails(), refreshByHands);
                        // The request was not sent, so the manual flag is undone here; otherwise a
                        // later ordinary load would be treated as a pull-down and would not
                        // scroll.
                        if (!res) {
                            refreshByHands = false;
                            swipe_container.setRefreshing(false);
                            ToastUtil.showToastDefault(R.string.no_net);
                        }
                    }
                } else {
                    swipe_container.setRefreshing(false);
                }
            });
        }
        lisitView = findViewById(R.id.refreshListView);
        onScrollListenerImple = new OnScrollListenerImple();
        onScrollListenerImple.setScrollInterface(this);
        lisitView.setOnScrollListener(onScrollListenerImple);
        // The adapter is created on the static msgDatas, which setDetailListData refills in place
        // before passing it again through setData.
        msgDetailListAdapter = new MsgDetailListAdapter(this, msgDatas);
        msgDetailListAdapter.setIbinderViewListener(mIbinderViewListener);
        lisitView.setAdapter(msgDetailListAdapter);
        // The id indexes msgDatas and only rows in the NORMAL state react. Only single-news and OA
        // rows record selectedMsgId, so only they can be refreshed or removed by onHideToVisible.
        // OA rows carry no picture URL, so picUrl stays empty for them.
        lisitView.setOnItemClickListener((parent, view, itemPosition, id) -> {
            int position = (int) id;
            if (null != msgDetailListAdapter && msgDetailListAdapter.getState() == MultiStateListView.State.NORMAL
                    && ListUtil.isNotOutOfBounds(msgDatas, position)) {
                BaseMsgEntity baseMsgEntity = msgDatas.get(position);
                int itemViewType = msgDetailListAdapter.getMSItemViewType(position);
                String msg_url = "";//消息的跳转地址
                String scheme_url = "";//消息通过SchemeUtil跳转的地址
                String title = "";
                String description = "";
                String picUrl = "";
                int shareType = baseMsgEntity.getShare_type();
                if (MsgDetailListAdapter.ItemType.TEXT.value == itemViewType) {//文本消息
                    TextMsgEntity mTextEntity = (TextMsgEntity) baseMsgEntity;
                    title = mTextEntity.getContent();
                } else if (MsgDetailListAdapter.ItemType.NEWS_SINGLE.value == itemViewType) {//单条图文消息
                    LinkMsgEntity textEntity = (LinkMsgEntity) baseMsgEntity;
                    msg_url = textEntity.getUrl();
                    selectedMsgId = baseMsgEntity.getMsg_id();
                    title = textEntity.getTitle();
                    description = textEntity.getDescription();
                    picUrl = textEntity.getPicUrl();
                } else if (MsgDetailListAdapter.ItemType.OA.value == itemViewType) {//OA消息
                    OaMsgEntity oaMsgEntity = (OaMsgEntity) baseMsgEntity;
                    msg_url = oaMsgEntity.getMsg_url();
                    scheme_url = oaMsgEntity.getScheme_url();
                    selectedMsgId = baseMsgEntity.getMsg_id();
                    title = oaMsgEntity.getTitle();
                    description = oaMsgEntity.getContent();
                }
                if (MsgDetailListAdapter.ItemType.TEXT.value == itemViewType
                        || MsgDetailListAdapter.ItemType.NEWS_MULTI.value == itemViewType) {//文本消息不处理点击事件,多条图文消息由子项处理

                } else {
                    // msg_url takes priority. A whitelisted scheme_url runs only when msg_url is
                    // empty, and the tap is logged with the scheme as its URL before SchemeUtil
                    // executes it.
                    if (!TextUtils.isEmpty(msg_url)) {//链接为空，无效
                        try {
                            JSONObject object = new JSONObject();
                            object.put("id", baseMsgEntity.getMsg_id());
                            object.put("title", title);
                            object.put("url", msg_url);
                            AnalysisUtil.eventTriggered(EventIdConstant.appendEventId("20000_01_02_", appCode), AnalysisUtil.EventType.EVENT_TYPE_COUNT, object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (appType == GridType.H5_APP.value()) {//H5应用
                            AnalysisUtil.eventTriggeredStart(EventIdConstant.appendEventId("20000_02_03_", appCode), AnalysisUtil.EventType.EVENT_TYPE_VALUE, EventIdConstant.MIC_APP_USE_TIME_REQUEST_CODE);
                            jumpUrl(MsgDetailListActivity.this, shareType, picUrl, title, description, msg_url, baseMsgEntity.getMsg_id(), appName);
                        } else if (appType == GridType.NATIVE_APP.value()) {
                            jumpNativeApp(baseMsgEntity.getMsg_id(), msg_url);
                        }
                    } else if (SchemeUtil.checkYzsActionWhite(scheme_url)) {// 消息scheme白名单判断
                        try {
                            JSONObject object = new JSONObject();
                            object.put("id", baseMsgEntity.getMsg_id());
                            object.put("title", title);
                            object.put("url", scheme_url);
                            AnalysisUtil.eventTriggered(EventIdConstant.appendEventId("20000_01_02_", appCode), AnalysisUtil.EventType.EVENT_TYPE_COUNT, object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SchemeUtil.execAction(MsgDetailListActivity.this, scheme_url);
                    }
                }
            }
        });
        // Deleting by long press is offered only outside search, since a search entry shows a
        // single message not backed by a server load.
        if (!fromSearch) {
            lisitView.setOnItemLongClickListener(onItemLongClickListener);
        }
        bottom_layout = findViewById(R.id.bottom_layout);
        bottom_divider = (View) findViewById(R.id.bottom_divider);


        btn_front_more = (TextView) findViewById(R.id.btn_front_more);
        // The touch area is enlarged by 7 on each side. Tapping scrolls the list to the newest
        // messages and hides the counter.
        ViewUtil.enlargeClickRect(btn_front_more, 7, 7, 7, 7);
        btn_front_more.setVisibility(View.GONE);
        btn_front_more.setOnClickListener(v -> {
            setDetailListData(true);
            btn_front_more.setVisibility(View.GONE);
        });

        // Bounds are set once here, because OA rows pass these drawables to setCompoundDrawables,
        // which draws only within the bounds.
        detailLook = ContextCompat.getDrawable(this, R.drawable.icon_msg_look_detail);
        detailLook.setBounds(0, 0, detailLook.getIntrinsicWidth(), detailLook.getIntrinsicHeight());
        detailWrite = ContextCompat.getDrawable(this, R.drawable.icon_msg_write);
        detailWrite.setBounds(0, 0, detailWrite.getIntrinsicWidth(), detailWrite.getIntrinsicHeight());
        detailInto = ContextCompat.getDrawable(this, R.drawable.into_icon);
        detailInto.setBounds(0, 0, detailInto.getIntrinsicWidth(), detailInto.getIntrinsicHeight());
    }

    /**
     * Does nothing for a null or empty URL. For any share type other than LIMIT, the shared
     * ShareBean is filled with the picture, title, URL and the description rendered from HTML to
     * plain text. The web page is then opened with the share type, message id and source.
     */
    public static void jumpUrl(Activity context, int shareType, String picUrl, String title, String description, String url, String msgId, String source) {
        if (!StringUtils.isNull(url)) {
            if (shareType == ShareType.LIMIT.value()) {//暂不分享
            } else {
                ShareBean shareBean = MySoftDataManager.getInstance().getShareBean();
                shareBean.setLogoUrl(picUrl);
                shareBean.setTitle(title);
                shareBean.setContent(Html.fromHtml(MsgDetailListActivity.replaceNewLine(description)).toString());
                shareBean.setUrl(url);
            }
            JumpParam param = new JumpParam(context, url);
            param.setShareType(shareType);
            param.setMsgId(msgId);
            param.setSource(source);
            WebAppActivity.jumpToWebPage(param);
        }
    }

    //初始化头部控件布局
    private void initHeadView() {
        // The left label shows appName. The second right button becomes the do-not-disturb
        // settings entry only outside search and only when avoidDisturb is OFF or ON. It passes
        // the app's name, code, logo, mode and tenant to SetMsgAvoidDisturbActivity.
        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(StringUtils.getNoneNullString(appName));
        setRightOneVisibility(View.GONE);
        if (fromSearch) {
            setRightTwoVisibility(View.GONE);
        } else {
            if (avoidDisturb == AvoidDisturbMode.OFF.value() || avoidDisturb == AvoidDisturbMode.ON.value()) {
                setRightTwoVisibility(View.VISIBLE);
                setRightTwoBackground(R.drawable.icon_msg_setting);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(20),
                        DensityUtils.dip2px(20));
                params.rightMargin = DensityUtils.dip2px(0);
                setRightTwoLayoutParams(params);
                setRightTwoLayoutClickListener(v -> {
                    Intent settingRingIntent = new Intent(this, SetMsgAvoidDisturbActivity.class);
                    settingRingIntent.putExtra("appName", appName);
                    settingRingIntent.putExtra("appCode", appCode);
                    settingRingIntent.putExtra("appLogoUrl", appLogoUrl);
                    settingRingIntent.putExtra("avoidDisturb", avoidDisturb);
                    settingRingIntent.putExtra("tenantId", tenantId);//应用所属的租户id
                    startActivity(settingRingIntent);
                });
            } else {
                setRightTwoVisibility(View.GONE);
            }
        }
    }


    /**
     * 转换\n为<br>
     *
     * @param s
     * @return
     */
    public static String replaceNewLine(String s) {
        // \r\n is replaced first, so a Windows line ending becomes one break rather than two. For
        // example, "a\r\nb\rc" becomes "a<br />b<br />c".
        String content = StringUtils.getNoneNullString(s);
        content = content.replaceAll("\r\n", "<br />");
        content = content.replaceAll("\n", "<br />");
        content = content.replaceAll("\r", "<br />");
        return StringUtils.getNoneNullString(content);
    }

    /**
     * Each URLSpan is removed and a MyClickSpan with the same URL and the given message id is set
     * over the same range, so link taps go through this activity's web page and dialog check.
     */
    private Spannable replaceUrlSpan(CharSequence text, String msgId) {
        Spannable sp = new SpannableString(StringUtils.getNoneNullString(text));
        URLSpan[] urlSpans = sp.getSpans(0, sp.length(), URLSpan.class);
        //逐个替换
        for (URLSpan uRLSpan : urlSpans) {
            int start = sp.getSpanStart(uRLSpan);
            int end = sp.getSpanEnd(uRLSpan);
            sp.removeSpan(uRLSpan);
            MyClickSpan span = new MyClickSpan(uRLSpan.getURL(), msgId);
            sp.setSpan(span, start, end, 0);
        }
        return sp;
    }

    /**
     * Draws links in the paint's link colour with an underline. A tap opens the URL as a web page
     * carrying the message id and appName, but is ignored while the delete dialog is showing.
     */
    private class MyClickSpan extends URLSpan {
        private String msgId = "";

        public MyClickSpan(String url, String msgId) {
            super(url);
            this.msgId = msgId;
        }

        /**
         * 改变字体的颜色，设置下划线
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(true);
        }

        /**
         * 点击链接时的响应，可以获取到URL
         */
        @Override
        public void onClick(View widget) {
            if (null == popupWindow || !popupWindow.isShowing()) {
                JumpParam param = new JumpParam(MsgDetailListActivity.this, getURL());
                param.setMsgId(msgId);
                param.setSource(appName);
                WebAppActivity.jumpToWebPage(param);
            }
        }
    }

    /**
     * 拼接Rich字段
     *
     * @param oaMsgEntity
     * @return
     */
    private SpannableStringBuilder appendRichText(OaMsgEntity oaMsgEntity) {
        // Uses only the first entry of the rich map: the key is bold, 30 sp and grey, and the
        // value is 13 sp and darker. For the key "Total" and value "120", the text is "Total120",
        // with key spans over 0..5 and value spans over 5..8. A missing map or empty text returns
        // null, which hides the rich view.
        if (null != oaMsgEntity) {
            Map.Entry<String, String> entry = IteratorEntity(oaMsgEntity.getRich());
            if (null != entry) {
                String key = StringUtils.getNoneNullString(entry.getKey());
                String title = StringUtils.getNoneNullString(entry.getValue());
                String text = key + title;
                if (text.length() > 0) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    try {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(30)), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#929292")), 0, key.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(13)), key.length(), text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#52575a")), key.length(), text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        return builder;
                    } catch (Exception e) {

                    }
                    return builder;
                }
            }
        }
        return null;
    }

    //格式化消息详情时间
    private String formatDetailTime(String timeStr) {
        // Any parse failure is logged and the raw string is shown instead.
        String result = "";
        try {
            Date date = ConvertToDate(timeStr);
            result = ConvertToString(date);
        } catch (Exception e) {
            LogUtil.i(this.getClass(), e);
            result = StringUtils.getNoneNullString(timeStr);
        }
        return result;
    }

    private String ConvertToString(Date date) {
        // Builds today's midnight from the current time. Times in [midnight, midnight + 24 h) show
        // only HH:mm. Times in the 24 hours before midnight show the yesterday string followed by
        // HH:mm. Everything else uses the full yyyy/MM/dd HH:mm pattern. The day length 24 * 60 *
        // 60 * 1000 = 86,400,000 fits in an int before being added to the long millis.
        SimpleDateFormat dfFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        Calendar current = Calendar.getInstance();

        Calendar today = Calendar.getInstance();    //今天

        today.set(Calendar.YEAR, current.get(Calendar.YEAR));
        today.set(Calendar.MONTH, current.get(Calendar.MONTH));
        today.set(Calendar.DAY_OF_MONTH,
                current.get(Calendar.DAY_OF_MONTH));
        //  Calendar.HOUR——12小时制的小时数 Calendar.HOUR_OF_DAY——24小时制的小时数
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND,0);
        Calendar thisTime = Calendar.getInstance();
        thisTime.setTime(date);

        if (thisTime.getTimeInMillis() >= today.getTimeInMillis()
                && thisTime.getTimeInMillis() < (today.getTimeInMillis() + 24 * 60 * 60 * 1000)) {
            dfFormat = new SimpleDateFormat("HH:mm");
        } else if (thisTime.getTimeInMillis() >= (today.getTimeInMillis() - 24 * 60 * 60 * 1000)
                && thisTime.getTimeInMillis() < today.getTimeInMillis()) {

            dfFormat = new SimpleDateFormat(getString(R.string.yesterday)
                    + " HH:mm");
        }
        return dfFormat.format(date);
    }

    /**
     * Slashes become dashes so both separators parse with one pattern, after
     * DateUtil.preProcessTime adjusts the text. Parse errors propagate to formatDetailTime, which
     * falls back to the raw string.
     */
    private Date ConvertToDate(String strCMSTime) throws Exception {
        // 这里将斜杠处理成横杠
        strCMSTime = strCMSTime.replaceAll("/", "-");
        strCMSTime = DateUtil.preProcessTime(strCMSTime);
        SimpleDateFormat dfFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dfFormat.parse(strCMSTime);
    }

    /**
     * Builds an HTML fragment with a grey label and a darker value, separated by a space. Both
     * values are inserted as is, so any markup in them is interpreted by Html.fromHtml.
     */
    private String appendFormStr(String label, String text) {
        String sourceStr = "<font color=\"#929292\" >"
                + label
                + "</font>"
                + " <font color=\"#52575a\" >"
                + text
                + "</font>";
        return sourceStr;
    }

    /**
     * Returns the first entry in the map's iteration order, or null for a null or empty map.
     * HashMap iteration order does not follow insertion order, so for a map with several entries
     * which one is shown is not fixed by how it was built.
     */
    private <T> Map.Entry<T, T> IteratorEntity(HashMap<T, T> map) {
        if (null == map) {
            return null;
        }
        Iterator<Map.Entry<T, T>> it = map.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry<T, T> entry = (Map.Entry<T, T>) it.next();
            return entry;
        }
        return null;
    }

    /**
     * 加载图片
     *
     * @param imgLoading
     * @param imgEmpty
     * @param imageView
     * @param imgUrl
     * @param isGray
     */
    private void DisplayImageView(int imgLoading, int imgEmpty, ImageView imageView, String imgUrl, boolean isGray) {
        // Delegates to MyAppUtil.displayImageView. Every call in this activity passes the same
        // drawable for loading and empty, and false for gray.
        MyAppUtil.displayImageView(imgLoading, imgEmpty, imageView, imgUrl, 0, isGray);
    }

    /**
     * 设置顶部标签颜色
     *
     * @param textView
     * @param colorStr
     */
    private void setMsgTitleColor(TextView textView, String colorStr) {
        // The colour string falls back to white, and the tinted drawable is expected to be a
        // GradientDrawable, since the cast assumes it.
        if (null != textView) {
            int color = ColorUtil.getColor(colorStr, Color.WHITE);
            GradientDrawable drawable = (GradientDrawable) DrawableUtil
                    .getDrawableByResCorStr(this, R.drawable.bg_msg_title_right,
                            color);
            ViewUtil.setBackground(textView, drawable);
        }
    }


    /**
     * Transcript mode is set before notifyDataSetChanged because ListView applies it when the data
     * changes: ALWAYS_SCROLL jumps to the last row, and DISABLED keeps the current position.
     * msgDatas is then replaced by a copy of the shared list, and the empty or normal state is
     * set.
     */
    private void setDetailListData(boolean isScrollToBottom) {
        scrollToBottom(isScrollToBottom);
        if (null != msgDetailListAdapter) {
            msgDatas.clear();
            msgDatas.addAll(MySoftDataManager.getInstance().getMsgDetails());
            msgDetailListAdapter.setData(msgDatas);
            msgDetailListAdapter.notifyDataSetChanged();
        }
        checkEmptyUI();
    }

    private void scrollToBottom(boolean isScrollToBottom) {
        if (isScrollToBottom) {
            lisitView.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            lisitView.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_DISABLED);
        }
    }

    /**
     * A linear, case-insensitive search of msgDatas. A blank id, an empty list or no match returns
     * -1. For ids [a, b, c] and "B", it returns 1.
     */
    private int getMsgEntityPositionByMsgId(String msgId) {
        int position = -1;
        if (!StringUtils.isNull(msgId)) {
            if (!ListUtil.isEmpty(msgDatas)) {
                position = 0;
                for (BaseMsgEntity baseMsgEntity : msgDatas) {
                    if (StringUtils.getNoneNullString(msgId).equalsIgnoreCase(baseMsgEntity.getMsg_id())) {
                        return position;
                    }
                    position++;
                }
            }
        }
        return -1;
    }

    /**
     * Needs msgDetailListAdapter, so it can only run after initView.
     */
    private void checkEmptyUI() {
        if (ListUtil.isEmpty(msgDatas)) {
            msgDetailListAdapter.setState(MultiStateListView.State.EMPTY);
        } else {
            msgDetailListAdapter.setState(MultiStateListView.State.NORMAL);
        }
    }

    /**
     * Requests the newest DEFAULT_QUERY_COUNT messages, using an empty anchor with
     * QUERY_DIRECT_FRONT, into the shared detail list. Without a MessageItem, or when the request
     * cannot be sent, the adapter state is updated right away so LOADING does not remain on
     * screen.
     */
    private void getMsgDetailListFromServer() {
        if (null != mMessageItem) {
            boolean res = MsgV3HttpService.getMessageDetail(this, mHandler, mMessageItem.getTenant_id(), mMessageItem.getApp_code()
                    , "", DEFAULT_QUERY_COUNT, QUERY_DIRECT_FRONT, MySoftDataManager.getInstance().getMsgDetails(), refreshByHands);
            if (!res) {
                isGetMsgDetailByPolling = false;
                if (null != swipe_container) {
                    swipe_container.setRefreshing(false);
                }
                ToastUtil.showToastDefault(R.string.no_net);
                checkEmptyUI();
            }
        } else {
            checkEmptyUI();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != swipe_container) {
            swipe_container.setRefreshing(false);
            refreshByHands = false;
        }
    }

    /**
     * Static and detached from the activity apart from the callback. It reads the static msgDatas
     * and newFirstMsgId on every onScroll call and reports three things: bottom reached, the
     * visible range, and whether the first new message is the last visible row.
     */
    public static class OnScrollListenerImple implements AbsListView.OnScrollListener {
        private OnScrollInterface scrollInterface;

        public void setScrollInterface(OnScrollInterface scrollInterface) {
            this.scrollInterface = scrollInterface;
        }

        @Override
        public void onScrollStateChanged(AbsListView listview, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            boolean isBottom = false;
            boolean isNewMsgVisible = false;
            // The bottom is reached when the last adapter item is on screen and its view ends
            // within the list. For example, first 5, visible 6 and total 11 means item 10, the
            // last one, is showing.
            if (firstVisibleItem + visibleItemCount == totalItemCount && view.getChildCount() > 0) {
                final View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);
                if (null != lastVisibleItemView && view.getBottom() >= lastVisibleItemView.getBottom()) {
                    isBottom = true;
                }
            }
            int lastPosition = view.getLastVisiblePosition();
            if (ListUtil.isNotOutOfBounds(msgDatas, lastPosition)) {
                if (StringUtils.getNoneNullString(newFirstMsgId).equalsIgnoreCase(msgDatas.get(lastPosition).getMsg_id())) {
                    isNewMsgVisible = true;
                }
            }
            if (null != scrollInterface) {
                scrollInterface.onBottomVisible(isBottom);
                scrollInterface.onPositionVisible(firstVisibleItem, visibleItemCount, totalItemCount);
                scrollInterface.onNewMsgVisible(isNewMsgVisible);
            }
        }
    }

    @Override
    protected void onHideToVisible() {
        if (BussinessChangeType.CHANGED == bussinessChangeType) {//应用业务状态改变
            LogUtil.i(TAG, "轻应用业务状态发生了变化");
            if (!StringUtils.isNull(selectedMsgId)) {
                MsgV3HttpService.getSingleMessageDetail(this, mHandler, selectedMsgId);
            }
        } else if (BussinessChangeType.REMOVED == bussinessChangeType) {//应用业务被删除
            LogUtil.i(TAG, "轻应用业务流程被删除");
            if (!StringUtils.isNull(selectedMsgId)) {
                int position = getMsgEntityPositionByMsgId(selectedMsgId);
                if (ListUtil.isNotOutOfBounds(MySoftDataManager.getInstance().getMsgDetails(), position)) {
                    MySoftDataManager.getInstance().getMsgDetails().remove(position);
                    setDetailListData(false);
                }
            }
        }
        bussinessChangeType = BussinessChangeType.NONE;
    }

    @Override
    public void onBottomVisible(final boolean isBottom) {
        LogUtil.i(TAG, isBottom ? "到底了..." : "没到底...");
        isRealScrollBottom = isBottom;
    }

    @Override
    public void onPositionVisible(final int firstPosition, final int visibleCount, final int totalCount) {
        LogUtil.i(TAG, "firstPosition=" + firstPosition + " visibleCount=" + visibleCount + " totalCount=" + totalCount);
    }

    @Override
    public void onNewMsgVisible(final boolean isVisible) {
        LogUtil.i(TAG, isVisible ? "新消息可见..." : "新消息不可见...");
        if (isVisible) {
            if (btn_front_more.getVisibility() == View.VISIBLE) {
                btn_front_more.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built with mHandler, so onChange is delivered through that handler. It only records the
     * change type, and the refetch is deferred to onHideToVisible.
     */
    private class BussinessStatusChangeObserver extends ContentObserver {
        public BussinessStatusChangeObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.i(TAG, "轻应用业务状态发生了变化");
            if (isFinishing()) {
                return;
            }
            bussinessChangeType = BussinessChangeType.CHANGED;
        }
    }

    /**
     * Same deferral as the status observer: a removal is only recorded here and is carried out by
     * onHideToVisible.
     */
    private class BussinessProcessRemovedObserver extends ContentObserver {
        public BussinessProcessRemovedObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.i(TAG, "轻应用业务流程被删除");
            if (isFinishing()) {
                return;
            }
            bussinessChangeType = BussinessChangeType.REMOVED;
        }
    }

    public enum BussinessChangeType {
        NONE(-1),
        CHANGED(0),
        REMOVED(1);
        public int value = 0;

        private BussinessChangeType(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Maps -1 to NONE and 0 to CHANGED. Any other value, such as 1 or 7, maps to REMOVED.
         */
        public static BussinessChangeType valueOf(int value) {
            switch (value) {
                case -1:
                    return NONE;
                case 0:
                    return CHANGED;
                default:
                    return REMOVED;
            }
        }
    }

    /**
     * Launches this screen's native app with its scheme, code and secret. The "enter" menu passes
     * empty msgId and url, while message taps pass the message's id and link.
     */
    private void jumpNativeApp(String msgId, String url) {
        NativeAppUtil.jumpNativeApp(this, new NativeAppUtil.BasicInfo(scheme, appCode, appSecret, msgId, url), bundleId, appStoreUrl);
    }

    /**
     * 初始化红点监听
     */
    private void initRedDotObserver() {
        // Registered in onCreateView before any menu cell exists, so tuCaoView may still be null
        // when it fires. The callback only hides the tucao dot; a dot becomes visible again only
        // when the bar is rebuilt and RedDotUtil asks for it.
        mDotObserver = new RedDotObserver(mHandler, () -> {
            if (null != tuCaoView) {
                ImageView redDot = (ImageView) tuCaoView.findViewById(R.id.redDot);
                if (null != redDot) {
                    redDot.setVisibility(View.GONE);
                }
            }
        });
        getContentResolver().registerContentObserver(ContentUrl.MINE_RED_DOT_CHANGED, true, mDotObserver);
    }
}
