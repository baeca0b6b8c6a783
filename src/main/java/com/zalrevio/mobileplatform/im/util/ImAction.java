/*
 * Wraps the EMClient chat SDK and EaseUI for the app's IM features. init() starts the SDK and
 * installs the EaseUI providers, login() connects with credentials read from SpfUtil, and logout()
 * clears the cached conversation lists. getConversations() and mergeMessage() run on their own
 * threads and share MySoftDataManager's single-chat and work-group lists. They compare their start
 * stamps with MessageMergeUtil's global stamps, so a run that falls behind a newer one gives up
 * its result. The send methods build an EMMessage, set its chat type, attributes, push text and
 * status callback, then hand it to the chat manager. The group helpers mix ImHttpService calls
 * with blocking group-manager calls; leaveGroup() runs these on its own thread.
 */
package com.zalrevio.mobileplatform.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.PinYinUtil;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;
import com.hyphenate.exceptions.HyphenateException;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.MessageListDbUtil;
import com.zalrevio.db.entity.ImUserInfo;
import com.zalrevio.db.entity.MessageListDb;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.ThirdPartyServicesUtil;
import com.zalrevio.mobileplatform.im.activity.ConversationActivity;
import com.zalrevio.mobileplatform.im.entity.DetailUserInfo;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.entity.ImMessage;
import com.zalrevio.mobileplatform.im.entity.MysoftShareMessage;
import com.zalrevio.mobileplatform.im.http.ImHttpService;
import com.zalrevio.mobileplatform.mine.MultiLangUtil;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.mobileplatform.work.adapter.WorkListV3Adapter;
import com.zalrevio.mobileplatform.work.entity.ConversationListEntity;
import com.zalrevio.mobileplatform.work.entity.MessageItem;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.pickview.DateUtils;
import com.zalrevio.util.BadgeUtil;
import com.zalrevio.util.DateUtil;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.PictureUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Im模块核心层
 */

public class ImAction {
    /**
     * Log tag for the methods that log with a string tag; the other methods pass getClass() to
     * LogUtil.
     */
    private final String TAG = ImAction.class.getSimpleName();

    public ImAction() {
    }

    /**
     * Image-loader options used only by the image chat-row binder in setUIInterface(). Results are
     * cached in memory and on disk, EXIF rotation is applied, and the loading and failure
     * drawables show while a load is pending or after it fails.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
            .considerExifParams(true) //这个属性需要设置成true，有的图片是－90之类的角度，如果不设为True就会出现方向不对
            .showImageOnLoading(R.drawable.bg_im_image_loading) // 默认图片
            .showImageOnFail(R.drawable.ic_picture_preview_loadfailed) // 详情图加载失败的图片
            .build();

    /**
     * Im模块初始化
     *
     * @return 是否成功
     */
    public boolean init() {
        // With no context in MySoftDataManager the SDK is not touched and false is returned, so a
        // caller can try init() again once a context exists.
        if (MySoftDataManager.getInstance().getContext() != null) {
            // The app key is refreshed from ThirdPartyServicesUtil only after EaseUI reports that
            // init succeeded.
            EMOptions options = ThirdPartyServicesUtil.initEMOptions();
            // 调用初始化方法初始化sdk
            if (EaseUI.getInstance().init(MySoftDataManager.getInstance().getContext(), options)) {
                //获取配置信息并更新
                ThirdPartyServicesUtil.updateHuanXinAppkey();
                LogUtil.i(getClass(), "初始化成功");
                //初始化imSdk回调函数
                setEaseUIProviders();
                setGlobalListeners();
                return true;
            } else {
                // The failure is reported through IMExceptionUtil before returning false; nothing
                // else is rolled back.
                IMExceptionUtil.imSdkInitException();
                LogUtil.i(getClass(), "初始化失败");
                return false;
            }
        }
        return false;
    }

