/*
 * Shows the detail screen of an IM discussion group: a five-column grid of member avatars, plus
 * add and remove tiles, followed by full-width menu rows for group name, work topic, clear
 * history, group management, pinning, search and delete-and-exit. On create it reads the group
 * from the launching intent, builds the adapter, and fetches the group and its member ids from the
 * IM server on a worker thread. That thread rebuilds discussGroupInfo's joined-member list and
 * posts REFRESH_UI to mHandler, and handleMessage copies the list into the adapter. Group events
 * from ImHelper arrive through the ImEventListener callbacks and trigger a refetch, a local update
 * or finish(). A chosen work topic comes back by local broadcast and is pushed to the server at
 * once if the screen is visible, otherwise on the next onResume. discussGroupInfo, emGroup,
 * serverJoinMember and stickTopTime are written on worker threads and read on the UI thread.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.PinYinUtil;
import com.hyphenate.exceptions.HyphenateException;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.MessageListDbUtil;
import com.zalrevio.db.entity.MessageListDb;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.mobileplatform.im.adapter.ConversationDetailAdapter;
import com.zalrevio.mobileplatform.im.entity.DetailUserInfo;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.http.ImHttpService;
import com.zalrevio.mobileplatform.im.receiver.ImUserInfoChangeObserver;
import com.zalrevio.mobileplatform.im.util.EventType;
import com.zalrevio.mobileplatform.im.util.IMExceptionUtil;
import com.zalrevio.mobileplatform.im.util.ImEventListener;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.im.util.ImUserProviderUtil;
import com.zalrevio.mobileplatform.im.util.LeaveGroupCallBack;
import com.zalrevio.mobileplatform.im.util.MessageMergeUtil;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.cordova.MIm.MIm;

/**
 * Results from worker threads and callbacks are posted to mHandler as what codes (REFRESH_UI,
 * DELETE_EXIT and the topic codes), and handleMessage dispatches them. The activity registers
 * itself with ImHelper as an event listener in initData and removes itself in onDestroy.
 */
public class ConversationDetailActivity extends SoftBaseActivity implements ImEventListener {
    /**
     * Group being shown, unparcelled from the intent's "data" bundle. Its owner and joined members
     * are rewritten by each fetch, and its name and topic fields by the edit flows. It is set to
     * null in onDestroy, and the event callbacks check for that before using it.
     */
    private DiscussGroupInfo discussGroupInfo;
    private RecyclerView recyclerView;
    //每一列多少项
    private final int ROW_COUNT = 5;
    /**
     * Group object from the last fetch that was not superseded. It stays null until the first
     * fetch returns, and setListData and updateDataStatue do nothing while it is null.
     */
    private EMGroup emGroup;
    /**
     * List instance handed to the adapter in initView. setListData clears and refills this same
     * list instead of replacing it.
     */
    private ArrayList<DetailUserInfo> joinData;
    private ConversationDetailAdapter adapter;
    /**
     * Rename dialog currently shown, if any. A new one dismisses the old one before replacing it.
     */
    private AlertDialog editNamePopupWindow;
    /**
     * what code sent by the fetch thread. obj carries the callSet flag and arg1 carries the event
     * type.
     */
    private final int REFRESH_UI = 291;
    /**
     * what code for the leave-group result. obj carries the boolean state from LeaveGroupCallBack.
     */
    private final int DELETE_EXIT = 292;
    /**
     * Request code attached to the web page that picks a work topic.
     */
    public static final int ASSOCIATE_WORK_TOPIC = 6547;
    /**
     * Pin time read from the message-list row of this group. -1 or any value not above 0 means
     * unpinned. The stick-top row reads it for the switch icon, and the toggle updates it only
     * after the database call reports success.
     */
    private long stickTopTime = -1;
    /**
     * Handled in handleMessage. mHandler is the handler passed to ImHttpService when topic fields
     * are pushed.
     */
    public static final int ASSOCIATE_WORK_TOPIC_SUCCESS = 293;
    public static final int ASSOCIATE_WORK_TOPIC_FAIL = 294;
    /**
     * Local broadcast action whose "associateWorkTopic" extra holds the chosen MIm.Topic.
     */
    public static final String ASSOCIATE_WORK_TOPIC_ACTION = "ASSOCIATE_WORK_TOPIC_ACTION";
    /**
     * Set when a topic broadcast arrives. It is cleared once the update is pushed, either at once
     * while visible or later in onResume.
     */
    private boolean ASSOCIATE_WORK_TOPIC_CHANGED = false;
    //上次获取群信息时间
    private long lastGetGroupTime = -1;
    /**
     * Set by onOperateChange for this group. The next member join or exit passes it as callSet, so
     * handleMessage pushes joined members and owner to the server, and handleMessage then resets
     * it.
     */
    private boolean isChangeOperator = false;
    /**
     * Member ids returned by ImHelper.fetchGroupMembers on the last fetch that was applied.
     * updateDataStatue reads it, so it must be assigned before that runs.
     */
    private ArrayList<String> serverJoinMember;

    /**
     * Profile data changes only require rebinding, because onBinderView looks up each member's
     * nickname and avatar again at bind time. The observer may fire off the main thread, so the
     * refresh is posted to the UI thread.
     */
    private ImUserInfoChangeObserver imUserInfoChangeObserver = new ImUserInfoChangeObserver(mHandler, new ImUserInfoChangeObserver.ImUserInfoChange() {
        @Override
        public void onChange(boolean selfChange) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    });

