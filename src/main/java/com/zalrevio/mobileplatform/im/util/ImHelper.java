/*
 * Wraps the Hyphenate chat SDK behind static calls on one lazily created singleton, which holds an
 * ImAction that does the real work. Most calls first pass checkApiAvailable (IM enabled in
 * preferences, init succeeds, connection state CONNECTED) and silently do nothing when it fails; a
 * few, such as mergeMessage or onMessageClick, forward without that check. login registers the
 * connection listener, logs in through ImAction and then subscribes the group change listener.
 * From then on, SDK callbacks fan out to the copy-on-write list of ImEventListeners that screens
 * add and remove. Other helpers cover analytics events for sent messages, the discussion group
 * creation flow, grouping members for a picker on a background thread, paged group member fetches
 * and collecting a conversation's image messages.
 */
package com.zalrevio.mobileplatform.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.exceptions.HyphenateException;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.entity.ImUserInfo;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.MainActivity;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.contact.activity.ContactDetailV3Activity;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.im.entity.ConversationCreate;
import com.zalrevio.mobileplatform.im.entity.DataType;
import com.zalrevio.mobileplatform.im.entity.DetailUserInfo;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.entity.ImMessage;
import com.zalrevio.mobileplatform.im.entity.ItemBean;
import com.zalrevio.mobileplatform.im.entity.MysoftShareMessage;
import com.zalrevio.mobileplatform.im.http.ImHttpService;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.mobileplatform.work.adapter.WorkListV3Adapter;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.MContact.CHHelper;
import org.apache.cordova.camera.CameraLauncher;
import org.json.JSONObject;

public class ImHelper {

    public static final String WORK_GROUP_APP_CODE = "20004";
    /**
     * Created on the first getInstance call and kept for the life of the process; never reset.
     */
    private static ImHelper instance;

    /**
     * getDiscussGroupIcon indexes this table with sessionId modulo 5, so an id maps to one of
     * these five icons. If the table ever held fewer entries, ids whose remainder runs past its
     * end would fall back to index 0 through the bounds check.
     */
    public static final int[] DISCUSS_GROUP_ICONS = new int[]{
        R.drawable.icon_discuss_group01, R.drawable.icon_discuss_group02,
        R.drawable.icon_discuss_group03, R.drawable.icon_discuss_group04,
        R.drawable.icon_discuss_group05};