    /**
     * 登陆
     */
    public void login(final ResultCallback resultCallback) {
        // Credentials are read again from SpfUtil on each call, so a login right after the stored
        // user changes picks up the new id and password.
        final ImUserInfo imUserInfo = getCurrentUser();
        // Already connected: the network login is skipped, but the else branch runs the same
        // post-login steps and still reports onSuccess.
        if (!EMClient.getInstance().isConnected()) {
            // An empty id or password fails at once with code -1 and reaches onError without any
            // SDK call.
            if (!TextUtils.isEmpty(imUserInfo.imUserId) && !TextUtils.isEmpty(imUserInfo.passWord)) {
                LogUtil.i(getClass(), "CONNECTING");
                EMClient.getInstance().login(imUserInfo.imUserId, imUserInfo.passWord, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        LogUtil.i(getClass(), "登录成功");
                        LogUtil.i(getClass(), "CONNECTED");
                        // On success the shared message listener is added, then groups and
                        // conversations are loaded into memory. getConversations() reads that
                        // in-memory store through getAllConversations().
                        ImHelper.addMessageListener(ImHelper.getEMMessageListener());
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                        ThirdPartyServicesUtil.sendTokenToHx();
                        // The notification-config request is posted to the top activity's UI
                        // thread. It is skipped when there is no activity or the top one is
                        // finishing.
                        final Activity activity = MyActivityManager.getActivityManager().getTopActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // im登录回调接口，获取消息通知等相关的配置接口
                                    SettingV3HttpService.getMessageNotificationConfig(activity, null, 0L);
                                }
                            });
                        }
                        // The caller's onSuccess runs on whatever thread the SDK uses for this
                        // callback, not on the UI thread.
                        if (resultCallback != null) {
                            resultCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onProgress(int i, String s) {
                        LogUtil.i(getClass(), "登录中");
                        LogUtil.i(getClass(), "CONNECTING");
                    }

                    @Override
                    public void onError(int i, String s) {
                        // The SDK error code and text go to IMExceptionUtil together with the user
                        // info used for the attempt, then the caller gets onError.
                        IMExceptionUtil.imLoginException(i, s, imUserInfo);
                        LogUtil.i(getClass(), "登录失败:" + s);
                        LogUtil.i(getClass(), "DISCONNECTED");
                        if (resultCallback != null) {
                            resultCallback.onError();
                        }
                    }
                });
            } else {
                IMExceptionUtil.imLoginException(-1, "登录失败", imUserInfo);
                LogUtil.i(getClass(), "登录失败:参数错误");
                LogUtil.i(getClass(), "DISCONNECTED");
                if (resultCallback != null) {
                    resultCallback.onError();
                }
            }
        } else {
            // Repeats the success steps for an existing connection. Calling login() twice adds the
            // listener returned by ImHelper again each time.
            LogUtil.i(getClass(), "CONNECTED");
            ImHelper.addMessageListener(ImHelper.getEMMessageListener());
            EMClient.getInstance().groupManager().loadAllGroups();
            EMClient.getInstance().chatManager().loadAllConversations();
            ThirdPartyServicesUtil.sendTokenToHx();
            if (resultCallback != null) {
                resultCallback.onSuccess();
            }
        }
    }

    /**
     * IM链接状态
     *
     * @return
     */
    public ConnectState getConnectState() {
        // Any Throwable thrown while the SDK is queried is swallowed and reported as DISCONNECTED.
        try {
            return EMClient.getInstance().isConnected() ? ConnectState.CONNECTED : ConnectState.DISCONNECTED;
        } catch (Throwable e) {
        }
        return ConnectState.DISCONNECTED;
    }

    /**
     * 跳转到会话界面
     *
     * @param activity
     * @param sessionId
     * @param title
     * @param conversationType
     */
    public void startConversationActivity(Activity activity, String sessionId, String title, int conversationType) {
        // Opens the chat screen without discussion-group data; the "data" extra is left out.
        startConversationActivity(activity, sessionId, title, conversationType, null);
    }

    /**
     * 跳转到会话界面
     *
     * @param sessionId
     * @param title
     * @param conversationType
     * @param discussGroupInfo
     */
    public void startConversationActivity(Activity activity, String sessionId, String title, int conversationType, DiscussGroupInfo discussGroupInfo) {
        // Without a stored IM user id no screen opens and a failure toast is shown instead. This
        // check runs for every conversation type.
        if (TextUtils.isEmpty(getCurrentUser().imUserId)) {
            ToastUtil.showToastDefault(R.string.im_create_chat_fail);
            return;
        }
        // Only conversationType 1 needs a non-empty session id; other types may open with an empty
        // or null id.
        if (conversationType == 1 && TextUtils.isEmpty(sessionId)) {
            ToastUtil.showToastDefault(R.string.im_create_chat_fail);
            return;
        }
        // The receiving activity gets the session id, the int chat type and the title as plain
        // extras under these exact keys.
        Intent intent = new Intent(activity, ConversationActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("chatType", conversationType);
        intent.putExtra("title", title);
        // Group info travels as a Parcelable inside a nested Bundle stored under "data", not as a
        // top-level extra.
        if (discussGroupInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("discussGroupInfo", discussGroupInfo);
            intent.putExtra("data", bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 获取当前IM用户信息
     */
    public ImUserInfo getCurrentUser() {
        // Builds a new ImUserInfo on each call; nothing is cached. Each missing SpfUtil key falls
        // back to an empty string, and the stored password passes through MysoftAesCrypt.decrypt
        // first.
        ImUserInfo imUserInfo = new ImUserInfo();
        imUserInfo.imUserId = (String) SpfUtil.getValue("im_user_id", "");
        imUserInfo.passWord = MysoftAesCrypt.decrypt((String) SpfUtil.getValue("im_user_password", ""));
        imUserInfo.avatar = (String) SpfUtil.getValue("avatar", "");
        imUserInfo.name = (String) SpfUtil.getValue("name", "");
        imUserInfo.userId = (String) SpfUtil.getValue("user_id", "");
        imUserInfo.wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");
        return imUserInfo;
    }

    /**
     * 合并所有消息
     *
     * @param t1
     * @param t2
     * @param mergeMessageCallBack
     */
    public void mergeMessage(final long t1, final long t2, final MergeMessageCallBack mergeMessageCallBack) {
        // Runs on a new thread. t1 and t2 are the caller's snapshot of the two global stamps in
        // MessageMergeUtil. Whenever either global stamp has grown past its snapshot, the merge
        // stops and returns what it has built so far with success=false. Example: with t1=5 and
        // t2=7, if the global T1 becomes 6 during the app loop, that loop breaks and the callback
        // gets the partial list and false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isOutOfTime = false;
                ArrayList<ConversationListEntity> conversationListEntities = new ArrayList<>();
                ArrayList<String> friendList = new ArrayList<>();
                {//APP消息
                    // App messages come first; each non-null MessageItem becomes one entity tagged
                    // with the APP source type and carries its own count.
                    ArrayList<MessageItem> msgList = ListUtil.copyArrayList(MySoftDataManager.getInstance().getMsgList());
                    for (final MessageItem messageItem : msgList) {
                        if (MessageMergeUtil.getGlobalT1() > t1 || MessageMergeUtil.getGlobalT2() > t2) {
                            isOutOfTime = true;
                            break;
                        }
                        if (messageItem != null) {
                            ConversationListEntity conversationListEntity = new ConversationListEntity();
                            conversationListEntity.setMsgSourceType(MessageMergeUtil.DataSource.APP.value());
                            conversationListEntity.setData(messageItem);
                            conversationListEntity.setMsgCount(messageItem.getCount());
                            try {
                                // The last-message time passes through DateUtil.preProcessTime and
                                // is parsed as yyyy-MM-dd HH:mm:ss into epoch milliseconds. On a
                                // ParseException the time is left unset and the entity is still
                                // added.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                conversationListEntity.setTime(dateFormat.parse(DateUtil.preProcessTime(messageItem.getLast_msg_time())).getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            //用户操作
                            MessageListDb messageListDb = MessageListDbUtil.getMessageListDb(messageItem.getApp_code(), conversationListEntity.getMsgSourceType());
                            if (messageListDb != null) {
                                conversationListEntity.setStickTopTime(messageListDb.stickTopTime);
                            }
                            conversationListEntities.add(conversationListEntity);
                        }
                    }
                }
                // An app loop cut short skips the IM part completely, and the callback gets app
                // entities only.
                if (isOutOfTime) {
                    if (mergeMessageCallBack != null) {
                        mergeMessageCallBack.onResult(conversationListEntities, friendList, false);
                    }
                    return;
                }
                {//IM消息
                    // IM entities are built only when ImHelper reports the API is available;
                    // otherwise the result holds app entities alone and still goes through the
                    // stamp checks and the sort.
                    if (ImHelper.checkApiAvailable()) {// 判断IM
                        //IM单聊
                        ArrayList<ImMessage> imSingleMsgList = ListUtil.copyArrayList(MySoftDataManager.getInstance().getImSingleMsgList());
                        for (final ImMessage imMessage : imSingleMsgList) {
                            if (MessageMergeUtil.getGlobalT1() > t1 || MessageMergeUtil.getGlobalT2() > t2) {
                                isOutOfTime = true;
                                break;
                            }
                            // isNeedMerge() drops entries without a conversation and group entries
                            // without a title.
                            if (isNeedMerge(imMessage)) {
                                ConversationListEntity conversationListEntity = new ConversationListEntity();
                                conversationListEntity.setMsgSourceType(MessageMergeUtil.DataSource.IM.value());
                                conversationListEntity.setData(imMessage);
                                // The unread count is taken from the SDK conversation, not from
                                // any local counter.
                                conversationListEntity.setMsgCount(imMessage.getConversation().getUnreadMsgCount()); // 暂时使用sdk的
                                if (imMessage.getConversation().getLastMessage() != null) {
                                    conversationListEntity.setTime(imMessage.getConversation().getLastMessage().getMsgTime());
                                }
                                MessageListDb messageListDb = MessageListDbUtil.getMessageListDb(imMessage.getConversation().conversationId(), conversationListEntity.getMsgSourceType());
                                if (messageListDb != null) {
                                    conversationListEntity.setStickTopTime(messageListDb.stickTopTime);
                                }
                                conversationListEntities.add(conversationListEntity);
                                // friendList collects peer ids without duplicates and leaves out
                                // the current user. contains() compares case-sensitively while the
                                // own-id test ignores case, so "Bob" and "bob" would both be added
                                // as peers.
                                String from = StringUtils.getNoneNullString(imMessage.getConversation().conversationId());
                                if (!TextUtils.isEmpty(from) && !friendList.contains(from) && !from.equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) { // 排除自己
                                    friendList.add(from);
                                }
                            }
                        }
                        //工作群
                        ArrayList<ImMessage> imWorkGroupMsgList = ListUtil.copyArrayList(MySoftDataManager.getInstance().getImWorkGroupMsgList());
                        ArrayList<ImMessage> imWorkGroupMsgDataList = new ArrayList<>();
                        // All work-group conversations fold into this one entity. Its time is the
                        // newest last-message time, lateImMessage is the group that has it, and
                        // msgCount adds up the unread counts. Example, if the entity starts at
                        // time 0 and count 0: groups with last times 100 and 250 and unread counts
                        // 2 and 3 give time 250, the second group as lateImMessage, and count 5.
                        ConversationListEntity conversationListEntity = new ConversationListEntity();
                        conversationListEntity.setMsgSourceType(MessageMergeUtil.DataSource.WORK_GROUP.value());
                        for (final ImMessage imMessage : imWorkGroupMsgList) {
                            if (MessageMergeUtil.getGlobalT1() > t1 || MessageMergeUtil.getGlobalT2() > t2) {
                                isOutOfTime = true;
                                break;
                            }
                            if (isNeedMerge(imMessage)) {
                                imWorkGroupMsgDataList.add(imMessage);
                                if (imMessage.getConversation().getLastMessage() != null) {
                                    long msgTime = imMessage.getConversation().getLastMessage().getMsgTime();
                                    if (conversationListEntity.getTime() < msgTime) { // 只保留最新的时间戳
                                        conversationListEntity.setTime(msgTime);
                                        conversationListEntity.setLateImMessage(imMessage);
                                    }
                                    // In a group the peer is the sender of the last message,
                                    // because the conversation id identifies the group itself.
                                    String from = StringUtils.getNoneNullString(imMessage.getConversation().getLastMessage().getFrom());
                                    if (!TextUtils.isEmpty(from) && !friendList.contains(from) && !from.equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) { // 排除自己
                                        friendList.add(from);
                                    }
                                }
                                // Every group looks up the same fixed key with the work-group
                                // source type, so all of them read one shared row. Repeating the
                                // lookup per group gives the same stick-top time each time.
                                MessageListDb messageListDb = MessageListDbUtil.getMessageListDb("20004", conversationListEntity.getMsgSourceType());
                                if (messageListDb != null) {
                                    conversationListEntity.setStickTopTime(messageListDb.stickTopTime);
                                }
                                conversationListEntity.setMsgCount(conversationListEntity.getMsgCount() + imMessage.getConversation().getUnreadMsgCount());  // 暂时使用sdk的
                            }
                        }
                        // The folded entity joins the list only when at least one group passed
                        // isNeedMerge(); otherwise no work-group row appears.
                        if (!ListUtil.isEmpty(imWorkGroupMsgDataList)) {
                            conversationListEntity.setData(imWorkGroupMsgDataList);
                            conversationListEntities.add(conversationListEntity);
                        }
                    }
                }
                // Checked again after the IM loops, so a stamp change after the last loop
                // iteration still marks this merge as outdated.
                if (MessageMergeUtil.getGlobalT1() > t1 || MessageMergeUtil.getGlobalT2() > t2) {
                    isOutOfTime = true;
                }
                if (isOutOfTime) {
                    if (mergeMessageCallBack != null) {
                        mergeMessageCallBack.onResult(conversationListEntities, friendList, false);
                    }
                    return;
                }
                // The sort runs only on a merge that is still current; an outdated merge hands
                // back its entities unsorted.
                Collections.sort(conversationListEntities, new MsgListComparator());
                // A newer merge may begin while sorting, so the stamps are checked once more.
                // success=true goes out only if they stayed unchanged to the end.
                if (MessageMergeUtil.getGlobalT1() > t1 || MessageMergeUtil.getGlobalT2() > t2) {
                    if (mergeMessageCallBack != null) {
                        mergeMessageCallBack.onResult(conversationListEntities, friendList, false);
                    }
                    return;
                }
                if (mergeMessageCallBack != null) {
                    mergeMessageCallBack.onResult(conversationListEntities, friendList, true);
                }
            }
        }).start();
    }

    /**
     * 绑定IM Single Msg View
     *
     * @param convertView
     * @param parent
     * @param holder
     * @param data
     */
    public void bindImSingleMsgView(final Activity activity, final View convertView, final ViewGroup parent, final WorkListV3Adapter.Holder holder, final ImMessage data) {
        // The icon is reset to a placeholder first, so a reused holder never shows the previous
        // row's image while this one loads.
        try {
            MyAppUtil.displayImageView(R.drawable.img_placeholder_8, R.drawable.img_placeholder_8, holder.msgIcon, "", 0, false);
            if (data != null && data.getConversation() != null) {
                EMConversation emConversation = data.getConversation();
                // Avatar order: the avatar URL if present; otherwise a round background chosen
                // from the title's full pinyin behind the default icon; with no title either, the
                // plain network default.
                if (!TextUtils.isEmpty(data.getAvatar())) { //  1.
                    MyAppUtil.displayImageView(R.drawable.avatar_net_default, R.drawable.avatar_net_default, holder.msgIcon, data.getAvatar(), 0, false);
                } else { //  2.
                    if (!TextUtils.isEmpty(data.getTitle())) {
                        String fullPinYin = PinYinUtil.getInstance().getFullPinYin(data.getTitle());
                        ViewUtil.setBackground(holder.msgIcon, DrawableUtil.getDefaultRoundIconDrawable(fullPinYin));
                        holder.msgIcon.setImageResource(R.drawable.avatar_default);
                    } else { // 兼容AppDetail不返回title
                        holder.msgIcon.setVisibility(View.VISIBLE);
                        holder.msgIcon.setImageResource(R.drawable.avatar_net_default);
                    }
                }
                holder.title.setText(data.getTitle()); // title
                // The badge is made visible and styled only when the SDK reports unread messages
                // for this conversation.
                if (emConversation.getUnreadMsgCount() > 0) { // ************数据红点图标 *************//
                    holder.countIcon.setVisibility(View.VISIBLE);
                    BadgeUtil.setMsgCountStyle(activity, holder.countIcon, emConversation.getUnreadMsgCount());
                }
                if (emConversation.getAllMsgCount() != 0) { // ***********desc+lastMsgTime*************
                    // 显示与此用户的消息记录
                    EMMessage lastMessage = emConversation.getLastMessage();
                    if (lastMessage != null) {
                        // The digest of the last message is turned into emoji spans;
                        // BufferType.SPANNABLE keeps those spans in the TextView.
                        holder.description.setText(EaseSmileUtils.getSmiledText(activity, EaseCommonUtils.getMessageDigest(lastMessage, activity)), TextView.BufferType.SPANNABLE);
                        holder.time.setText(ImHelper.convertImTime(lastMessage.getMsgTime()));// 消息时间
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击会话
     *
     * @param activity
     * @param conversation
     * @param userName     用户名或群名称
     */
    public void onMessageClick(Activity activity, EMConversation conversation, String userName) {
        // Null arguments are ignored. The SDK conversation type is converted to the int chat type
        // that startConversationActivity() expects.
        if (activity != null && conversation != null) {
            startConversationActivity(activity, conversation.conversationId(), userName, EaseCommonUtils.conversationTypeToChatType(conversation.getType()));
        }
    }

    /**
     * 批量删除会话
     *
     * @param conversations        环信会话
     * @param conversationCallBack 回调
     */
    public void removeConversations(final ArrayList<EMConversation> conversations, final ConversationRemoveCallBack conversationCallBack) {
        // Runs on a new thread. Each conversation is deleted by id with the deleteMessages flag
        // false, then marked read on success. A failed or throwing delete adds its id to the
        // failure list.
        LogUtil.i(TAG, " 环信删除会话");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> failedResult = new ArrayList<>();
                // Null or empty input skips the loop and the error report but still calls back,
                // with an empty list.
                if (!ListUtil.isEmpty(conversations)) {
                    for (EMConversation emConversation : conversations) {
                        if (emConversation != null) {
                            try {
                                // 使用sdk进行删除会话，sdk会把目前的会话删除
                                boolean isSuccess = EMClient.getInstance().chatManager().deleteConversation(emConversation.conversationId(), false);
                                if (isSuccess) {
                                    markConversationAsRead(emConversation);
                                } else {
                                    failedResult.add(emConversation.conversationId());
                                }
                            } catch (Exception e) {
                                failedResult.add(emConversation.conversationId());
                            }
                        }
                    }
                    // All failed ids are reported together as one joined string.
                    if (!ListUtil.isEmpty(failedResult)) {
                        IMExceptionUtil.imRemoveConversationException(-1, "删除会话失败", failedResult.toString());
                    }
                }
                // The callback runs on the worker thread and gets the failed ids; an empty list
                // means every non-null conversation was deleted.
                if (conversationCallBack != null) {
                    conversationCallBack.onResult(failedResult);
                }
            }
        }).start();
    }

    /**
     * 添加回话监听
     *
     * @param EMMessageListener
     */
    public void addMessageListener(EMMessageListener EMMessageListener) {
        // A null listener is ignored rather than passed to the SDK.
        if (EMMessageListener != null) {
            EMClient.getInstance().chatManager().addMessageListener(EMMessageListener);
        }
    }

    /**
     * 移除会话监听
     *
     * @param EMMessageListener
     */
    public void removeMessageListener(EMMessageListener EMMessageListener) {
        // A null listener is ignored; the SDK receives only real listener objects.
        if (EMMessageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(EMMessageListener);
        }
    }

    /**
     * 将会话标记为已读
     *
     * @param conversation
     */
    public void markConversationAsRead(EMConversation conversation) {
        // Marks every message of the conversation read in the SDK, which sets its unread count to
        // zero.
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
    }

    /**
     * 转换Im时间
     *
     * @param msgTime
     * @return
     */
    public String convertImTime(long msgTime) {
        // calendarMsg holds the current time and calendarNow holds the message time. When their
        // day-of-year values match the result is zero-padded HH:mm; otherwise it is year/month/day
        // without padding. Example: a message at 9:05 on the same day gives "09:05", while one
        // from month 3, day 5 of an earlier day gives "<year>/3/5". Locale.US keeps the digits
        // ASCII.
        Date now = new Date(System.currentTimeMillis());
        Calendar calendarMsg = Calendar.getInstance();
        calendarMsg.setTime(now);
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(new Date(msgTime));
        return calendarMsg.get(Calendar.DAY_OF_YEAR) - calendarNow.get(Calendar.DAY_OF_YEAR) == 0 ? String.format(Locale.US, "%02d:%02d", calendarNow.get(Calendar.HOUR_OF_DAY), calendarNow.get(Calendar.MINUTE)) : String.format(Locale.US, "%d/%d/%d", calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH) + 1, calendarNow.get(Calendar.DAY_OF_MONTH));
    }


    /**
     * Every message may raise a notification; sound and vibration are always off.
     */
    private void setSettingsProvider() { //设置通知provider
        EaseUI.getInstance().setSettingsProvider(new EaseUI.EaseSettingsProvider() {
            @Override
            public boolean isMsgNotifyAllowed(EMMessage message) {
                return true;
            }

            @Override
            public boolean isMsgSoundAllowed(EMMessage message) {
                return false;
            }

            @Override
            public boolean isMsgVibrateAllowed(EMMessage message) {
                return false;
            }
        });
    }


    /**
     * The current user, compared with the SDK's user ignoring case, is filled from SpfUtil. Any
     * other username is looked up in the tenant IM user list, ignoring case. With no match, the
     * EaseUser carries only the username.
     */
    private void setUserProfileProvider() { //设置用户信息provider
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() { // 会话界面头像和昵称都是这里赋值
            @Override
            public EaseUser getUser(String username) {
                EaseUser user = new EaseUser(username);
                if (StringUtils.getNoneNullString(username).equalsIgnoreCase(EMClient.getInstance().getCurrentUser())) { // 当前用户
                    ImUserInfo imUserInfo = getCurrentUser();
                    user.setAvatar(imUserInfo.avatar);
                    user.setNickname(imUserInfo.name);
                    user.setWzsUserId(imUserInfo.wzsUserId);
                } else { // 匹配租户IM用户
                    if (!ListUtil.isEmpty(MySoftDataManager.getInstance().getTenantImUser())) {
                        ArrayList<ImUserInfo> imUserInfoList = new ArrayList<>();
                        // The list is copied while its own monitor is held and searched after the
                        // lock is released, so writers that lock the same list are never blocked
                        // by the search.
                        synchronized (MySoftDataManager.getInstance().getTenantImUser()) {
                            imUserInfoList.addAll(MySoftDataManager.getInstance().getTenantImUser());
                        }
                        for (ImUserInfo item : imUserInfoList) {
                            if (item != null && StringUtils.getNoneNullString(item.imUserId).equalsIgnoreCase(username)) {
                                user.setAvatar(item.avatar);
                                user.setNickname(item.name);
                                user.setWzsUserId(item.wzsUserId);
                                break;
                            }
                        }
                    }
                }
                return user;
            }
        });
    }

    private void setUIInterface() {
        EaseChatRow.setEaseChatRowBaseView(new EaseChatRow.EaseChatRowBaseView() {
            @Override
            public void bindView(TextView timestamp, EMMessage message) {
                // English uses Locale.ENGLISH with the AM/PM marker last; any other language uses
                // Locale.CHINESE with the marker first. Example: a same-day message at 14:30 shows
                // "02:30 PM" in English and "下午 02:30" otherwise. Yesterday and older dates add a
                // prefix or a month-day part.
                if (timestamp != null && message != null) {
                    Date date = new Date(message.getMsgTime());
                    String language = MultiLangUtil.getCurrentAppLocale().getLanguage();
                    boolean isEnglish = MultiLangUtil.ENUM_LANGUAGE.ENGLISH.value().equalsIgnoreCase(language);
                    if (DateUtils.isSameDay(date)) { // 是否为同一天
                        timestamp.setText(new SimpleDateFormat(isEnglish ? "hh:mm aa" : "aa hh:mm", isEnglish ? Locale.ENGLISH : Locale.CHINESE).format(date));
                    } else if (DateUtils.isYesterday(date)) {
                        timestamp.setText(new SimpleDateFormat(isEnglish ? "Yesterday hh:mm aa" : "昨天aa hh:mm", isEnglish ? Locale.ENGLISH : Locale.CHINESE).format(date));
                    } else {
                        timestamp.setText(new SimpleDateFormat(isEnglish ? "MMM dd hh:mm aa" : "M月d日aa hh:mm", isEnglish ? Locale.ENGLISH : Locale.CHINESE).format(date));
                    }
                }
            }
        });
        // 设置用户头像的显示
        EaseUserUtils.setUiInterface(new EaseUserUtils.UIInterface() {
            @Override
            public void setUserAvatar(final Context context, String username, final ImageView imageView, int defaultImgRes) {
                // The background is cleared first, because the nickname fallback below sets one
                // and a reused view would otherwise keep it.
                ViewUtil.setBackground(imageView, null);
                EaseUser easeUser = EaseUserUtils.getUserInfo(username);
                if (easeUser != null) {
                    // Order: avatar URL; else a background picked from the nickname's full pinyin
                    // behind the default icon; else the error avatar, which is also used when no
                    // user is found.
                    if (!TextUtils.isEmpty(easeUser.getAvatar())) {
                        MyAppUtil.displayImageView(R.drawable.icon_avatar_mid, R.drawable.icon_avatar_mid, imageView, easeUser.getAvatar(), 0, false);
                    } else {
                        if (!TextUtils.isEmpty(easeUser.getNickname())) {
                            String fullPinYin = PinYinUtil.getInstance().getFullPinYin(easeUser.getNickname());
                            ViewUtil.setBackground(imageView, DrawableUtil.getDefaultIconDrawable(fullPinYin));
                            imageView.setImageResource(R.drawable.avatar_default);
                        } else {
                            imageView.setImageResource(R.drawable.avatar_error);
                        }
                    }
                } else {
                    imageView.setImageResource(R.drawable.avatar_error);
                }
            }
        });

        // 用于图片消息分辨率的赋值
        EaseChatRowImage.setEaseChatRowImageUI(new EaseChatRowImage.EaseChatRowImageUI() {
            @Override
            public void bindView(ImageView image, EMMessage message) {
                if (image != null && message != null) {
                    // The body is cast to an image body, so this binder assumes it is only called
                    // for image messages.
                    EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
                    if (imgBody != null) {
                        LogUtil.i("setUIInterface", "width=" + imgBody.getWidth() + " height=" + imgBody.getHeight());
                        // Display size comes from the body's width and height, bounded by the
                        // row's maximum width and height. The cast needs the ImageView to sit in a
                        // RelativeLayout.
                        ImageSize imageSize = PictureUtil.computeImageSize(imgBody.getWidth(), imgBody.getHeight(), EaseChatRowImage.IMAGE_MAX_WIDTH, EaseChatRowImage.IMAGE_MAX_HEIGHT);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                        layoutParams.width = imageSize.getWidth();
                        layoutParams.height = imageSize.getHeight();
                        image.setLayoutParams(layoutParams);
                        String url;
                        if (message.direct() == EMMessage.Direct.RECEIVE) {
                            //接收的消息
                            url = imgBody.getRemoteUrl();
                        } else { // 发送的消息
                            //得到的是本地小图路径
                            url = imgBody.getLocalUrl();
                            if (!url.startsWith("file://")) {
                                url = "file://" + url;
                            }
                        }
                        // Loads with the computed size as the target, using the shared options
                        // field for caching and placeholders.
                        MyApplication.getInstance().imageLoader.displayImage(url, new ImageViewAware(image), options, imageSize, null, null);
                    }
                }
            }
        });
    }

    /**
     * Called from init() after a successful SDK start; it installs notification settings, then
     * user profiles, then the chat-row UI hooks.
     */
    public void setEaseUIProviders() {
        setSettingsProvider(); // 设置通知
        setUserProfileProvider(); // 设置用户信息
        setUIInterface();
    }

    public void setGlobalListeners() {
        registerEventListener();
    }

    /**
     * 发送自己制造的分享消息(自定义相关的KEY)
     *
     * @param toChatUsername
     * @param chatType
     * @param shareMsg
     */
    public void sendMysoftShareMessage(final String toChatUsername, final int chatType, MysoftShareMessage shareMsg, MessageStatusCallback messageStatusCallback) {
        // The text body is the share title. Chat type mapping here and in the other send methods:
        // 2 is GroupChat, 3 is ChatRoom, any other value is Chat.
        EMMessage sendMessage = EMMessage.createTxtSendMessage(StringUtils.getNoneNullString(shareMsg.title), StringUtils.getNoneNullString(toChatUsername));
        //如果是群聊，设置chattype，默认是单聊
        if (null != sendMessage) {
            if (chatType == 2) {
                sendMessage.setChatType(EMMessage.ChatType.GroupChat);
            } else if (chatType == 3) {
                sendMessage.setChatType(EMMessage.ChatType.ChatRoom);
            } else {
                sendMessage.setChatType(EMMessage.ChatType.Chat);
            }
            // The share flag is always set, and each share field is stored with null replaced by
            // an empty string.
            sendMessage.setAttribute("MYSOFT_SHARE_MSG", true);
            if (shareMsg != null) {
                sendMessage.setAttribute("MYSOFT_SHARE_MSG_TITLE", StringUtils.getNoneNullString(shareMsg.title));
                sendMessage.setAttribute("MYSOFT_SHARE_MSG_ICON", StringUtils.getNoneNullString(shareMsg.icon));
                sendMessage.setAttribute("MYSOFT_SHARE_MSG_DESCR", StringUtils.getNoneNullString(shareMsg.description));
                sendMessage.setAttribute("MYSOFT_SHARE_MSG_OPEN_URL", StringUtils.getNoneNullString(shareMsg.openUrl));
            }
            //平台推送需要自己手动拼接
            JSONObject emApnsExt = new JSONObject();
            try {
                emApnsExt.put("em_push_name", ImNotifyUtil.getImPushTitle(sendMessage)); // 增加消息通知标题
                emApnsExt.put("em_push_content", ImNotifyUtil.getImPushContent(sendMessage)); // 增加消息内容
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendMessage.setAttribute("em_apns_ext", emApnsExt);
            // The status callback is attached before sendMessage(), so no status report can arrive
            // before it is in place.
            setMessageStatusCallback(sendMessage, messageStatusCallback);
            //发送消息
            EMClient.getInstance().chatManager().sendMessage(sendMessage);
            // The count event and the in-process "MSG_CHANGE_ACTION" broadcast fire as soon as the
            // message is queued, before the SDK reports success or failure.
            ImHelper.msgSendCountEvent(toChatUsername, chatType, sendMessage);
            LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext()).sendBroadcast(new Intent("MSG_CHANGE_ACTION").putExtra("sessionId", toChatUsername));
        } else {
            if (messageStatusCallback != null) {
                messageStatusCallback.onResult(MessageStatusCallback.MessageStatus.onError);
            }
        }
    }

    /**
     * 发送文本消息
     *
     * @param toChatUsername
     * @param chatType
     * @param content
     * @param messageStatusCallback
     */
    public void sendTxtMessage(final String toChatUsername, final int chatType, String content, MessageStatusCallback messageStatusCallback) {
        // Same flow as the share message without share attributes. Content and recipient are
        // passed as given, with no null-to-empty replacement.
        EMMessage sendMessage = EMMessage.createTxtSendMessage(content, toChatUsername);
        LogUtil.i(TAG, " 环信发送文本");
        //如果是群聊，设置chattype，默认是单聊
        if (null != sendMessage) {
            if (chatType == 2) {
                sendMessage.setChatType(EMMessage.ChatType.GroupChat);
            } else if (chatType == 3) {
                sendMessage.setChatType(EMMessage.ChatType.ChatRoom);
            } else {
                sendMessage.setChatType(EMMessage.ChatType.Chat);
            }
            //平台推送需要自己手动拼接
            JSONObject emApnsExt = new JSONObject();
            try {
                emApnsExt.put("em_push_name", ImNotifyUtil.getImPushTitle(sendMessage));
                emApnsExt.put("em_push_content", ImNotifyUtil.getImPushContent(sendMessage));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendMessage.setAttribute("em_apns_ext", emApnsExt);
            setMessageStatusCallback(sendMessage, messageStatusCallback);
            //发送消息
            EMClient.getInstance().chatManager().sendMessage(sendMessage);
            ImHelper.msgSendCountEvent(toChatUsername, chatType, sendMessage);
            LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext()).sendBroadcast(new Intent("MSG_CHANGE_ACTION").putExtra("sessionId", toChatUsername));
        } else {
            if (messageStatusCallback != null) {
                messageStatusCallback.onResult(MessageStatusCallback.MessageStatus.onError);
            }
        }
    }

    /**
     * 发送图片消息
     *
     * @param toChatUsername
     * @param chatType
     * @param imageUri       文件路径
     */
    public void sendImageMessage(final String toChatUsername, final int chatType, String imageUri, MessageStatusCallback messageStatusCallback) {
        // The false flag sends a compressed image instead of the original file. The push text and
        // broadcast follow the same order as the text sender.
        EMMessage sendMessage = EMMessage.createImageSendMessage(imageUri, false, toChatUsername);
        LogUtil.i(TAG, " 环信发送图片");
        //如果是群聊，设置chattype，默认是单聊
        if (null != sendMessage) {
            if (chatType == 2) {
                sendMessage.setChatType(EMMessage.ChatType.GroupChat);
            } else if (chatType == 3) {
                sendMessage.setChatType(EMMessage.ChatType.ChatRoom);
            } else {
                sendMessage.setChatType(EMMessage.ChatType.Chat);
            }
            //平台推送需要自己手动拼接
            JSONObject emApnsExt = new JSONObject();
            try {
                emApnsExt.put("em_push_name", ImNotifyUtil.getImPushTitle(sendMessage));
                emApnsExt.put("em_push_content", ImNotifyUtil.getImPushContent(sendMessage));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendMessage.setAttribute("em_apns_ext", emApnsExt);
            setMessageStatusCallback(sendMessage, messageStatusCallback);
            //发送消息
            EMClient.getInstance().chatManager().sendMessage(sendMessage);
            ImHelper.msgSendCountEvent(toChatUsername, chatType, sendMessage);
            LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext()).sendBroadcast(new Intent("MSG_CHANGE_ACTION").putExtra("sessionId", toChatUsername));
        } else {
            if (messageStatusCallback != null) {
                messageStatusCallback.onResult(MessageStatusCallback.MessageStatus.onError);
            }
        }
    }

    /**
     * 创建讨论组
     *
     * @param discussGroupInfo
     * @param opreateIds
     */
    public void createDiscussionGroup(final DiscussGroupInfo discussGroupInfo, String[] opreateIds, final ImHttpService.DiscussGroupCallBack discussGroupCallBack) {
        // Delegates to ImHttpService with the application context; the result arrives through
        // discussGroupCallBack.
        LogUtil.i(TAG, " 环信创建讨论组");
        ImHttpService.createDiscussionGroup(MySoftDataManager.getInstance().getContext(), discussGroupInfo, opreateIds, discussGroupCallBack);
    }

    /**
     * 增加成员
     *
     * @param addMemberIds
     */
    public void addMemberToGroup(final String discussionId, String[] addMemberIds, final ImHttpService.DiscussGroupCallBack discussGroupCallBack) {
        // Delegates to ImHttpService with the application context; the member ids are passed
        // through unchanged.
        LogUtil.i(TAG, " 环信增加成员");
        ImHttpService.addMembersToDiscussionGroup(MySoftDataManager.getInstance().getContext(), discussionId, addMemberIds, discussGroupCallBack);
    }

    /**
     * 删除成员
     *
     * @param creatorId
     * @param people
     * @param groupId
     */
    public void removeUserFromGroup(final String creatorId, final String groupId, final String people) throws HyphenateException {
        LogUtil.i(TAG, " 环信删除成员");
        // Returns silently unless all three ids are non-empty and creatorId equals the current IM
        // user, ignoring case. The SDK call blocks and lets HyphenateException reach the caller.
        if (!TextUtils.isEmpty(creatorId) && !TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(people) && creatorId.equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) {
            EMClient.getInstance().groupManager().removeUserFromGroup(groupId, people);
        }
    }

    /**
     * 发送消息监听
     *
     * @param message
     * @param messageStatusCallback
     */
    public void setMessageStatusCallback(final EMMessage message, final MessageStatusCallback messageStatusCallback) {
        // Maps the SDK callbacks one to one onto MessageStatus values. On error the message type,
        // its digest and its recipient are reported before the caller hears of it. A null message
        // attaches nothing.
        if (message != null) {
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    if (messageStatusCallback != null) {
                        messageStatusCallback.onResult(MessageStatusCallback.MessageStatus.onSuccess);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    IMExceptionUtil.imSendMsgException(i, s, ImHelper.messageTypeToString(message.getType()), EaseSmileUtils.getSmiledText(EaseCommonUtils.getMessageDigest(message, MySoftDataManager.getInstance().getContext())), message.getTo());
                    if (messageStatusCallback != null) {
                        messageStatusCallback.onResult(MessageStatusCallback.MessageStatus.onError);
                    }
                }

                @Override
                public void onProgress(int i, String s) {
                    if (messageStatusCallback != null) {
                        messageStatusCallback.onResult(MessageStatusCallback.MessageStatus.onProgress);
                    }
                }
            });
        }
    }

    /**
     * 环信 修改讨论组名字
     *
     * @param discussionId
     */
    public void changeGroupName(final String discussionId, String changedGroupName, EMCallBack emCallBack) {
        // The rename is asynchronous; the result comes only through emCallBack, which is passed to
        // the SDK unchecked.
        LogUtil.i(TAG, " 环信修改讨论组名字");
        EMClient.getInstance().groupManager().asyncChangeGroupName(discussionId, changedGroupName, emCallBack);
    }

    /**
     * 发送修改群名称提示消息
     *
     * @param modifyPersonId
     * @param groupId
     * @param name
     */
    public void sendGroupNameChangeTipMsg(String modifyPersonId, String groupId, String name, String text) {
        // Sends a group tip message that carries the tip type, modifier, group id and new name as
        // attributes. em_ignore_notification suppresses the push for it. Only failures are acted
        // on, and no local broadcast is sent.
        EMMessage sendMessage = EMMessage.createTxtSendMessage(StringUtils.getNoneNullString(text), StringUtils.getNoneNullString(groupId));
        if (null != sendMessage) {
            sendMessage.setChatType(EMMessage.ChatType.GroupChat);
            sendMessage.setAttribute("MYSOFT_TIP_MSG", true);
            sendMessage.setAttribute("TIP_TYPE", EventType.GROUP_NAME_CHANGE.value());
            sendMessage.setAttribute("MODIFY_PERSON_ID", StringUtils.getNoneNullString(modifyPersonId));
            sendMessage.setAttribute("GROUP_ID", StringUtils.getNoneNullString(groupId));
            sendMessage.setAttribute("GROUP_NAME", StringUtils.getNoneNullString(name));
            sendMessage.setAttribute("em_ignore_notification", true);
            sendMessage.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int i, String s) {
                    IMExceptionUtil.imSendMsgException(i, s, ImHelper.messageTypeToString(sendMessage.getType()), EaseSmileUtils.getSmiledText(EaseCommonUtils.getMessageDigest(sendMessage, MySoftDataManager.getInstance().getContext())), sendMessage.getTo());
                }

                @Override
                public void onProgress(int i, String s) {
                }
            });
            EMClient.getInstance().chatManager().sendMessage(sendMessage);
        }
    }

    /**
     * 发送修改话题提示消息
     *
     * @param modifyPersonId
     * @param groupId
     * @param text
     */
    public void sendTopicChangeTipMsg(String modifyPersonId, String groupId, String text) {
        // Same tip layout as the group-name tip, with the topic event type and no GROUP_NAME
        // attribute.
        EMMessage sendMessage = EMMessage.createTxtSendMessage(StringUtils.getNoneNullString(text), StringUtils.getNoneNullString(groupId));
        if (null != sendMessage) {
            sendMessage.setChatType(EMMessage.ChatType.GroupChat);
            sendMessage.setAttribute("MYSOFT_TIP_MSG", true);
            sendMessage.setAttribute("TIP_TYPE", EventType.TOPIC_CHANGE.value());
            sendMessage.setAttribute("MODIFY_PERSON_ID", StringUtils.getNoneNullString(modifyPersonId));
            sendMessage.setAttribute("GROUP_ID", StringUtils.getNoneNullString(groupId));
            sendMessage.setAttribute("em_ignore_notification", true);
            sendMessage.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int i, String s) {
                    IMExceptionUtil.imSendMsgException(i, s, ImHelper.messageTypeToString(sendMessage.getType()), EaseSmileUtils.getSmiledText(EaseCommonUtils.getMessageDigest(sendMessage, MySoftDataManager.getInstance().getContext())), sendMessage.getTo());
                }

                @Override
                public void onProgress(int i, String s) {
                }
            });
            EMClient.getInstance().chatManager().sendMessage(sendMessage);
        }
    }

    /**
     * 发送变更群主提示消息
     *
     * @param modifyPersonId
     * @param groupId
     * @param text
     */
    public void sendChangeOwnerTipMsg(String modifyPersonId, String groupId, String text) {
        // Same tip layout as the topic tip, with the owner-change event type.
        EMMessage sendMessage = EMMessage.createTxtSendMessage(StringUtils.getNoneNullString(text), StringUtils.getNoneNullString(groupId));
        if (null != sendMessage) {
            sendMessage.setChatType(EMMessage.ChatType.GroupChat);
            sendMessage.setAttribute("MYSOFT_TIP_MSG", true);
            sendMessage.setAttribute("TIP_TYPE", EventType.CHANGE_OWNER.value());
            sendMessage.setAttribute("MODIFY_PERSON_ID", StringUtils.getNoneNullString(modifyPersonId));
            sendMessage.setAttribute("GROUP_ID", StringUtils.getNoneNullString(groupId));
            sendMessage.setAttribute("em_ignore_notification", true);
            sendMessage.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int i, String s) {
                    IMExceptionUtil.imSendMsgException(i, s, ImHelper.messageTypeToString(sendMessage.getType()), EaseSmileUtils.getSmiledText(EaseCommonUtils.getMessageDigest(sendMessage, MySoftDataManager.getInstance().getContext())), sendMessage.getTo());
                }

                @Override
                public void onProgress(int i, String s) {
                }
            });
            EMClient.getInstance().chatManager().sendMessage(sendMessage);
        }
    }

    /**
     * 设置环信用户通信监听
     *
     * @param connectionListener
     */
    public void addConnectionListener(EMConnectionListener connectionListener) {
        // The listener goes to the SDK as is, with no null check, unlike the message-listener
        // helpers.
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    /**
     * 获取讨论组信息
     * 本地被删除就去服务器取
     *
     * @param discussionId
     */
    public EMGroup getGroupFromLocalOrServer(String discussionId, boolean isCheckSDKLocal) {
        // Looks in the SDK's local cache first. When that returns null or throws, the group is
        // fetched from the server; the true flag requests members too. That call blocks, so this
        // method belongs off the UI thread. Returns null for an empty id or when both lookups
        // fail.
        EMGroup emGroup = null;
        if (!TextUtils.isEmpty(discussionId)) {
            try {
                emGroup = EMClient.getInstance().groupManager().getGroup(discussionId);
            } catch (Throwable exception) {
            }
            if (emGroup == null) { // 若返回null，尝试从服务器获取
                try {
                    emGroup = EMClient.getInstance().groupManager().getGroupFromServer(discussionId, true);
                    // With isCheckSDKLocal set, the joined-groups list is also refreshed from the
                    // server after a server fetch.
                    if (isCheckSDKLocal) {
                        EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    }
                } catch (Throwable exception) { // 未获取到
                }
            }
        }
        return emGroup;
    }

    /**
     * 环信登出
     */
    public void logout(final ResultCallback resultCallback) {
        // The cached lists are emptied first, even when the SDK reports no earlier login; in that
        // case no callback is ever called.
        MySoftDataManager.getInstance().getImSingleMsgList().clear();
        MySoftDataManager.getInstance().getImWorkGroupMsgList().clear();
        if (EMClient.getInstance().isLoggedInBefore()) {
            // The true flag asks the SDK to unbind the device's push token while logging out.
            EMClient.getInstance().logout(true, new EMCallBack() {
                @Override
                public void onSuccess() {
                    LogUtil.i(getClass(), "IM退出登录成功");
                    if (resultCallback != null) {
                        resultCallback.onSuccess();
                    }
                }

                @Override
                public void onError(int code, String error) {
                    LogUtil.i(getClass(), "IM退出登录失败");
                    IMExceptionUtil.imLogoutException(code, error);
                    if (resultCallback != null) {
                        resultCallback.onError();
                    }
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }
    }

    /**
     * 获取会话列表
     *
     * @param resultCallBack
     */
    public void getConversations(final ConversationCallBack resultCallBack) {
        LogUtil.i(TAG, " 环信获取会话");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread. updateTime() gives this run its stamp t1; if a later run
                // raises the global T2 stamp above t1, this run gives up. Example: this run gets
                // 10, another starts and the stamp becomes 11, so 11 > 10 and the callback
                // receives (10, false) with the shared lists untouched.
                final long t1 = MessageMergeUtil.updateTime(MessageMergeUtil.DataSource.IM.value());
                boolean isOutOfTime = false;
                ArrayList<ImMessage> imMessageList = new ArrayList<>();
                ArrayList<ImMessage> imMessageWorkGroupList = new ArrayList<>();
                {
                    Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
                    {
                        if (conversations != null && !conversations.isEmpty()) {
                            for (Map.Entry<String, EMConversation> entry : conversations.entrySet()) {
                                if (MessageMergeUtil.getGlobalT2() > t1) {
                                    isOutOfTime = true;
                                    break;
                                }
                                if (entry != null) {
                                    EMConversation emConversation = entry.getValue();
                                    if (emConversation != null) {
                                        // A group conversation is kept only when its group
                                        // resolves with a non-empty name. The lookup may go to the
                                        // server for each such group, one after another.
                                        if (emConversation.getType() == EMConversation.EMConversationType.GroupChat) { // 群聊
                                            EMGroup emGroup = getGroupFromLocalOrServer(emConversation.conversationId(), false);
                                            if (emGroup != null && !TextUtils.isEmpty(emGroup.getGroupName())) {
                                                ImMessage imMessage = new ImMessage();
                                                imMessage.setTitle(emGroup.getGroupName());
                                                imMessage.setConversation(emConversation);
                                                imMessageWorkGroupList.add(imMessage);
                                            }
                                        } else if (emConversation.getType() == EMConversation.EMConversationType.Chat) { // 单聊
                                            // A single chat is kept only when EaseUserUtils
                                            // returns a user. Other conversation types, such as
                                            // chat rooms, are skipped.
                                            EaseUser easeUser = EaseUserUtils.getUserInfo(emConversation.conversationId());
                                            if (easeUser != null) {
                                                ImMessage imMessage = new ImMessage();
                                                imMessage.setAvatar(easeUser.getAvatar());
                                                imMessage.setTitle(easeUser.getNickname());
                                                imMessage.setConversation(emConversation);
                                                imMessageList.add(imMessage);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (MessageMergeUtil.getGlobalT2() > t1) {
                    isOutOfTime = true;
                }
                boolean isSuccess = true;
                if (isOutOfTime) {
                    isSuccess = false;
                } else {
                    // The shared lists are replaced only on a current run. clear() and addAll()
                    // are separate calls, so a reader in between can see an empty list.
                    MySoftDataManager.getInstance().getImSingleMsgList().clear();
                    MySoftDataManager.getInstance().getImSingleMsgList().addAll(imMessageList);
                    MySoftDataManager.getInstance().getImWorkGroupMsgList().clear();
                    MySoftDataManager.getInstance().getImWorkGroupMsgList().addAll(imMessageWorkGroupList);
                }
                // The callback runs on the worker thread with the stamp and whether the shared
                // lists were replaced.
                if (resultCallBack != null) {
                    resultCallBack.onResult(t1, isSuccess);
                }
            }
        }).start();
    }

    private void registerEventListener() {
    }

    /**
     * 判断消息是否需要在消息界面进行聚合
     *
     * @param imMessage
     * @return
     */
    public boolean isNeedMerge(ImMessage imMessage) {
        // Keeps an entry that has a conversation, unless it is a group with an empty title; single
        // chats pass even with no title.
        return imMessage != null && imMessage.getConversation() != null && !(imMessage.getConversation().getType() == EMConversation.EMConversationType.GroupChat && TextUtils.isEmpty(imMessage.getTitle()));
    }

    /**
     * 退出讨论组
     *
     * @param discussGroupInfo
     * @param leaveGroupCallBack
     */
    public void leaveGroup(final DiscussGroupInfo discussGroupInfo, final LeaveGroupCallBack leaveGroupCallBack) {
        // Runs on a new thread. With more than one joined member, an owner first hands ownership
        // to another member and then leaves; with one member or none, the group is destroyed. The
        // callback gets isSuccess on the worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                Activity activity = MyActivityManager.getActivityManager().getTopActivity();
                if (discussGroupInfo != null) {
                    ArrayList<DetailUserInfo> detailUserList = discussGroupInfo.getJoinedMember();
                    // Example: members [me as owner, A, B]. Ownership moves to A, the server is
                    // told, the SDK leave runs, and the local list becomes [A, B].
                    if (detailUserList.size() > 1) {
                        boolean isAppClientSuccess = true;
                        boolean isAdmin = false;
                        if (discussGroupInfo.getOwner().equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) { // 是否是讨论组管理员
                            isAdmin = true;
                            String changeOwnerId = "";
                            for (DetailUserInfo userInfo : detailUserList) {
                                // The first non-null member other than the owner becomes owner in
                                // discussGroupInfo before the server call is made.
                                if (userInfo != null && !userInfo.imUserId.equalsIgnoreCase(discussGroupInfo.getOwner())) { // 将管理员转让给另一成员
                                    changeOwnerId = userInfo.imUserId;
                                    discussGroupInfo.setOwner(changeOwnerId);
                                    break;
                                }
                            }
                            isAppClientSuccess = ImHttpService.updateGroupCreatorSync(discussGroupInfo.getDiscussionId(), changeOwnerId);
                        }
                        // The SDK leave runs only if the server accepted the new owner, or when
                        // the user was not owner. An owner refreshes the group from the server
                        // first.
                        if (isAppClientSuccess) {
                            try {
                                if (isAdmin) {
                                    EMClient.getInstance().groupManager().getGroupFromServer(discussGroupInfo.getDiscussionId()); // 从服务器刷新群信息
                                }
                                EMClient.getInstance().groupManager().leaveGroup(discussGroupInfo.getDiscussionId());
                                isSuccess = true;
                            } catch (HyphenateException e) {
                                isSuccess = false;
                            }
                        }
                        // Whatever the outcome of the leave, the entry matching the current user
                        // (the last one if repeated) is removed from the local member list.
                        DetailUserInfo discussionOwner = null;
                        for (DetailUserInfo userInfo : detailUserList) {
                            if (userInfo != null && userInfo.imUserId.equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) { // 删除自己
                                discussionOwner = userInfo;
                            }
                        }
                        if (discussionOwner != null) detailUserList.remove(discussionOwner);
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // JOINED and OWNER are OR-ed so one update saves both the
                                    // member list and the owner. It is posted only while a live
                                    // top activity exists.
                                    ImHttpService.setDiscussionGroupInfo(MySoftDataManager.getInstance().getContext(), null, discussGroupInfo.getDiscussionId(), discussGroupInfo, ImHttpService.UpdateType.JOINED.value() | ImHttpService.UpdateType.OWNER.value());
                                }
                            });
                        }
                    } else {
                        // Destroying in the SDK comes first; the server-side destroy is posted to
                        // the UI thread only when a live activity exists.
                        try {
                            EMClient.getInstance().groupManager().destroyGroup(discussGroupInfo.getDiscussionId());
                            if (activity != null && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImHttpService.destroyGroup(discussGroupInfo.getDiscussionId());
                                    }
                                });
                            }
                            isSuccess = true;
                        } catch (HyphenateException e) {
                            isSuccess = false;
                        }
                    }
                }
                // isSuccess stays false for a null discussGroupInfo or a failed SDK call.
                if (leaveGroupCallBack != null) {
                    leaveGroupCallBack.onResult(isSuccess);
                }
            }
        }).start();
    }

}