    /**
     * Runs on the handler's thread. Every REFRESH_UI ends in setListData. The topic and exit codes
     * update other screens or close the chat.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case REFRESH_UI:
                // obj is the Boolean callSet from getGroupInfoFromImServer, so only fetches
                // started with callSet true reach the server update below.
                if (msg.obj != null && msg.obj instanceof Boolean && (boolean) msg.obj) {
                    // The push happens only for member changes, meaning arg1 equals MEMBER_CHANGE.
                    // The flag is cleared first so a later join or exit does not push again. A
                    // null handler means no reply message comes back.
                    if (discussGroupInfo != null && msg.arg1 == EventType.MEMBER_CHANGE.value()) {
                        isChangeOperator = false;
                        ImHttpService.setDiscussionGroupInfo(ConversationDetailActivity.this, null, discussGroupInfo.getDiscussionId(), discussGroupInfo,
                                ImHttpService.UpdateType.JOINED.value() | ImHttpService.UpdateType.OWNER.value());
                    }
                }
                // Always runs for REFRESH_UI, whether or not a server push was made.
                setListData();
                break;
            // The tip message names the group owner in quotes, followed by the finished-topic
            // text. With a null cache entry the name is empty, giving two quote marks before the
            // text.
            case ASSOCIATE_WORK_TOPIC_SUCCESS:
                if (emGroup != null) {
                    EaseUser ownerUser = EaseUserUtils.getUserInfo(emGroup.getOwner());
                    String userName = StringUtils.getNoneNullString(ownerUser == null ? null : ownerUser.getNickname());
                    String content = getString(R.string.im_associate_work_topic_finish);
                    ImHelper.sendTopicChangeTipMsg(emGroup.getOwner(), discussGroupInfo.getDiscussionId(), "\"" + userName + "\"" + content);
                }
                // Notifies every registered listener, this activity included. Here onTopicChange
                // hides the progress dialog shown when the topic was pushed and rebinds the rows.
                for (ImEventListener listener : ImHelper.getInstance().imEventListener) {
                    if (listener != null) {
                        listener.onTopicChange(discussGroupInfo.getDiscussionId());
                    }
                }
                break;
            case ASSOCIATE_WORK_TOPIC_FAIL:
                ToastUtil.showToastDefault(R.string.im_associate_work_topic_fail);
                break;
            // With no obj nothing happens. With false a failure toast is shown. With true the open
            // chat screens are closed.
            case DELETE_EXIT:
                if (msg.obj != null) {
                    if (!(boolean) msg.obj) {
                        ToastUtil.showToastDefault(R.string.im_delete_exit_fail);
                    } else {
                        //关闭聊天页面
                        Stack<Activity> activities = MyActivityManager.getActivityManager().getActivities();
                        if (activities != null) {
                            // Walks the activity stack from the top down and finishes every detail
                            // and conversation screen found. Other activity types stay open.
                            for (int i = activities.size() - 1; i >= 0; i--) {
                                Activity activity = activities.get(i);
                                if (activity != null && (activity instanceof ConversationDetailActivity || activity instanceof ConversationActivity)) {
                                    activity.finish();
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * Does nothing until the adapter exists and a fetch has filled emGroup. The owner is passed
     * along so the adapter can tell the owner apart in the member list.
     */
    private void setListData() {
        if (adapter != null && discussGroupInfo != null && emGroup != null) {
            joinData.clear();
            joinData.addAll(discussGroupInfo.getJoinedMember());
            adapter.setData(joinData, discussGroupInfo.getOwner());
        }
    }