    /**
     * The && chain short-circuits. When IM is disabled, init is never called, and the connection
     * state is only read after init has succeeded. Each gated call below re-runs all three checks.
     */
    public static boolean checkApiAvailable() {
        if (enableIM() && init() && getConnectState() == ConnectState.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The lock is taken on every call, not just the first. imAction is assigned inside the same
     * lock before instance is returned, so no caller can see a singleton whose imAction is still
     * null.
     */
    public static ImHelper getInstance() {
        synchronized (ImHelper.class) {
            if (instance == null) {
                instance = new ImHelper();
                instance.imAction = new ImAction();
            }
            return instance;
        }
    }

    private ImHelper() {

    }

    /**
     * Log tag used by the message listener below.
     */
    private final String TAG = "ImHelper";

    /**
     * @return 是否启用了即时通讯功能
     */
    public static boolean enableIM() {
        // Reads the preference "im_enable" with default false; the cast requires that the stored
        // value is a Boolean. enableDiscussionType and enableAssociateWork follow the same pattern
        // with their own keys.
        return (boolean) SpfUtil.getValue("im_enable", false);
    }

    public static boolean enableDiscussionType() {
        return (boolean) SpfUtil.getValue("discussion_type_enable", false);
    }

    public static boolean enableAssociateWork() {
        return (boolean) SpfUtil.getValue("associate_work_enable", false);
    }

    /**
     * Of all the SDK callbacks, only onMessageReceived acts; read, delivered, recalled, changed
     * and command messages are ignored.
     */
    private EMMessageListener emMessageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            LogUtil.i(TAG, " 环信收到消息");

            if (!ListUtil.isEmpty(messages)) {
                for (int i = 0; i < messages.size(); i++) {
                    EMMessage message = messages.get(i);
                    // A text message whose boolean attribute MYSOFT_TIP_MSG is true counts as an
                    // in-app event, not a chat message. It is not shown as a notification and does
                    // not reload conversations. Its int attribute TIP_TYPE picks the event.
                    if (message.getType() == EMMessage.Type.TXT && message.getBooleanAttribute("MYSOFT_TIP_MSG", false)) {
                        try {
                            // If reading TIP_TYPE throws, the catch below prints the stack trace
                            // and the loop moves on to the next message in the batch.
                            int type = message.getIntAttribute("TIP_TYPE");
                            // The message's recipient, getTo, is the conversation id handed to
                            // listeners. TIP_TYPE values other than the two handled here are
                            // dropped without any effect.
                            if (type == EventType.TOPIC_CHANGE.value()) { //话题变更
                                // Listeners are iterated over a snapshot of the list, so adding
                                // or removing ImEventListeners meanwhile does not affect it.
                                for (ImEventListener listener : getInstance().imEventListener) {
                                    if (listener != null) {
                                        listener.onTopicChange(message.getTo());
                                    }
                                }

                            } else if (type == EventType.GROUP_NAME_CHANGE.value()) { //群名称修改
                                for (ImEventListener listener : getInstance().imEventListener) {
                                    if (listener != null) {
                                        // A missing GROUP_NAME attribute reaches the listeners as
                                        // an empty string.
                                        listener.onGroupNameChange(message.getTo(), message.getStringAttribute("GROUP_NAME", ""));
                                    }
                                }
                            }
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Each ordinary message triggers its own notification and a full
                        // conversation reload, so a batch of three messages reloads the
                        // conversations three times.
                        ImNotifyUtil.notifyNewMsg(message);
                        getConversations();
                    }
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    };

    /**
     * Hands out the singleton's own listener, so callers register the same object through
     * addMessageListener and can later remove it by identity.
     */
    public static EMMessageListener getEMMessageListener() {
        return getInstance().emMessageListener;
    }

    /**
     * onDisconnected reports the SDK error code through IMExceptionUtil before logging it;
     * onConnected only logs.
     */
    public EMConnectionListener emConnectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
            LogUtil.i(getClass(), "环信 status onConnected");
        }

        @Override
        public void onDisconnected(int error) {
            IMExceptionUtil.imDisconnectedException(error);
            LogUtil.i(getClass(), "环信 status onDisconnected:" + error);
        }
    };

    /**
     * 环信账号登录
     *
     * @param resultCallback 回调
     */
    public static void login(final ResultCallback resultCallback) {
        // Only enableIM and init are checked, not CONNECTED, because logging in is what
        // establishes the connection. The connection listener is added before the login call so
        // the connect callback is not missed. The group listener is added right after the login
        // call is made.
        if (enableIM() && init()) {
            addConnectionListener(getInstance().emConnectionListener);
            getInstance().imAction.login(resultCallback);
            //监听群组变化
            EMClient.getInstance().groupManager().addGroupChangeListener(getInstance().groupChangeListener);
        }
    }

    public static void addImEventListener(ImEventListener listener) {
        // addIfAbsent keeps each listener registered at most once, so a screen that registers
        // again on every resume gets one callback per event, not several.
        getInstance().imEventListener.addIfAbsent(listener);
    }

    public static void removeImEventListener(ImEventListener listener) {
        // Removing a listener that was never added has no effect.
        if (getInstance().imEventListener.contains(listener)) {
            getInstance().imEventListener.remove(listener);
        }
    }

    // Copy-on-write: every loop over the listeners, here and in the screens, walks a snapshot, so
    // a listener added or removed on another thread meanwhile cannot break it.
    public CopyOnWriteArrayList<ImEventListener> imEventListener = new CopyOnWriteArrayList<>();

    //----------------------会话-------------------

    private TimeComparator timeComparator = new TimeComparator();

    /**
     * 消息类型转换为文字
     *
     * @param messageType 消息类型
     * @return 消息类型对应的文字展示
     */
    public static String messageTypeToString(EMMessage.Type messageType) {
        // Any type not listed here, including null, is reported as "TXT".
        if (messageType == EMMessage.Type.TXT) {
            return "TXT";
        } else if (messageType == EMMessage.Type.IMAGE) {
            return "IMAGE";
        } else if (messageType == EMMessage.Type.VIDEO) {
            return "VIDEO";
        } else if (messageType == EMMessage.Type.LOCATION) {
            return "LOCATION";
        } else if (messageType == EMMessage.Type.VOICE) {
            return "VOICE";
        } else if (messageType == EMMessage.Type.FILE) {
            return "FILE";
        } else if (messageType == EMMessage.Type.CMD) {
            return "CMD";
        }
        return "TXT";
    }

    /**
     * 消息发送次数统计
     *
     * @param sessionId   会话id
     * @param chatType    聊天类型 1 或 2，其他值按 1 统计
     * @param emXinImMsg  消息体
     */
    public static void msgSendCountEvent(String sessionId, int chatType, EMMessage emXinImMsg) {
        // Forwards with a fixed app code of "20000" as belongApp.
        msgSendCountEvent(sessionId, chatType, emXinImMsg, "20000");
    }

    /**
     * Builds the analytics properties. chat_type is 2 only for chatType 2; every other value
     * counts as 1. im_msg_type is 4 for a text message flagged MYSOFT_SHARE_MSG, 1 for other text,
     * 2 for image, 3 for voice, and left out for any other type. For example, chatType 7 with an
     * image message sends chat_type 1 and im_msg_type 2. A null message sends nothing. Any
     * exception from building the JSON or from the analytics call is swallowed, so sending a
     * message never fails because of tracking.
     */
    public static void msgSendCountEvent(String sessionId, int chatType, EMMessage emXinImMsg, String belongApp) {
        // 消息类型：文字 1、图片 2、语音 3、分享 4
        if (emXinImMsg != null) {
            try {
                JSONObject properties = new JSONObject();
                properties.put("session_id", sessionId);
                if (chatType == 1) {
                    properties.put("chat_type", 1);
                } else if (chatType == 2) { //群聊
                    properties.put("chat_type", 2);
                } else { //默认
                    properties.put("chat_type", 1);
                }
                if (emXinImMsg.getType() == EMMessage.Type.TXT) {
                    if (emXinImMsg.getBooleanAttribute("MYSOFT_SHARE_MSG", false))
                        properties.put("im_msg_type", 4);
                    else
                        properties.put("im_msg_type", 1);
                } else if (emXinImMsg.getType() == EMMessage.Type.IMAGE) {
                    properties.put("im_msg_type", 2);
                } else if (emXinImMsg.getType() == EMMessage.Type.VOICE) {
                    properties.put("im_msg_type", 3);
                }
                properties.put("app_code", belongApp);
                AnalysisUtil.eventTriggered("20000_98_01",  AnalysisUtil.EventType.EVENT_TYPE_COUNT, properties);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called on each gated operation through checkApiAvailable, and again by login,
     * addConnectionListener and getGroupFromLocalOrServer.
     */
    public static boolean init() {
        return getInstance().imAction.init();
    }

    /**
     * Gated on enabled and init only, like login, so it works before a connection exists.
     */
    public static void addConnectionListener(EMConnectionListener emConnectionListener) {
        if (enableIM() && init()) {
            getInstance().imAction.addConnectionListener(emConnectionListener);
        }
    }

    /**
     * When the API is unavailable the callback is never invoked, so callers must not wait on it.
     */
    public static void getConversations(final ConversationCallBack resultCallback) {
        if (checkApiAvailable()) {
            getInstance().imAction.getConversations(resultCallback);
        }
    }

    /**
     * 加载会话
     *
     */
    public static void getConversations() {
        // A broadcast goes out through MessageMergeUtil, tagged with the IM data source and the
        // newest message timestamp, only when the callback reports isRefresh; otherwise loading
        // the conversations has no visible effect here.
        if (checkApiAvailable()) {
            getConversations(new ConversationCallBack() {
                @Override
                public void onResult(long maxTimeStamp, boolean isRefresh) {
                    if (isRefresh) {
                        MessageMergeUtil.sendMsgBroadcast("257",
                            MessageMergeUtil.DataSource.IM.value(), maxTimeStamp);
                    }
                }
            });
        }
    }

    /**
     * 合并数据到消息中心列表
     *
     * @param startTime            起始时间
     * @param endTime              截止时间
     * @param mergeMessageCallBack 合并结果回调
     */
    public static void mergeMessage(final long startTime, final long endTime, final MergeMessageCallBack mergeMessageCallBack) {
        // Forwarded without the availability check; ImAction has to handle a disconnected client
        // itself. removeConversations, onMessageClick, startConversationActivity,
        // bindImSingleMsgView, convertImTime and getCurrentUser behave the same way.
        getInstance().imAction.mergeMessage(startTime, endTime, mergeMessageCallBack);
    }

    /**
     * 删除会话
     *
     * @param selectedConversations 要删除的会话列表
     * @param resultCallback        结果回调
     */
    public static void removeConversations(ArrayList<EMConversation> selectedConversations, ConversationRemoveCallBack resultCallback) {
        getInstance().imAction.removeConversations(selectedConversations, resultCallback);
    }

    /**
     * 点击跳转到聊天界面
     *
     * @param activity       跳转所在的界面
     * @param emConversation 会话对象信息
     * @param title          会话标题
     */
    public static void onMessageClick(Activity activity, EMConversation emConversation, String title) {
        getInstance().imAction.onMessageClick(activity, emConversation, title);
    }

    public static ConnectState getConnectState() {
        return getInstance().imAction.getConnectState();
    }

    /**
     * @param activity           所在界面
     * @param executorId         对方或者群聊的sessionId
     * @param title              会话标题
     * @param dispatchType       聊天类型
     */
    public static void startConversationActivity(Activity activity, String executorId, String title, int dispatchType) {
        getInstance().imAction.startConversationActivity(activity, executorId, title, dispatchType);
    }

    /**
     * @param activity           所在界面
     * @param executorId         对方或者群聊的sessionId
     * @param title              会话标题
     * @param dispatchType       聊天类型
     * @param discussGroupInfo   讨论班信息
     */
    public static void startConversationActivity(Activity activity, String executorId, String title, int dispatchType, DiscussGroupInfo discussGroupInfo) {
        getInstance().imAction.startConversationActivity(activity, executorId, title, dispatchType, discussGroupInfo);
    }

    /**
     * 绑定单条消息的界面
     *
     * @param activity    所在的界面
     * @param convertView 界面的根view
     * @param parent      父容器
     * @param holder      消息对应的holder
     * @param imMessage   消息体
     */
    public static void bindImSingleMsgView(Activity activity, View convertView, ViewGroup parent, WorkListV3Adapter.Holder holder, ImMessage imMessage) {
        getInstance().imAction.bindImSingleMsgView(activity, convertView, parent, holder, imMessage);
    }

    /**
     * Gated, so a listener added while disconnected is simply not registered and must be added
     * again after connecting.
     */
    public static void addMessageListener(EMMessageListener emMessageListener) {
        if (checkApiAvailable()) {
            getInstance().imAction.addMessageListener(emMessageListener);
        }
    }

    public static String convertImTime(long time) {
        return getInstance().imAction.convertImTime(time);
    }

    /**
     * Not gated and any exception is swallowed, so screens can unregister during teardown even
     * after IM has gone offline.
     */
    public static void removeMessageListener(EMMessageListener emMessageListener) {
        try {
            getInstance().imAction.removeMessageListener(emMessageListener);
        } catch (Exception e) {
        }
    }

    public static void markConversationAsRead(EMConversation conversation) {
        if (checkApiAvailable()) {
            getInstance().imAction.markConversationAsRead(conversation);
        }
    }

    /**
     * createDiscuss reads imUserId from this result without a null check, so that flow requires a
     * logged-in current user.
     */
    public static ImUserInfo getCurrentUser() {
        return getInstance().imAction.getCurrentUser();
    }

    /**
     * Passes a null callback. A thrown exception is reported to IMExceptionUtil with code -1 and
     * the exception text, and is not rethrown.
     */
    public static void logout() {
        try {
            getInstance().imAction.logout(null);
        } catch (Exception e) {
            IMExceptionUtil.imLogoutException(-1, e.toString());
        }
    }

    /**
     * Assigned once in getInstance; every static operation reaches the SDK through this object.
     */
    private ImAction imAction = null;

//--------------------------- 讨论班创建逻辑 -------------

    public static void createDiscussionGroup(final DiscussGroupInfo discussGroupInfo, String[] members, final ImHttpService.DiscussGroupCallBack discussGroupCallBack) {
        // Unlike the other gated operations, this one answers the callback when IM is unavailable.
        // It reports failure with an empty sessionId and the localized im_un_useful message, which
        // createDiscuss then shows in its failure toast.
        if (checkApiAvailable()) {
            getInstance().imAction.createDiscussionGroup(discussGroupInfo, members, discussGroupCallBack);
        } else {
            if (discussGroupCallBack != null) {
                discussGroupCallBack.onResult(false, "", MySoftDataManager.getInstance().getContext().getString(R.string.im_un_useful));
            }
        }
    }

    /**
     * When unavailable, the callback is never called; the same holds for changeGroupName's
     * callback and the tip message senders below.
     */
    public static void addMemberToGroup(final String sessionId, String[] appendMembers, final ImHttpService.DiscussGroupCallBack discussGroupCallBack) {
        if (checkApiAvailable()) {
            getInstance().imAction.addMemberToGroup(sessionId, appendMembers, discussGroupCallBack);
        }
    }

    /**
     * The HyphenateException declared here comes from ImAction and is passed through to the
     * caller; the availability check does not catch it.
     */
    public static void removeUserFromGroup(String sessionId, String group, String member) throws HyphenateException {
        if (checkApiAvailable()) {
            getInstance().imAction.removeUserFromGroup(sessionId, group, member);
        }
    }

    public static void changeGroupName(String sessionId, String changedGroupName, EMCallBack callBack) {
        if (checkApiAvailable()) {
            getInstance().imAction.changeGroupName(sessionId, changedGroupName, callBack);
        }
    }

//--------------------------- 讨论班提示消息逻辑-------------

    /**
     * 发送群组修改名称提示消息
     *
     * @param sender          修改人id
     * @param toChatUsername  会话Id
     * @param newGroupName    修改之后的群名称
     * @param changeUsername  提示内容
     */
    public static void sendGroupNameChangeTipMsg(String sender, String toChatUsername, String newGroupName, String changeUsername) {
        if (checkApiAvailable()) {
            getInstance().imAction.sendGroupNameChangeTipMsg(sender, toChatUsername, newGroupName, changeUsername);
        }
    }

    /**
     * 话题变更
     *
     * @param userName
     * @param toChatUsername
     * @param content
     */

    public static void sendTopicChangeTipMsg(String userName, String toChatUsername, String content) {
        if (checkApiAvailable()) {
            getInstance().imAction.sendTopicChangeTipMsg(userName, toChatUsername, content);
        }
    }

    /**
     * 群主变更
     *
     * @param userName
     * @param groupId
     * @param userId
     */

    public static void sendChangeOwnerTipMsg(String userName, String groupId, String userId) {
        if (checkApiAvailable()) {
            getInstance().imAction.sendChangeOwnerTipMsg(userName, groupId, userId);
        }
    }

    /**
     * Orders messages from oldest to newest by getMsgTime. Long.compare avoids the overflow that
     * subtracting two long timestamps and casting the result to int could cause.
     */
    public static class TimeComparator implements Comparator<EMMessage> {  //升序-后进的在最后
        @Override
        public int compare(EMMessage o1, EMMessage o2) {
            return Long.compare(o1.getMsgTime(), o2.getMsgTime());
        }
    }

    /**
     * Only onGroupDestroyed, onOwnerChanged, onMemberJoined and onMemberExited forward to the
     * ImEventListeners; every other group event is only logged.
     */
    private EMGroupChangeListener groupChangeListener = new EMGroupChangeListener() {
        @Override
        public void onInvitationReceived(String s, String s1, String s2, String s3) {
            LogUtil.i("groupChangeListener","onInvitationReceived");

        }

        @Override
        public void onRequestToJoinReceived(String s, String s1, String s2, String s3) {
            LogUtil.i("groupChangeListener","onRequestToJoinReceived");

        }

        @Override
        public void onRequestToJoinAccepted(String s, String s1, String s2) {
            LogUtil.i("groupChangeListener","onRequestToJoinAccepted");

        }

        @Override
        public void onRequestToJoinDeclined(String s, String s1, String s2, String s3) {
            LogUtil.i("groupChangeListener","onRequestToJoinDeclined");

        }

        @Override
        public void onInvitationAccepted(String s, String s1, String s2) {
            LogUtil.i("groupChangeListener","onInvitationAccepted");

        }

        @Override
        public void onInvitationDeclined(String s, String s1, String s2) {
            LogUtil.i("groupChangeListener","onInvitationDeclined");

        }

        @Override
        public void onUserRemoved(String s, String s1) {
            LogUtil.i("groupChangeListener","onUserRemoved");

        }

        @Override
        public void onGroupDestroyed(String s, String s1) {
            LogUtil.i("groupChangeListener","onGroupDestroyed");
            // Listeners receive only the group id, the first argument, not the group name.
            for (ImEventListener listener : getInstance().imEventListener) {
                if (listener != null) {
                    listener.onGroupDestroyed(s);
                }
            }

        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String s, String s1, String s2) {
            LogUtil.i("groupChangeListener","onAutoAcceptInvitationFromGroup");

        }

        @Override
        public void onMuteListAdded(String s, List<String> list, long l) {
            LogUtil.i("groupChangeListener","onMuteListAdded");

        }

        @Override
        public void onMuteListRemoved(String s, List<String> list) {
            LogUtil.i("groupChangeListener","onMuteListRemoved");

        }

        @Override
        public void onAdminAdded(String s, String s1) {
            LogUtil.i("groupChangeListener","onAdminAdded");

        }

        @Override
        public void onAdminRemoved(String s, String s1) {
            LogUtil.i("groupChangeListener","onAdminRemoved");

        }

        @Override
        public void onOwnerChanged(String s, String s1, String s2) {
            LogUtil.i("groupChangeListener","onOwnerChanged");
            // Only the group id is passed on; the new and old owner arguments are dropped, so
            // listeners must look up the owner again themselves.
            for (ImEventListener listener : getInstance().imEventListener) {
                if (listener != null) {
                    listener.onOwnerChanged(s);
                }
            }
        }

        @Override
        public void onMemberJoined(String s, String s1) {
            LogUtil.i("groupChangeListener","onMemberJoined");
            // Passes the group id and the joining member's id, in that order; onMemberExited below
            // does the same for a leaving member.
            for (ImEventListener listener : getInstance().imEventListener) {
                if (listener != null) {
                    listener.onMemberJoined(s, s1);
                }
            }
        }

        @Override
        public void onMemberExited(String s, String s1) {
            LogUtil.i("groupChangeListener","onMemberExited");
            for (ImEventListener listener : getInstance().imEventListener) {
                if (listener != null) {
                    listener.onMemberExited(s, s1);
                }
            }
        }

        @Override
        public void onAnnouncementChanged(String s, String s1) {
            LogUtil.i("groupChangeListener","onAnnouncementChanged");

        }

        @Override
        public void onSharedFileAdded(String s, EMMucSharedFile emMucSharedFile) {
            LogUtil.i("groupChangeListener","onSharedFileAdded");

        }

        @Override
        public void onSharedFileDeleted(String s, String s1) {
            LogUtil.i("groupChangeListener","onSharedFileDeleted");

        }
    };

    /**
     * 判断消息是否需要合并
     *
     * @param emmessage
     * @return
     */
    public static boolean isNeedMerge(ImMessage emmessage) {
        // Not gated; the merge decision is made entirely by ImAction.
        return getInstance().imAction.isNeedMerge(emmessage);
    }

    public static void sendMysoftShareMessage(String executorId, int executorType,
                                              MysoftShareMessage mysoftShareMessage, MessageStatusCallback messageStatusCallback) {
        if (checkApiAvailable()) {
            getInstance().imAction.sendMysoftShareMessage(executorId, executorType, mysoftShareMessage, messageStatusCallback);
        }
    }

    public static void sendTxtMessage(String executorId, int executorType, String content, MessageStatusCallback messageStatusCallback) {
        if (checkApiAvailable()) {
            getInstance().imAction.sendTxtMessage(executorId, executorType, content, messageStatusCallback);
        }
    }

    public static void sendImageMessage(String executorId, int executorType, String imagePath, MessageStatusCallback messageStatusCallback) {
        if (checkApiAvailable()) {
            getInstance().imAction.sendImageMessage(executorId, executorType, imagePath, messageStatusCallback);
        }
    }

    /**
     * Sends the share card first, then an image from the local resource id, but only if that file
     * exists. Each send runs its own availability check and uses a null status callback, so the
     * caller learns nothing about success. A null conversationCreate sends nothing.
     */
    public static void sendMultipleMessage(ConversationCreate conversationCreate) {
        if (conversationCreate != null) {
            //先发送分享消息，本地图片存在时再发送图片消息
            MysoftShareMessage mysoftShareMessage = new MysoftShareMessage();
            mysoftShareMessage.title = conversationCreate.title;
            mysoftShareMessage.icon = conversationCreate.iconUrl;
            mysoftShareMessage.description = conversationCreate.description;
            mysoftShareMessage.openUrl = conversationCreate.openUrl;
            sendMysoftShareMessage(conversationCreate.imUserId, conversationCreate.chatType, mysoftShareMessage, null);
            String picPath = CameraLauncher.localIdToPath(conversationCreate.localResourceId);
            if (FileUtil.isFileExists(picPath)) {
                sendImageMessage(conversationCreate.imUserId, conversationCreate.chatType, picPath, null);
            }
        }
    }

    /**
     * notify用户信息变更 本地保存之后调用此方法 方便其他Fragment和Activity能够更新用户信息
     *
     * @param context
     */
    public static void notifyImUserInfoChange(Context context) {
        if (context != null) {
            // Observers registered below receive this change; this method should be called after
            // the local user info has been saved, so observers read the new data.
            context.getContentResolver().notifyChange(ContentUrl.IM_USER_INFO_CHANGE, null);
        }
    }

    public static void registerImUserInfoChangeObserver(Context context, ContentObserver contentObserver) {
        if (context != null && contentObserver != null) {
            // notifyForDescendants is true, so changes posted on URIs below IM_USER_INFO_CHANGE
            // also reach the observer.
            context.getContentResolver().registerContentObserver(ContentUrl.IM_USER_INFO_CHANGE, true, contentObserver);
        }
    }

    public static void unregisterImUserInfoChangeObserver(Context context, ContentObserver contentObserver) {
        if (context != null && contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    public static void jumpContactDetailByFindUserIdFromMemory(final Activity activity, final String userId) {
        // The callback gets null when the user is not in memory, and then nothing opens. For the
        // current user, isSelf, the stored wzs_user_id preference is attached to the contact.
        ImUserProviderUtil.findSingleImUserInfoFromMemory(userId, new ImUserProviderUtil.ImUserInfoResultCallBack() {
            @Override
            public void onResult(ImUserInfo imUserInfo, boolean isSelf) {
                if (imUserInfo != null) {
                    SubContact contact = new SubContact();
                    contact.setName(imUserInfo.name);
                    contact.setAvatar(imUserInfo.avatar);
                    contact.setUserId(imUserInfo.userId);
                    if (isSelf) { //如果是自己的话
                        String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");
                        contact.setWzsUserId(wzsUserId);
                    }
                    jumpContactDetail(activity, contact);
                }
            }
        });
    }

    /**
     * contact 详情打开
     *
     * @param activity 跳转所在界面
     * @param contact  要跳转的人员详情
     */
    public static void jumpContactDetail(final Activity activity, final SubContact contact) {
        // Needs a non-null activity and contact and a non-empty userId. Contacts built by
        // generateSubContact, whose userId is "", are therefore never opened here. Posting to the
        // UI thread lets this be called from lookup callbacks running on other threads.
        if (activity != null && contact != null && !TextUtils.isEmpty(contact.getUserId())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent contactDetailIntent = new Intent(activity, ContactDetailV3Activity.class);
                    contactDetailIntent.putExtra("contact", contact);
                    activity.startActivity(contactDetailIntent);
                }
            });
        }
    }

    public interface OptionalMemberBuild {
        void onResult(ArrayList<ItemBean> members);
    }

    /**
     * 异步线程按分组构建可以选择的成员
     *
     * @param members              成员
     * @param containSelf          是否包含自己
     * @param optionalMemberBuild 结果回调
     */
    public static void buildOptionalMemberAsync(final ArrayList<DetailUserInfo> members, final boolean containSelf,
                                                final OptionalMemberBuild optionalMemberBuild) {
        // The callback runs on this new background thread, not the UI thread, so callers must
        // switch threads before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ItemBean> itemBeans = new ArrayList<>();
                // LinkedHashMap keeps the groups in the order their first member appears in the
                // input, which becomes the display order.
                Map<String, ArrayList<ItemBean>> groups = new LinkedHashMap<>();
                if(!ListUtil.isEmpty(members)){
                    for(DetailUserInfo userInfo : members){
                        if(userInfo != null){
                            String gName = StringUtils.getNoneNullString(userInfo.groupName);
                            if(!groups.containsKey(gName)){
                                groups.put(gName, new ArrayList<ItemBean>());
                            }
                            boolean needAdd = true;
                            // With containSelf false, the current user is left out, but that
                            // user's group key has already been created above.
                            if(userInfo.self && !containSelf){
                                needAdd = false;
                            }
                            if(needAdd){
                                ItemBean contactBean = new ItemBean();
                                contactBean.type = DataType.PERSON.value();
                                contactBean.data = userInfo;
                                contactBean.groupName = gName;
                                groups.get(gName).add(contactBean);
                            }
                        }
                    }
                }

                // Each non-empty group is written as one ALL_SELECT header, with data false
                // meaning not selected, followed by its members. A group that stayed empty, such
                // as one that held only the excluded self, gets no header. Example: A in g1, self
                // in g1, B in g2, with containSelf false, gives [header g1, A, header g2, B].
                for (String key : groups.keySet()) {
                    ArrayList<ItemBean> group = groups.get(key);
                    if(!ListUtil.isEmpty(group)) {
                        ItemBean sbean = new ItemBean();
                        sbean.type = DataType.ALL_SELECT.value();
                        sbean.data = false;
                        sbean.groupName = group.get(0).groupName;
                        itemBeans.add(sbean);
                        itemBeans.addAll(group);
                    }
                }

                if(optionalMemberBuild != null){
                    optionalMemberBuild.onResult(itemBeans);
                }
            }
        }).start();
    }

    /**
     * 根据人员信息构造成员对象
     *
     * @param discussGroupMemberInfo 成员详情
     * @return 人员对象
     */
    public static SubContact generateSubContact(DetailUserInfo discussGroupMemberInfo) {
        // A null input still yields an empty SubContact, not null. userId is always set to "", so
        // identity rests on wzsUserId and imUserId.
        SubContact subContact = new SubContact();
        if (discussGroupMemberInfo != null) {
            subContact.setName(discussGroupMemberInfo.name);
            subContact.setAvatar(discussGroupMemberInfo.avatar);
            subContact.setUserId("");
            subContact.setWzsUserId(discussGroupMemberInfo.wzsUserId);
            subContact.setImUserId(discussGroupMemberInfo.imUserId);
        }
        return subContact;
    }

    /**
     * 构建组织架构
     *
     * @param discussGroupInfo
     * @return
     */
    public static ItemBean contactCategory(DiscussGroupInfo discussGroupInfo) {
        // Returns the organization-structure entry only when the group's memberFrom equals
        // MemberFrom.any's value, ignoring case; otherwise it returns null, and callers must
        // handle that.
        ItemBean itemBean = null;
        if (discussGroupInfo != null
            && DiscussGroupInfo.MemberFrom.any.value().equalsIgnoreCase(discussGroupInfo.getMemberFrom())) {
            itemBean = new ItemBean();
            itemBean.groupName = MySoftDataManager.getInstance().getContext().getString(R.string.contact_org_level);
            itemBean.type = DataType.CONTACT.value();
        }
        return itemBean;
    }

    /**
     * 创建讨论班并跳转到会话界面
     *
     * @param activity         创建讨论班所在界面
     * @param discussGroupInfo 讨论班信息
     */
    public static void createDiscuss(final SoftBaseActivity activity, final DiscussGroupInfo discussGroupInfo) {
        // Does nothing if either argument is null. Members come from the contacts currently
        // selected in CHHelper, excluding the current user, compared by imUserId ignoring case.
        if (activity != null && discussGroupInfo != null) {
            discussGroupInfo.setCreatorId(ImHelper.getCurrentUser().imUserId);
            discussGroupInfo.setOwner(ImHelper.getCurrentUser().imUserId);
            final ArrayList<String> discussMembers = new ArrayList<>();
            // The default name starts with the stored "name" preference, and each other selected
            // contact is appended after "、". For example, own name A with selected B and C gives
            // "A、B、C". It is used only when no custom name was entered during selection.
            StringBuilder discussName = new StringBuilder((String) SpfUtil.getValue("name", ""));
            for (int i = 0; i < CHHelper.getContact().size(); i++) {
                if (!ImHelper.getCurrentUser().imUserId.equalsIgnoreCase(((SubContact) CHHelper.getContact().get(i)).getImUserId())) {
                    discussName.append("、").append(((SubContact) CHHelper.getContact().get(i)).getName());
                    discussMembers.add(((SubContact) CHHelper.getContact().get(i)).getImUserId());
                }
            }
            if (TextUtils.isEmpty(discussGroupInfo.getDiscussionGroupName()))//选择人员过程中 可能用户有自定义讨论班名称
                discussGroupInfo.setDiscussionGroupName(discussName.toString());
            // The member ids pass through ImUserProviderUtil.excludeNoPersonInfoData before being
            // sent. The progress dialog is shown now and hidden first thing in the callback,
            // whether creation succeeded or failed.
            ImUserProviderUtil.excludeNoPersonInfoData(discussMembers);
            activity.showProgressDialog();
            createDiscussionGroup(discussGroupInfo, discussMembers.toArray(new String[discussMembers.size()]), new ImHttpService.DiscussGroupCallBack() {
                @Override
                public void onResult(boolean success, String sessionId, String errorMessage) {
                    activity.hideProgressDialog();
                    if (success) { //创建讨论班成功
                        discussGroupInfo.setDiscussionId(sessionId);
                        // The joined member list holds the submitted ids, with the current user
                        // inserted at the front, and is stored with the group info through
                        // ImHttpService under the new session id.
                        ArrayList<DetailUserInfo> discussGroupJoinedMembers = new ArrayList<>();
                        for (int i = 0; i < discussMembers.size(); i++) {
                            DetailUserInfo userInfo = new DetailUserInfo();
                            userInfo.imUserId = discussMembers.get(i);
                            discussGroupJoinedMembers.add(userInfo);
                        }
                        if (!discussGroupJoinedMembers.contains(ImHelper.getCurrentUser().imUserId)) {
                            DetailUserInfo userInfo = new DetailUserInfo();
                            userInfo.imUserId = ImHelper.getCurrentUser().imUserId;
                            discussGroupJoinedMembers.add(0, userInfo);
                        }
                        discussGroupInfo.setJoinedMember(discussGroupJoinedMembers);
                        ImHttpService.setDiscussionGroupInfo(activity, discussGroupInfo.getDiscussionId(), discussGroupInfo);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Walks the activity stack from the top, finishing every activity
                                // until it reaches a MainActivity or WebAppActivity. The
                                // conversation is opened from that one as a group chat, dispatch
                                // type 2. If neither is on the stack, every screen is finished and
                                // no conversation opens. The cast requires that the activity found
                                // is a SoftBaseActivity.
                                Activity mainActivity = null;
                                Stack<Activity> stack = MyActivityManager.getActivityManager().getActivities();
                                if (stack != null) {
                                    for (int i = stack.size() - 1; i >= 0; i--) {
                                        Activity stackActivity = stack.get(i);
                                        if (stackActivity != null) {
                                            if (stackActivity instanceof MainActivity
                                                || stackActivity instanceof WebAppActivity) {
                                                mainActivity = stackActivity;
                                                break;
                                            } else {
                                                stackActivity.finish();
                                            }
                                        }
                                    }
                                }
                                if (mainActivity != null) { //要有MainActivity跳转
                                    ImHelper.startConversationActivity((SoftBaseActivity) mainActivity, discussGroupInfo.getDiscussionId(), discussGroupInfo.getDiscussionGroupName(), 2, discussGroupInfo);
                                }
                            }
                        });
                    } else { //创建讨论班失败
                        // errorMessage is formatted into the localized failure text; for the
                        // unavailable case above it is the im_un_useful message.
                        ToastUtil.showToastDefault(activity.getString(R.string.im_create_discuss_fail, errorMessage));
                    }
                }
            });
        }
    }

    /**
     * 根据群组id获取讨论班图标
     * @param sessionId  通过id取模，获取对应图标
     * @return
     */
    public static int getDiscussGroupIcon(String sessionId){
        // Falls back to the first icon. A non-numeric or null id throws inside parseLong and is
        // caught; a negative id gives a negative remainder that fails the bounds check. Example:
        // "12" gives 12 % 5 = 2, the third icon; "-7" gives -2, the first icon.
        int imageRes = 0;
        try{
            int mode = (int)(Long.parseLong(sessionId) % 5);
            if(mode >= 0 && mode < DISCUSS_GROUP_ICONS.length) {
                imageRes = mode;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return DISCUSS_GROUP_ICONS[imageRes];
    }

    /**
     * Page size for fetchGroupMembers; a page shorter than this means the last page has been
     * reached.
     */
    private static final int PAGE_SIZE = 200;
    //获取群组成员
    public static ArrayList<String> fetchGroupMembers(String sessionId){
        // Each page is a synchronous SDK call, so this must not run on the UI thread. The first
        // request passes an empty cursor. The loop stops when the cursor is empty or a page
        // returns fewer than 200 ids. Example: 450 members arrive as 200, 200, 50, in three calls.
        // A failed call ends the loop and returns the pages already collected. The list is empty
        // when sessionId is empty or the API is unavailable.
        ArrayList<String> members = new ArrayList<>();
        if(!TextUtils.isEmpty(sessionId) && checkApiAvailable()){
            EMCursorResult result = null;
            do {
                try {
                    result = EMClient.getInstance().groupManager().fetchGroupMembers(sessionId, result == null ? "" : result.getCursor(), PAGE_SIZE);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    break;
                }
                members.addAll((Collection<String>) result.getData());
            } while (!TextUtils.isEmpty(result.getCursor()) && ((List<?>) result.getData()).size() == PAGE_SIZE);
        }
        return members;
    }

    //分页查询图片消息
    public static List<EMMessage> searchImageMsg(EMConversation emConversation, int count){
        return searchImageMsg(emConversation, count, null);
    }

    /**
     * @param emConversation
     * @param count
     * @param appendMsg 和searchImageMsg方法查询加载的图片消息排重合并，可以为null
     * @return
     */
    public static List<EMMessage> searchImageMsg(EMConversation emConversation, int count, List<EMMessage> appendMsg){
        // Starting from -1, pages backward through the local database, count image messages at a
        // time. Each page is sorted oldest first, its earliest time becomes the next start, and
        // the page is prepended, so the result builds up in time order. Paging ends at the first
        // empty page.
        List<EMMessage> finalImageResults = new ArrayList<>();
        if(checkApiAvailable() && emConversation != null) {
            long searchStartMsgId = -1;
            List<EMMessage> imageMsgs;
            do {
                imageMsgs = emConversation.searchMsgFromDB(EMMessage.Type.IMAGE, searchStartMsgId, count, "", EMConversation.EMSearchDirection.UP);
                if(!ListUtil.isEmpty(imageMsgs)){
                    Collections.sort(imageMsgs, getInstance().timeComparator);
                    searchStartMsgId = imageMsgs.get(0).getMsgTime();
                    finalImageResults.addAll(0, imageMsgs);
                }
            }while (!ListUtil.isEmpty(imageMsgs));
        }
        // Messages from appendMsg are added only if no collected message has the same msgId,
        // ignoring case; null entries are skipped. When the API is unavailable, only these
        // appended messages are returned.
        if(!ListUtil.isEmpty(appendMsg)){
            for(int i = appendMsg.size() - 1; i >= 0; --i){
                EMMessage ms1 = appendMsg.get(i);
                boolean notContain = true;
                for(int j = finalImageResults.size() - 1; j >= 0; --j){
                    EMMessage ms2 = finalImageResults.get(j);
                    if(ms1 != null && ms2 != null && ms1.getMsgId().equalsIgnoreCase(ms2.getMsgId())){
                        notContain = false;
                        break;
                    }
                }
                if(notContain && ms1 != null){
                    finalImageResults.add(ms1);
                }
            }
        }
        // A final sort by time puts the appended messages in chronological place among the
        // database results.
        Collections.sort(finalImageResults, getInstance().timeComparator);
        return finalImageResults;
    }

    public static EMGroup getGroupFromLocalOrServer(String sessionId, boolean async){
        // Requires only enabled and init, not CONNECTED. It returns null when IM is disabled or
        // init fails, so callers must null-check.
        return enableIM() && init() ? getInstance().imAction.getGroupFromLocalOrServer(sessionId, async) : null;
    }

    public static void leaveGroup(final DiscussGroupInfo discussionInfo, final LeaveGroupCallBack callBack){
        // When the API is unavailable the callback is never invoked.
        if(checkApiAvailable()){
            getInstance().imAction.leaveGroup(discussionInfo, callBack);
        }
    }
}
