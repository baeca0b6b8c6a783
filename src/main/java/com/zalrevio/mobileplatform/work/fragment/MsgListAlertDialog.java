/*
 * Shows a two-button menu for one message-list entry, letting the user stick it to the top, cancel
 * that, or delete it. showAlertDialog stores the entry, a Handler and a lock object, shows the
 * dialog and fills in the title and button labels. onClick then dismisses it and branches on the
 * entry's source type: app message, work group, or single IM conversation. Sticking to top goes
 * through MessageListDbUtil and reports back as Handler message 264, sent while holding the lock.
 * Deleting calls the HTTP service for app messages, or ImHelper.removeConversations for IM
 * entries, then trims the shared lists in MySoftDataManager and sends a refresh broadcast.
 */
package com.zalrevio.mobileplatform.work.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hyphenate.chat.EMConversation;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.MessageListDbUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.im.entity.ImMessage;
import com.zalrevio.mobileplatform.im.util.ConversationRemoveCallBack;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.im.util.MessageMergeUtil;
import com.zalrevio.mobileplatform.work.entity.ConversationListEntity;
import com.zalrevio.mobileplatform.work.entity.MessageItem;
import com.zalrevio.mobileplatform.work.http.MsgV3HttpService;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class MsgListAlertDialog extends AlertDialog implements View.OnClickListener {
    /**
     * getData() is cast to MessageItem for the APP source type and to ImMessage for types other
     * than APP and WORK_GROUP, so data of another class in those cases throws ClassCastException.
     */
    private ConversationListEntity conversationData;
    private Context context;
    /**
     * Handler and lock are replaced on every showAlertDialog call; stick-to-top results are posted
     * only when both are non-null, and deleting an app message passes the handler on to the HTTP
     * service.
     */
    private Handler handler;
    private Object lock;

    public MsgListAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_msg_list_menu);
    }

    /**
     * show() must run before updateView because the dialog's onCreate, which inflates the layout,
     * runs on the first show, and findViewById returns null before that. Dismissing first when
     * already showing lets one instance be reused for another entry.
     */
    public void showAlertDialog(Handler handler, ConversationListEntity conversationData, Object lock) {
        this.conversationData = conversationData;
        this.handler = handler;
        this.lock = lock;
        if (isShowing())
            dismiss();
        show();
        updateView();
    }

    private void updateView() {
        if (conversationData == null)
            return;
        // The title is the app name for APP entries, a fixed string resource for WORK_GROUP, and
        // the ImMessage title otherwise.
        int appMode = conversationData.getMsgSourceType();
        Object obj = conversationData.getData();
        if (obj == null)
            return;
        String conversationName = "";
        if (appMode == MessageMergeUtil.DataSource.APP.value()) {
            conversationName = ((MessageItem) obj).getApp_name();
        } else if(appMode == MessageMergeUtil.DataSource.WORK_GROUP.value()){
            conversationName = context.getString(R.string.work_group);
        } else {
            conversationName = ((ImMessage) obj).getTitle();
        }
        TextView titleTxt = (TextView) findViewById(androidx.media.R.id.title);
        // The title view is looked up by an androidx.media id and is null-checked; the two buttons
        // are not, so they must exist in view_msg_list_menu.
        if (titleTxt != null)
            titleTxt.setText(StringUtils.getNoneNullString(conversationName));
        TextView btn1 = (TextView) findViewById(R.id.button1);
        // A stick-top time above -1 means the entry is stuck to top, so the button offers to
        // cancel; -1, the value set on cancel, makes it offer stick to top. A time of 0 still
        // counts as stuck.
        btn1.setText(context.getString(conversationData.getStickTopTime() > -1 ?
                R.string.msg_detail_cancel_top : R.string.msg_detail_to_top));
        btn1.setOnClickListener(this);
        TextView btn2 = (TextView) findViewById(R.id.button2);
        btn2.setText(R.string.delete);
        btn2.setOnClickListener(this);
    }

    /**
     * Sent as arg1 of Handler message 264 to tell the receiver which toggle finished: 0 for stick
     * to top, 1 for cancel.
     */
    public enum OperateType {
        STICK_TOP(0), CANCEL_STICK_TOP(1);

        private int value = 0;

        OperateType(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before any work starts, so every path below, including the early
        // returns on missing data, leaves it dismissed.
        dismiss();
        if (conversationData == null)
            return;
        Object obj = conversationData.getData();
        if (obj == null)
            return;
        // Key for the database rows: the app code for APP entries, the fixed id 20004 for the work
        // group, or the IM conversation id; it stays empty when an IM entry has no conversation.
        String conversationId = "";
        if (conversationData.getMsgSourceType() == MessageMergeUtil.DataSource.APP.value()) {
            conversationId = StringUtils.getNoneNullString(((MessageItem) obj).getApp_code());
        } else if(conversationData.getMsgSourceType() == MessageMergeUtil.DataSource.WORK_GROUP.value()) {
            conversationId = "20004";
        } else if (((ImMessage) obj).getConversation() != null) {
            conversationId = StringUtils.getNoneNullString(((ImMessage) obj).getConversation().conversationId());
        }
        switch (v.getId()) {
            case R.id.button1://置顶
                // stickTopTime changes only when the database callback reports true, but the
                // Handler message is sent either way with result as a Boolean in obj, so the
                // receiver also sees failures.
                if (conversationData.getStickTopTime() > -1) {
                    //取消置顶
                    MessageListDbUtil.deleteMessageListDb(conversationId, conversationData.getMsgSourceType(), new MessageListDbUtil.ResultCallBack() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                conversationData.setStickTopTime(-1);
                            }
                            if (lock != null && handler != null) {
                                // The send happens inside synchronized(lock) on the caller's
                                // object, so it never overlaps caller code that synchronizes on
                                // that same lock.
                                synchronized (lock) {
                                    Message message = handler.obtainMessage(264);
                                    message.obj = result;
                                    message.arg1 = OperateType.CANCEL_STICK_TOP.value();
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    });
                } else {
                    //置顶
                    long nowMillis = System.currentTimeMillis();
                    // The same nowMillis value is stored in the database and, on success, set as
                    // the entry's stick-top time, so both hold one value.
                    MessageListDbUtil.saveMessageListDb(conversationId, conversationData.getMsgSourceType(), nowMillis, new MessageListDbUtil.ResultCallBack() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                conversationData.setStickTopTime(nowMillis);
                            }
                            if (lock != null && handler != null) {
                                synchronized (lock) {
                                    Message message = handler.obtainMessage(264);
                                    message.obj = result;
                                    message.arg1 = OperateType.STICK_TOP.value();
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    });
                }

                break;
            case R.id.button2://删除
                if (conversationData.getMsgSourceType() == MessageMergeUtil.DataSource.APP.value()) {
                    MessageItem messageItem = (MessageItem) obj;
                    // An app message is removed only when it has both a tenant id and an app code;
                    // otherwise the click does nothing. A false return from removeMessage shows
                    // the no_net toast.
                    if (!TextUtils.isEmpty(messageItem.getTenant_id()) && !TextUtils.isEmpty(messageItem.getApp_code())) {
                        //应用消息
                        boolean hasNet = MsgV3HttpService.removeMessage(MySoftDataManager.getInstance().getContext(),
                                handler, messageItem.getTenant_id(), messageItem.getApp_code());
                        if (!hasNet) {
                            ToastUtil.showToastDefault(R.string.no_net);
                        }
                    }
                } else if(conversationData.getMsgSourceType() == MessageMergeUtil.DataSource.WORK_GROUP.value()) {
                    // Runs only when ImHelper.checkApiAvailable() is true; it gathers every
                    // non-null conversation in the shared work group list and removes them all in
                    // one call.
                    if(ImHelper.checkApiAvailable()) {
                        ArrayList<EMConversation> list = new ArrayList<>();
                        for(ImMessage imMessage : MySoftDataManager.getInstance().getImWorkGroupMsgList()){
                            if(imMessage != null && imMessage.getConversation() != null){
                                list.add(imMessage.getConversation());
                            }
                        }
                        ImHelper.removeConversations(list, new ConversationRemoveCallBack() {
                            @Override
                            public void onResult(ArrayList<String> errorConversationId) {
                                // The group list is rebuilt to keep only the conversations whose
                                // removal failed, and the removed ones lose their database rows.
                                // If errorConversationId is null, nothing is kept and no
                                // conversation row is deleted, but the list is still cleared.
                                ArrayList<ImMessage> removeList = new ArrayList<>();
                                for(ImMessage imMessage : MySoftDataManager.getInstance().getImWorkGroupMsgList()){
                                    if(imMessage != null && imMessage.getConversation() != null && errorConversationId != null) {
                                        if (errorConversationId.contains(imMessage.getConversation().conversationId())) {
                                            removeList.add(imMessage);
                                        } else {
                                        /*
                                        * 移除数据库里面的情况下，一旦有会话移除报错，则数据库中也不移除，保持两者数据一致性
                                        * */
                                            MessageListDbUtil.deleteMessageListDb(imMessage.getConversation().conversationId(),
                                                    conversationData.getMsgSourceType(),
                                                    null);
                                        }
                                    }
                                }
                                //从imMessages 里面移除
                                MySoftDataManager.getInstance().getImWorkGroupMsgList().clear();
                                // Only when removeList is empty, which also covers a null
                                // errorConversationId, is the work group's own row under id 20004
                                // deleted.
                                if(!ListUtil.isEmpty(removeList)) {
                                    MySoftDataManager.getInstance().getImWorkGroupMsgList().addAll(removeList);
                                } else {
                                    //从数据库移除
                                    MessageListDbUtil.deleteMessageListDb("20004",
                                            conversationData.getMsgSourceType(),
                                            null);
                                }
                                //刷新
                                MessageMergeUtil.sendMsgBroadcast(
                                        "257",
                                        MessageMergeUtil.DataSource.IM.value(),
                                        MessageMergeUtil.updateTime(MessageMergeUtil.DataSource.IM.value()));
                            }
                        });
                    }
                } else {
                    //聊天会话，删除从imMessages里面去移除
                    ImMessage imMessage = (ImMessage) obj;
                    // Runs only when the IM API is available and the entry has a conversation;
                    // otherwise the click does nothing.
                    if (ImHelper.checkApiAvailable() && imMessage.getConversation() != null) {
                        ArrayList<EMConversation> emConversations = new ArrayList<>();
                        emConversations.add(imMessage.getConversation());
                        // Copied into a final local because conversationId is reassigned above and
                        // so cannot be used inside the anonymous callback.
                        String finalConversationId = conversationId;
                        ImHelper.removeConversations(emConversations, new ConversationRemoveCallBack() {
                            @Override
                            public void onResult(ArrayList<String> errorConversationId) {
                                // The lists and the database row change only when no conversation
                                // failed. The entry is removed from both the single and the work
                                // group lists, and removing it from a list that lacks it changes
                                // nothing. The refresh broadcast is sent before the database
                                // delete is started.
                                if (ListUtil.isEmpty(errorConversationId)) {
                                    //从imMessages 里面移除
                                    MySoftDataManager.getInstance().getImSingleMsgList().remove(imMessage);
                                    MySoftDataManager.getInstance().getImWorkGroupMsgList().remove(imMessage);
                                    //刷新
                                    MessageMergeUtil.sendMsgBroadcast(
                                            "257",
                                            MessageMergeUtil.DataSource.IM.value(),
                                            MessageMergeUtil.updateTime(MessageMergeUtil.DataSource.IM.value()));
                                    //从数据库移除
                                    MessageListDbUtil.deleteMessageListDb(finalConversationId, conversationData.getMsgSourceType(), null);
                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }
}