    /**
     * Receives the topic picked on the web page. It is registered in onCreateView and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A screen that is closing ignores the topic.
            if (isFinishing()) {
                return;
            }
            if (intent.getAction().equalsIgnoreCase(ASSOCIATE_WORK_TOPIC_ACTION)) {
                // The flag is set before the extra is checked, so a broadcast without a topic
                // still makes onResume push the current topic fields.
                ASSOCIATE_WORK_TOPIC_CHANGED = true;
                // All six topic fields are copied onto discussGroupInfo before anything is sent to
                // the server.
                MIm.Topic topic = intent.getParcelableExtra("associateWorkTopic");
                if (topic != null) {
                    discussGroupInfo.setBusinessId(topic.businessId);
                    discussGroupInfo.setTopicIcon(topic.iconUrl);
                    discussGroupInfo.setTopicTitle(topic.title);
                    discussGroupInfo.setTopicDescription(topic.description);
                    discussGroupInfo.setOpenUrl(topic.openUrl);
                    discussGroupInfo.setAppCode(topic.appCode);
                    // While hidden, the flag stays true and onResume sends the same update when
                    // the screen returns.
                    if (isActivityVisible()) {
                        ASSOCIATE_WORK_TOPIC_CHANGED = false;
                        // The three bitmask flags limit the update to app code, topic and business
                        // id. A false return means no request was started, reported as no network.
                        // The outcome comes back through mHandler.
                        if (ImHttpService.setDiscussionGroupInfo(ConversationDetailActivity.this, mHandler, discussGroupInfo.getDiscussionId(), discussGroupInfo, ImHttpService.UpdateType.APP_CODE.value() | ImHttpService.UpdateType.TOPIC.value() | ImHttpService.UpdateType.BUSINESS_ID.value())) {
                            showProgressDialog();
                        } else {
                            ToastUtil.showToastDefault(R.string.no_net);
                        }
                    }
                }
            }
        }
    };

    /**
     * initData must run before initView, because the adapter is built with the owner from
     * discussGroupInfo. The fetch starts after the adapter exists so its REFRESH_UI has something
     * to fill. The dialog is shown, and no server push is asked for.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_conversation_detail);
        initData();
        initView();
        getGroupInfoFromImServer(true, false, -1);
        //注册广播
        IntentFilter rechargeIntentFilter = new IntentFilter();
        rechargeIntentFilter.addAction(ASSOCIATE_WORK_TOPIC_ACTION);

        // Registered on the application context's local manager, and the same manager unregisters
        // it in onDestroy.
        LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().getContext()).registerReceiver(myReceiver, rechargeIntentFilter);
    }

    /**
     * Rebuilds the joined-member list from emGroup's owner and serverJoinMember. For example,
     * owner "o" with server members ["a", "o", "b"] gives entries o, a, b in that order, each
     * marked joined, with self set where the id matches the current user. Optional members are
     * re-flagged in place: joined if they are the owner or in serverJoinMember, select reset to
     * false.
     */
    private void updateDataStatue() {
        if (emGroup != null && discussGroupInfo != null) {
            ArrayList<DetailUserInfo> joinedMember = new ArrayList<>();
            // Optional members are only re-flagged here. They are not added to joinedMember.
            if (!ListUtil.isEmpty(discussGroupInfo.getOptionalMember())) {
                for (DetailUserInfo userInfo : discussGroupInfo.getOptionalMember()) {
                    if (userInfo != null) {
                        userInfo.joined = false;
                        userInfo.select = false;
                        // Compares ids case-insensitively, and a null id counts as an empty
                        // string, so it never matches a real user.
                        if (StringUtils.getNoneNullString(userInfo.imUserId).equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) {
                            userInfo.self = true;
                        } else {
                            userInfo.self = false;
                        }
                        // serverJoinMember.contains is case-sensitive, while the owner test
                        // ignores case.
                        if (emGroup.getOwner().equalsIgnoreCase(userInfo.imUserId) || serverJoinMember.contains(userInfo.imUserId)) {
                            userInfo.joined = true;
                        }
                    }
                }
            }
            // Ids in the same order as joinedMember, owner first, passed on after the list is set.
            ArrayList<String> needManageUserList = new ArrayList<>();
            // The owner always comes first in the grid, whether or not the server list contains
            // it.
            DetailUserInfo userInfo = new DetailUserInfo();
            userInfo.imUserId = emGroup.getOwner();
            userInfo.joined = true;
            if (StringUtils.getNoneNullString(userInfo.imUserId).equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) {
                userInfo.self = true;
            } else {
                userInfo.self = false;
            }
            joinedMember.add(userInfo);
            needManageUserList.add(userInfo.imUserId);
            // Any server entry equal to the owner, ignoring case, is skipped so the owner is not
            // listed twice.
            for (String member : serverJoinMember) {
                if (!member.equalsIgnoreCase(emGroup.getOwner())) {
                    needManageUserList.add(member);
                    DetailUserInfo memberTemp = new DetailUserInfo();
                    memberTemp.imUserId = member;
                    memberTemp.joined = true;
                    if (StringUtils.getNoneNullString(memberTemp.imUserId).equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) {
                        memberTemp.self = true;
                    } else {
                        memberTemp.self = false;
                    }
                    joinedMember.add(memberTemp);
                }
            }
            // set whole: a leave on another thread that walks the old list never sees it change
            discussGroupInfo.setJoinedMember(joinedMember);
            // Receives every joined id, owner included.
            ImUserProviderUtil.excludeNoPersonInfoData(needManageUserList);
        }
    }

