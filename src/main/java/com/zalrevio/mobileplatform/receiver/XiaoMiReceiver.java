/*
 * Handles callbacks from the Xiaomi push SDK. Pass-through messages are only logged. An arrived
 * notification also notifies observers of ContentUrl.PUSH_CHANGED while the main page is showing.
 * A clicked notification is read as JSON: a payload with both "f" and "t" keys becomes a chat
 * launch broadcast, and any other payload is counted and passed to AppProcessControlUtil after its
 * static flags are set. A successful register result saves the registration id in preferences and
 * uploads the device token. Command results log a reason only for commands outside a fixed list.
 */
package com.zalrevio.mobileplatform.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.AppProcessControlUtil;
import com.zalrevio.mobileplatform.activity.LoginUtil;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.im.entity.ImPushMsg;
import com.zalrevio.mobileplatform.im.util.ImNotifyUtil;
import com.zalrevio.util.ContentUrl;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米推送
 */

public class XiaoMiReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        LogUtil.i(getClass(), "小米推送 message : %s", miPushMessage.toString());
        // Topic is checked first, so when both are set only the topic is logged.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            LogUtil.i(getClass(), "小米推送 topic : %s", miPushMessage.getTopic());
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            LogUtil.i(getClass(), "小米推送 alias : %s", miPushMessage.getAlias());
        }
    }

    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage miPushMessage) {
        LogUtil.i(this.getClass(), "小米推送 message:%s", miPushMessage.getContent());
        // The content is parsed twice, once in isImPush and again below. Content that is not a
        // JSON object makes isImPush return false, so such clicks take the non-chat path.
        final String content = StringUtils.getNoneNullString(miPushMessage.getContent());
        try {
                // Chat payload: "f" fills the sender and "t" the recipient. A "g" key replaces the
                // recipient and marks the message as a group chat, so {"f":"a","t":"b","g":"c"}
                // gives from a, to c, GroupChat. The early return skips the analytics and
                // process-control steps.
                if (this.isImPush(content)){
                    JSONObject object=new JSONObject(content);
                    ImPushMsg msg=new ImPushMsg();
                    msg.from=object.optString("f");
                    msg.to=object.optString("t");
                    if (object.has("g")){
                        msg.to=object.optString("g");
                        msg.chatType=EMMessage.ChatType.GroupChat;
                    }else{
                        msg.chatType=EMMessage.ChatType.Chat;
                    }
                    context.sendBroadcast(ImNotifyUtil.initLaunchIntent(context,msg));
                    return;
                }
                // Non-chat click: count the event, clear the SDK's notifications, and set the
                // message and flags on AppProcessControlUtil before dealNotificationMessageClicked
                // is called.
                AnalysisUtil.eventTriggered("20000_99_04", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                MiPushClient.clearNotification(context);
                AppProcessControlUtil.initSn(miPushMessage);
                AppProcessControlUtil.setClickXiaoMiNotifiBar(true);
                // The static field is only set to true here, and only when the app is not in the
                // foreground. This method never resets it.
                if (!AppProcessControlUtil.isAppOnForeground()) {
                    AppProcessControlUtil.clickNotifiBarMoveYzsToFront = true;
                }
                AppProcessControlUtil.dealNotificationMessageClicked(context);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the content parses as a JSON object holding both "f" and "t". An
     * empty or non-JSON string throws JSONException, which is printed, and the method returns
     * false.
     */
    private boolean isImPush(String content){
        try {
            JSONObject object=new JSONObject(content);
            if (object.has("f")&&object.has("t")){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onNotificationMessageArrived(Context context, final MiPushMessage miPushMessage) {
        LogUtil.i(getClass(), "小米推送 message : %s ", miPushMessage.toString());
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            LogUtil.i(getClass(), "小米推送 topic : %s", miPushMessage.getTopic());
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            LogUtil.i(getClass(), "小米推送 alias : %s", miPushMessage.getAlias());
        }

        // Observers are notified only while the main page has been shown. Otherwise an arrived
        // message changes nothing beyond the logs.
        if (MySoftCommonDataManager.getInstance().isMainPageShowed()) {
            LogUtil.i(getClass(), "小米推送 当前登录状态，通知主页面，推送消息来了，应该刷角标了");
            context.getContentResolver().notifyChange(ContentUrl.PUSH_CHANGED, null);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        if (miPushCommandMessage == null) {
            return;
        }
        LogUtil.i(getClass(), "小米推送 message : %s ", miPushCommandMessage.toString());

        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Command arguments are optional; an argument missing from the list becomes null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        LogUtil.i(getClass(), "小米推送 cmdArg1:%s  cmdArg2:%s", cmdArg1, cmdArg2);

        // 已知命令不记录原因
        if ("register".equals(command)
                || "set-alias".equals(command)
                || "unset-alias".equals(command)
                || "set-account".equals(command)
                || "unset-account".equals(command)
                || "subscribe-topic".equals(command)
                || "unsubscibe-topic".equals(command)
                || "accept-time".equals(command)) {
            return;
        } else {
            LogUtil.i(getClass(), "小米推送 reason : %s ", miPushCommandMessage.getReason());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // The SDK's base handling runs before this class reads the result.
        super.onReceiveRegisterResult(context, miPushCommandMessage);
        LogUtil.i(getClass(), "小米推送 message : %s ", miPushCommandMessage.toString());

        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // registerId is null when the argument list is null or empty.
        String registerId = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;

        if ("register".equals(command)) {   //注册
            // Only result code 0 counts as success. A failed register result falls through with
            // nothing logged, because the else branch below handles only non-register commands.
            if (miPushCommandMessage.getResultCode() == 0L) {   //注册成功
                LogUtil.i(getClass(), "小米推送 registerId : %s", registerId);
                SpfUtil.setValue("XIAOMI_REGISTRATION_ID", registerId);  //保存id

                // The token upload runs only once the main page has been shown.
                if (MySoftCommonDataManager.getInstance().isMainPageShowed()) {
                    LoginUtil.uploadDeviceToken(context, "小米推送");
                }
            }
        } else {
            LogUtil.i(getClass(), "小米推送reason : %s ", miPushCommandMessage.getReason());
        }
    }
}