    /**
     * showDialog shows the progress dialog during the fetch. callSet is forwarded to handleMessage
     * to ask for a server push of joined members and owner. eventType goes in arg1; -1 is used for
     * the first load.
     */
    private void getGroupInfoFromImServer(final boolean showDialog, final boolean callSet, final int eventType) {
        // Without a group id nothing is fetched and a failure toast is shown.
        if (discussGroupInfo == null || TextUtils.isEmpty(discussGroupInfo.getDiscussionId())) {
            ToastUtil.showToastDefault(R.string.im_get_discuss_person_fail);
        } else {
            if (showDialog) {
                showProgressDialog();
            }
            // Runs on a plain thread because getGroupFromServer and fetchGroupMembers both block.
            // Overlapping calls are possible when several member events arrive close together.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        long currentStartTime = System.currentTimeMillis();
                        // Each run stamps the shared time before blocking. After both server
                        // calls, a run that sees a later stamp knows a newer fetch has started and
                        // drops its own result. For example, fetch A starts at 1000 and fetch B at
                        // 1005; if A returns last, 1005 > 1000 and A returns early, leaving B's
                        // data in place.
                        lastGetGroupTime = currentStartTime;
                        EMGroup fetchedGroup = EMClient.getInstance().groupManager().getGroupFromServer(discussGroupInfo.getDiscussionId(), false);
                        ArrayList<String> fetchedMembers = ImHelper.fetchGroupMembers(discussGroupInfo.getDiscussionId());
                        // The dialog is hidden before the stale check, so a dropped run still
                        // hides it.
                        hideProgressDialog();
                        if (lastGetGroupTime > currentStartTime) {
                            return;
                        }
                        // Both fields are assigned together, before updateDataStatue, which reads
                        // both.
                        emGroup = fetchedGroup;
                        serverJoinMember = fetchedMembers;
                        if (emGroup != null) {
                            // The owner is copied onto discussGroupInfo so the adapter and the
                            // rename flow see the current owner.
                            discussGroupInfo.setOwner(emGroup.getOwner());
                        }
                        //查询置顶时间
                        MessageListDb messageListDb = MessageListDbUtil.getMessageListDb(discussGroupInfo.getDiscussionId(), MessageMergeUtil.DataSource.IM.value());
                        // With no message-list row stickTopTime keeps its previous value, -1 on
                        // first load.
                        if (messageListDb != null) {
                            stickTopTime = messageListDb.stickTopTime;
                        }
                        // The member list is rebuilt on this worker thread before REFRESH_UI is
                        // queued, so the handler only copies the finished list.
                        updateDataStatue();
                        Message message = mHandler.obtainMessage();
                        message.what = REFRESH_UI;
                        message.obj = callSet;
                        message.arg1 = eventType;
                        mHandler.sendMessage(message);
                    } catch (HyphenateException e) {
                        hideProgressDialog();
                        ToastUtil.showToastDefault(R.string.im_get_discuss_person_fail);
                    }
                }
            }).start();
        }
    }

    /**
     * The group comes from a Parcelable under "discussGroupInfo" inside the "data" bundle extra.
     * If either is absent discussGroupInfo stays null, and the fetch in onCreateView then only
     * shows the failure toast.
     */
    private void initData() {
        joinData = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                discussGroupInfo = bundle.getParcelable("discussGroupInfo");
            }
        }
        // Registered here and removed in onDestroy, so the group event callbacks below fire only
        // while this activity exists.
        ImHelper.addImEventListener(this);
    }

    /**
     * Builds the header, the grid and the adapter, and registers the profile-change observer that
     * onDestroy unregisters.
     */
    private void initView() {
        initHeadView();
        recyclerView = (RecyclerView) findViewById(com.zalrevio.common.R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, ROW_COUNT);
        // Every menu and divider row spans all ROW_COUNT columns, while member, add and remove
        // tiles take one column each. Five avatars therefore fill one row before any menu row
        // starts on its own line.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    int type = adapter.getItemViewType(position);
                    if (type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.GROUP_NAME.value())
                            || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.DIVIDER.value())
                            || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.ASSOCIATE_WORK_TOPIC.value())
                            || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.CLEAR_RECORD.value())
                            || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.GROUP_MANAGE.value())
                            || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.STICK_TOP.value())
                            || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.DELETE_EXIT.value())
                            || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.SEARCH.value())) {
                        return ROW_COUNT;
                    } else {
                        return 1;
                    }
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // The owner is an empty string when no group was passed. setListData later passes the
        // fetched owner.
        String ownerUserId = "";
        if (discussGroupInfo != null) {
            ownerUserId = discussGroupInfo.getOwner();
        }
        adapter = new ConversationDetailAdapter(this, joinData, ownerUserId);
        // Binding is delegated to the listener field below, so all row behavior lives in this
        // activity.
        adapter.setIbinderViewListener(listener);
        recyclerView.setAdapter(adapter);
        ImHelper.registerImUserInfoChangeObserver(MySoftDataManager.getInstance().getContext(), imUserInfoChangeObserver);
    }


    private void initHeadView() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftEnableClick(true);
        setLeftLableText(R.string.im_chat_info);
    }

    /**
     * The parameter holds the current name shown in the group-name row and is placed in the edit
     * field. That text may be the "not set" label when the group has no name.
     */
    private void showNamePopWindow(String context) {
        if (editNamePopupWindow != null && editNamePopupWindow.isShowing()) {
            editNamePopupWindow.dismiss();
        }
        // The dialog is shown before its window gets the custom layout, so the view lookups below
        // run against the inflated layout.
        editNamePopupWindow = new AlertDialog.Builder(this, cn.com.fidolibrary.R.style.MyDialogStyle).create();
        editNamePopupWindow.show();
        Window window = editNamePopupWindow.getWindow();
        window.setContentView(R.layout.view_edit_name_pop_up_window);
        // An AlertDialog's window normally carries FLAG_ALT_FOCUSABLE_IM, which keeps the soft
        // keyboard from appearing. Clearing it lets the focused name field bring the keyboard up.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView tvTitle = (TextView) editNamePopupWindow.findViewById(androidx.media.R.id.title);
        final EditText et_name = (EditText) editNamePopupWindow.findViewById(R.id.et_name);
        tvTitle.setText(R.string.im_modify_discuss_name);
        et_name.setHint(R.string.im_discuss_name);
        et_name.setText(StringUtils.getNoneNullString(context));
        // Names are limited to 16 characters while typing.
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        et_name.requestFocus();
        TextView cancel = (TextView) editNamePopupWindow.findViewById(cn.com.fidolibrary.R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editNamePopupWindow != null && editNamePopupWindow.isShowing()) {
                    editNamePopupWindow.dismiss();
                }
            }
        });
        TextView confirm = (TextView) editNamePopupWindow.findViewById(R.id.btn_confirm);
        // The dialog is dismissed before validation, so an empty name closes it and shows a toast
        // instead of keeping it open.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editNamePopupWindow != null && editNamePopupWindow.isShowing()) {
                    editNamePopupWindow.dismiss();
                }
                final String changedName = et_name.getText().toString();
                if (discussGroupInfo == null || TextUtils.isEmpty(discussGroupInfo.getDiscussionId())) {
                    return;
                }
                if (TextUtils.isEmpty(changedName)) {
                    ToastUtil.showToastDefault(R.string.im_change_name_empty_tip);
                    return;
                }
                // The rename result comes back asynchronously through the EMCallBack.
                ImHelper.changeGroupName(discussGroupInfo.getDiscussionId(), changedName, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // The tip names the group owner, not the current user. For new name N and
                        // owner nickname X it reads "X" + the modify-to text + "N", with each
                        // value in quotes.
                        EaseUser ownerUser = EaseUserUtils.getUserInfo(discussGroupInfo.getOwner());
                        String userName = StringUtils.getNoneNullString(ownerUser == null ? null : ownerUser.getNickname());
                        String content = getString(R.string.im_modify_discuss_name_to);
                        String newName = StringUtils.getNoneNullString(changedName);
                        //发送修改讨论组名称提示消息
                        ImHelper.sendGroupNameChangeTipMsg(discussGroupInfo.getOwner(), discussGroupInfo.getDiscussionId(), changedName, "\"" + userName + "\"" + content + "\"" + newName + "\"");
                        // Each registered listener is told the new name. This activity's
                        // onGroupNameChange stores it and pushes it to the server.
                        for (ImEventListener listener : ImHelper.getInstance().imEventListener) {
                            if (listener != null) {
                                listener.onGroupNameChange(discussGroupInfo.getDiscussionId(), changedName);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        IMExceptionUtil.modifyDiscussionNameException(code, error, discussGroupInfo.getDiscussionId(), discussGroupInfo.getDiscussionGroupName(), changedName);
                        ToastUtil.showToastDefault(R.string.im_modify_discuss_name_fail);
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                });
            }
        });
    }

    /**
     * Binds each row by its adapter view type. Rows are recycled, so every branch sets the views
     * it needs, and shared views are reset at the top.
     */
    private ConversationDetailAdapter.IbinderViewListener listener = new ConversationDetailAdapter.IbinderViewListener() {
        @Override
        public void onBinderView(final ConversationDetailAdapter.ConversationInfoHolder holder, final ArrayList<DetailUserInfo> listData, final int position) {
            // Out-of-range positions or a missing adapter leave the holder untouched.
            if (holder == null || !ListUtil.isNotOutOfBounds(listData, position) || adapter == null) {
                return;
            }
            // Defaults for a reused holder: chevron shown, switch icon hidden. The clear,
            // stick-top and delete branches change these afterwards.
            if (holder.expandImage != null) {
                holder.expandImage.setVisibility(View.VISIBLE);
            }
            if (holder.iconProtect != null) {
                holder.iconProtect.setVisibility(View.GONE);
            }
            int type = adapter.getItemViewType(position);
            // Common styling for menu rows. The divider row is left out because it has no title to
            // lay out.
            if (type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.GROUP_NAME.value())
                    || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.ASSOCIATE_WORK_TOPIC.value())
                    || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.CLEAR_RECORD.value())
                    || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.GROUP_MANAGE.value())
                    || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.STICK_TOP.value())
                    || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.DELETE_EXIT.value())
                    || type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.SEARCH.value())) {
                RelativeLayout.LayoutParams leftLayoutParam = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                // Centers the delete-and-exit label by measuring its text. On a 1080 px wide
                // screen with text 200 px wide, the left margin is (1080 - 200) / 2 = 440.
                if (type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.DELETE_EXIT.value())) {
                    TextPaint paint = holder.title.getPaint();
                    Rect rect = new Rect();
                    String text = getString(R.string.im_delete_exit);
                    paint.getTextBounds(text, 0, text.length(), rect);
                    leftLayoutParam.leftMargin = (DensityUtils.screenWidth - rect.width()) / 2;
                } else {
                    leftLayoutParam.leftMargin = DensityUtils.dip2px(12);
                }
                holder.title.setLayoutParams(leftLayoutParam);
                // The right-hand label is capped at 250 dp and cut to one line with an ellipsis,
                // so long names and topic titles cannot push the title aside.
                holder.right_label.setMaxWidth(DensityUtils.dip2px(250));
                holder.right_label.setEllipsize(TextUtils.TruncateAt.END);
                holder.right_label.setMaxLines(1);
                holder.right_label.setGravity(Gravity.RIGHT);
                RelativeLayout.LayoutParams topDividerParams = (RelativeLayout.LayoutParams) holder.top_divider.getLayoutParams();
                // Only the group-manage row insets its top divider by 12 dp. Every other menu row
                // has a full-width divider.
                if (type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.GROUP_MANAGE.value())) {
                    topDividerParams.leftMargin = DensityUtils.dip2px(12);
                } else {
                    topDividerParams.leftMargin = 0;
                }
                holder.top_divider.setLayoutParams(topDividerParams);
                // Only the last item in the list shows its bottom divider.
                if (position == listData.size() - 1) {
                    holder.bottom_divider.setVisibility(View.VISIBLE);
                } else {
                    holder.bottom_divider.setVisibility(View.GONE);
                }
            }
            if (type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.GROUP_NAME.value())) {
                holder.title.setText(R.string.group_name);
                // An empty name, or a missing group, shows the "not set" text.
                holder.right_label.setText(discussGroupInfo == null || TextUtils.isEmpty(discussGroupInfo.getDiscussionGroupName()) ? getString(R.string.im_not_set) : discussGroupInfo.getDiscussionGroupName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNamePopWindow(holder.right_label.getText().toString());
                    }
                });
            } else if (type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.DIVIDER.value())) {
                // The divider row has no content or click action.
                return;
            } else if (type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.ASSOCIATE_WORK_TOPIC.value())) {
                holder.title.setText(R.string.im_associate_work_topic);
                String defaultText = getString(R.string.im_not_associate);
                String content = discussGroupInfo == null || TextUtils.isEmpty(discussGroupInfo.getTopicTitle()) ? defaultText : discussGroupInfo.getTopicTitle();
                holder.right_label.setText(content);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The topic-picker page URL and the source name are read from preferences.
                        // An empty default is used when nothing is stored.
                        String name = (String) SpfUtil.getValue("name", "");
                        String associate_work_link = (String) SpfUtil.getValue("associate_work_link", "");
                        JumpParam jumpParam = new JumpParam(ConversationDetailActivity.this, associate_work_link);
                        // The request code travels with the jump. The chosen topic returns through
                        // the ASSOCIATE_WORK_TOPIC_ACTION broadcast.
                        jumpParam.setRequestCode(ASSOCIATE_WORK_TOPIC);
                        jumpParam.setSource(name);
                        WebAppActivity.jumpToWebPage(jumpParam);
                    }
                });
            } else if (type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.CLEAR_RECORD.value())) {
                if (holder.expandImage != null) {
                    holder.expandImage.setVisibility(View.GONE);
                }
                holder.title.setText(R.string.im_clear_record);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing needs confirmation. Only the right button performs the clear.
                        final TwoBtnPromptDialog dialog = new TwoBtnPromptDialog(ConversationDetailActivity.this);
                        dialog.setPromptLeftBtnText(R.string.cancel);
                        dialog.setPromptLeftBtnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.closePromptDialog();
                            }
                        });
                        dialog.setPromptRightBtnText(R.string.clear);
                        dialog.setPromptRightBtnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.closePromptDialog();
                                if (discussGroupInfo != null && !TextUtils.isEmpty(discussGroupInfo.getDiscussionId())) {
                                    // Nothing happens, and no message is shown, if the IM API
                                    // check fails.
                                    if (ImHelper.checkApiAvailable()) {
                                        showProgressDialog(getString(R.string.wait_a_moment));
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // All stored messages are loaded, then removed one
                                                // id at a time on a worker thread, and listeners
                                                // are told the history was cleared.
                                                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(discussGroupInfo.getDiscussionId());
                                                if (conversation != null) {
                                                    // getAllMessages only returns messages loaded into
                                                    // memory, so the full stored count is loaded first,
                                                    // starting from the newest.
                                                    conversation.loadMoreMsgFromDB(null, conversation.getAllMsgCount());
                                                    List<EMMessage> emList = conversation.getAllMessages();
                                                    for (EMMessage message : emList) {
                                                        conversation.removeMessage(message.getMsgId());
                                                    }
                                                }
                                                hideProgressDialog();
                                                //通知聊天记录已清空
                                                for (ImEventListener listener : ImHelper.getInstance().imEventListener) {
                                                    if (listener != null) {
                                                        listener.onClearRecord(discussGroupInfo.getDiscussionId());
                                                    }
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            }
                        });
                        dialog.showPromptDialog(R.string.im_clear_record_tip);
                    }
                });
            } else if (type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.GROUP_MANAGE.value())) {
                holder.title.setText(R.string.im_group_manage);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group is passed as a Parcelable extra, a copy of the current state.
                        Intent intent = new Intent(ConversationDetailActivity.this, GroupManageActivity.class);
                        intent.putExtra("discussGroupInfo", discussGroupInfo);
                        startActivity(intent);
                    }
                });
            } else if (type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.STICK_TOP.value())) {
                holder.title.setText(R.string.im_stick_top_chat);
                // The shared icon view serves as the on/off switch, pinned to the right edge with
                // a 12 dp margin.
                if (holder.iconProtect != null) {
                    holder.iconProtect.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams rightLayoutParam = (RelativeLayout.LayoutParams) holder.iconProtect.getLayoutParams();
                    rightLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rightLayoutParam.rightMargin = DensityUtils.dip2px(12);
                    holder.iconProtect.setLayoutParams(rightLayoutParam);
                }
                if (holder.expandImage != null) {
                    holder.expandImage.setVisibility(View.GONE);
                }
                // Any positive pin time shows the switch on.
                if (stickTopTime > 0) {
                    holder.iconProtect.setBackgroundResource(R.drawable.pw_open);
                } else {
                    holder.iconProtect.setBackgroundResource(R.drawable.pw_close);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unpinning deletes this group's message-list row. Pinning saves the row
                        // with the current time.
                        if (stickTopTime > 0) {
                            MessageListDbUtil.deleteMessageListDb(discussGroupInfo.getDiscussionId(), MessageMergeUtil.DataSource.IM.value(), new MessageListDbUtil.ResultCallBack() {
                                @Override
                                public void onResult(boolean state) {
                                    if (state) {
                                        // The field and the icon change only when the database
                                        // call succeeds, so a failed call leaves the switch as it
                                        // was.
                                        stickTopTime = -1;
                                        holder.iconProtect.setBackgroundResource(R.drawable.pw_close);
                                    }
                                }
                            });
                        } else {
                            final long time = System.currentTimeMillis();
                            MessageListDbUtil.saveMessageListDb(discussGroupInfo.getDiscussionId(), MessageMergeUtil.DataSource.IM.value(), time, new MessageListDbUtil.ResultCallBack() {
                                @Override
                                public void onResult(boolean state) {
                                    if (state) {
                                        // The saved time becomes the pin time, so the next tap
                                        // sees a positive value and unpins.
                                        stickTopTime = time;
                                        holder.iconProtect.setBackgroundResource(R.drawable.pw_open);
                                    }
                                }
                            });
                        }
                    }
                });
            } else if (type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.DELETE_EXIT.value())) {
                if (holder.expandImage != null) {
                    holder.expandImage.setVisibility(View.GONE);
                }
                holder.title.setText(R.string.im_delete_exit);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final TwoBtnPromptDialog dialog = new TwoBtnPromptDialog(ConversationDetailActivity.this);
                        dialog.setPromptLeftBtnText(R.string.cancel);
                        dialog.setPromptLeftBtnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.closePromptDialog();
                            }
                        });
                        dialog.setPromptRightBtnText(R.string.ok);
                        dialog.setPromptRightBtnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.closePromptDialog();
                                //退群
                                ImHelper.leaveGroup(discussGroupInfo, new LeaveGroupCallBack() {
                                    @Override
                                    public void onResult(boolean state) {
                                        mHandler.sendMessage(mHandler.obtainMessage(DELETE_EXIT, state));
                                    }
                                });
                            }
                        });
                        dialog.showPromptDialog(R.string.im_delete_exit_tip);
                    }
                });
            } else if (type == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.SEARCH.value())) {
                holder.title.setText(R.string.im_search);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens message search for this group, passing the group as an extra.
                        Intent intent = new Intent(ConversationDetailActivity.this, ImSearchActivity.class);
                        intent.putExtra("discussGroupInfo", discussGroupInfo);
                        startActivity(intent);
                    }
                });
            } else {
                // Avatar background and name are cleared first, so a reused tile never shows the
                // previous member while its data loads.
                ViewUtil.setBackground(holder.avatar, null);
                holder.name.setText("");
                final DetailUserInfo userinfo = listData.get(position);
                // An entry with no id is left blank and gets no click action.
                if (TextUtils.isEmpty(userinfo.imUserId)) {
                    return;
                }
                int outSpace = DensityUtils.dip2px(20);
                // Five tiles each have a 20 dp left margin, plus one more 20 dp gutter at the
                // right edge. For a 1080 px screen where 20 dp is 60 px, each tile is (1080 - 360)
                // / 5 = 144 px square, and the name label takes the same width.
                int size = (DensityUtils.screenWidth - outSpace * 6) / ROW_COUNT;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
                params.width = size;
                params.height = size;
                params.leftMargin = outSpace;
                // Positions 0 to 4 fill the first grid row and get the 19 dp top gap. Later rows
                // sit directly under the names above them.
                if (position <= 4) {
                    params.topMargin = DensityUtils.dip2px(19);
                } else {
                    params.topMargin = 0;
                }
                holder.avatar.setLayoutParams(params);
                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
                nameParams.width = size;
                nameParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                nameParams.leftMargin = outSpace;
                nameParams.topMargin = DensityUtils.dip2px(5);
                holder.name.setLayoutParams(nameParams);
                // Entries whose id equals the ADD or REMOVE menu value are action tiles. They show
                // an icon and no name.
                if (ConversationDetailAdapter.ItemMenu.ADD.value().equalsIgnoreCase(userinfo.imUserId)) {
                    //添加成员按钮 不显示姓名
                    DisplayImageView(R.drawable.im_add, R.drawable.im_add, holder.avatar, "", false);
                    holder.name.setText("");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (discussGroupInfo != null) {
                                // 说明版本差太多需要升级
                                if (!DiscussGroupInfo.MemberFrom.specify.value().equalsIgnoreCase(discussGroupInfo.getMemberFrom()) && !DiscussGroupInfo.MemberFrom.any.value().equalsIgnoreCase(discussGroupInfo.getMemberFrom())) {
                                    ToastUtil.showToastDefault(R.string.version_check_please_update);
                                } else {
                                    Intent intent = new Intent(ConversationDetailActivity.this, AddUserActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("discussGroupInfo", discussGroupInfo);
                                    intent.putExtra("data", bundle);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                } else if (ConversationDetailAdapter.ItemMenu.REMOVE.value().equalsIgnoreCase(userinfo.imUserId)) {
                    //移除成员按钮 不显示姓名
                    DisplayImageView(R.drawable.im_remove, R.drawable.im_remove, holder.avatar, "", false);
                    holder.name.setText("");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The remove screen receives the group in a "data" bundle, the same
                            // way the add screen does.
                            Intent intent = new Intent(ConversationDetailActivity.this, RemoveUserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("discussGroupInfo", discussGroupInfo);
                            intent.putExtra("data", bundle);
                            startActivity(intent);
                        }
                    });
                } else {
                    // Name, avatar and the wzs user id are refreshed from the cached EaseUser at
                    // every bind. Members with no cached profile keep whatever fields they already
                    // had.
                    EaseUser easeUser = EaseUserUtils.getUserInfo(userinfo.imUserId);
                    if (easeUser != null) {
                        userinfo.name = easeUser.getNickname();
                        userinfo.avatar = easeUser.getAvatar();
                        userinfo.wzsUserId = easeUser.getWzsUserId();
                    }
                    setUserInfoUI(holder, userinfo);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //打开联系人详情
                            ImHelper.jumpContactDetailByFindUserIdFromMemory(ConversationDetailActivity.this, userinfo.imUserId);
                        }
                    });
                }
            }
        }
    };

    /**
     * Posts to the UI thread and picks the avatar in this order: the avatar URL if one is set;
     * otherwise, if a name exists, a default image over a background from DrawableUtil built from
     * the name's full pinyin; otherwise an error image. The name label is set in all three cases.
     */
    private void setUserInfoUI(final ConversationDetailAdapter.ConversationInfoHolder holder, final DetailUserInfo detailUserInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (holder == null || detailUserInfo == null) {
                    return;
                }
                if (!TextUtils.isEmpty(detailUserInfo.avatar)) {
                    DisplayImageView(R.drawable.icon_avatar_mid, R.drawable.icon_avatar_mid, holder.avatar, detailUserInfo.avatar, false);
                } else {
                    if (!TextUtils.isEmpty(detailUserInfo.name)) {
                        holder.avatar.setImageResource(R.drawable.avatar_default);
                        ViewUtil.setBackground(holder.avatar, DrawableUtil.getDefaultIconDrawable(PinYinUtil.getInstance().getFullPinYin(detailUserInfo.name)));
                    } else {
                        holder.avatar.setImageResource(R.drawable.avatar_error);
                    }
                }
                holder.name.setText(detailUserInfo.name);
            }
        });
    }

    /**
     * Forwards to MyAppUtil with a rounding value of 0. The first two ids are the images for
     * loading and for an empty URL.
     */
    private void DisplayImageView(int showImageOnLoading, int showImageForEmpty, ImageView imageView, String imgUrl, boolean isGray) {
        float round = 0;
        MyAppUtil.displayImageView(showImageOnLoading, showImageForEmpty, imageView, imgUrl, round, isGray);
    }

    @Override
    protected void onDestroy() {
        // After super.onDestroy the group reference is dropped. The event callbacks check for null
        // and return, and the observer, the receiver and this listener are then unregistered.
        super.onDestroy();
        discussGroupInfo = null;
        ImHelper.unregisterImUserInfoChangeObserver(MySoftDataManager.getInstance().getContext(), imUserInfoChangeObserver);
        if (myReceiver != null) {
            // The field is cleared after unregistering so a second onDestroy pass does not
            // unregister again.
            LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().getContext()).unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        ImHelper.removeImEventListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the topic update deferred by the broadcast receiver while the screen was hidden.
        // The flag is cleared first so the update is sent once.
        if (ASSOCIATE_WORK_TOPIC_CHANGED) {
            ASSOCIATE_WORK_TOPIC_CHANGED = false;
            if (ImHttpService.setDiscussionGroupInfo(ConversationDetailActivity.this, mHandler, discussGroupInfo.getDiscussionId(), discussGroupInfo, ImHttpService.UpdateType.APP_CODE.value() | ImHttpService.UpdateType.TOPIC.value() | ImHttpService.UpdateType.BUSINESS_ID.value())) {
                showProgressDialog();
            } else {
                ToastUtil.showToastDefault(R.string.no_net);
            }
        }
    }

    @Override
    public void onTopicChange(String groupId) {
        // Matches ids case-insensitively. The progress dialog was shown when the topic update was
        // pushed, and the rows are rebound so the new title appears.
        if (groupId.equalsIgnoreCase(discussGroupInfo.getDiscussionId())) {
            hideProgressDialog();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGroupNameChange(final String groupId, final String newName) {
        // The closing check happens here on the calling thread. The name is applied on the UI
        // thread.
        if (discussGroupInfo == null || TextUtils.isEmpty(groupId) || isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (groupId.equalsIgnoreCase(discussGroupInfo.getDiscussionId())) {
                    discussGroupInfo.setDiscussionGroupName(StringUtils.getNoneNullString(newName));
                    // The new name is pushed with a null handler, so no reply message comes back.
                    // A null name is stored as an empty string.
                    ImHttpService.setDiscussionGroupInfo(ConversationDetailActivity.this, null, discussGroupInfo.getDiscussionId(), discussGroupInfo, ImHttpService.UpdateType.NAME.value());
                    // The rows are rebound only when the current user owns the group. Other
                    // members still get the stored name the next time a row binds.
                    if (ImHelper.getCurrentUser().imUserId.equalsIgnoreCase(discussGroupInfo.getOwner())) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onMemberExited(String groupId, String member) {
        if (discussGroupInfo == null || TextUtils.isEmpty(groupId) || isFinishing()) {
            return;
        }
        if (groupId.equalsIgnoreCase(discussGroupInfo.getDiscussionId())) {
            // Member exits and joins both refetch without a dialog. callSet carries any pending
            // operator change, so the refreshed member list and owner are pushed to the server.
            getGroupInfoFromImServer(false, isChangeOperator, EventType.MEMBER_CHANGE.value());
        }
    }

    @Override
    public void onMemberJoined(String groupId, String member) {
        if (discussGroupInfo == null || TextUtils.isEmpty(groupId) || isFinishing()) {
            return;
        }
        if (groupId.equalsIgnoreCase(discussGroupInfo.getDiscussionId())) {
            getGroupInfoFromImServer(false, isChangeOperator, EventType.MEMBER_CHANGE.value());
        }
    }

    @Override
    public void onOperateChange(String groupId) {
        if (discussGroupInfo == null || TextUtils.isEmpty(groupId) || isFinishing()) {
            return;
        }
        if (groupId.equalsIgnoreCase(discussGroupInfo.getDiscussionId())) {
            // Only records the change. The server push waits for the next member join or exit of
            // this group.
            isChangeOperator = true;
        }
    }

    @Override
    public void onOwnerChanged(String groupId) {
        if (discussGroupInfo == null || TextUtils.isEmpty(groupId) || isFinishing()) {
            return;
        }
        if (groupId.equalsIgnoreCase(discussGroupInfo.getDiscussionId())) {
            // The owner is refetched with callSet false, so nothing is pushed to the server.
            // updateDataStatue then puts the new owner first in the grid.
            getGroupInfoFromImServer(false, false, EventType.CHANGE_OWNER.value());
        }
    }

    @Override
    public void onGroupDestroyed(String groupId) {
        if (discussGroupInfo == null || TextUtils.isEmpty(groupId) || isFinishing()) {
            return;
        }
        if (groupId.equalsIgnoreCase(discussGroupInfo.getDiscussionId())) {
            // Closes only this detail screen when its group is destroyed.
            finish();
        }
    }


    @Override
    public void onClearRecord(String sessionId) {

    }

    @Override
    public void onSeekToMsg(String msgId) {
    }
}
