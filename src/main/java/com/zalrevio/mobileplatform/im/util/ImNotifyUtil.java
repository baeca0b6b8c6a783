package com.zalrevio.mobileplatform.im.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.AppProcessControlUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.im.entity.ImPushMsg;
import com.zalrevio.mobileplatform.im.receiver.ImNotifyClickReceiver;
import com.zalrevio.weizhushou.R;

import java.util.Calendar;

/**
 * IM新消息通知栏提醒，及厂商推送的标题和内容
 */
public class ImNotifyUtil {
    private static final String CHANNEL_ID = "im_message";

    /**
     * 推送标题：群聊为群名称，单聊为发送人昵称
     */
    public static String getImPushTitle(EMMessage message) {
        if (message == null) {
            return "";
        }
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(message.getTo());
            if (group != null && !TextUtils.isEmpty(group.getGroupName())) {
                return group.getGroupName();
            }
        }
        return getSenderName(message);
    }

    /**
     * 推送内容：消息摘要，群聊时前面加上发送人昵称，如 "张三: 你好"
     */
    public static String getImPushContent(EMMessage message) {
        if (message == null) {
            return "";
        }
        String digest = EaseCommonUtils.getMessageDigest(message, MySoftDataManager.getInstance().getContext());
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            return getSenderName(message) + ": " + digest;
        }
        return digest;
    }

    private static String getSenderName(EMMessage message) {
        EaseUser easeUser = EaseUserUtils.getUserInfo(message.getFrom());
        if (easeUser != null && !TextUtils.isEmpty(easeUser.getNickname())) {
            return easeUser.getNickname();
        }
        return StringUtils.getNoneNullString(message.getFrom());
    }

    /**
     * 点击通知时发出的广播，由ImNotifyClickReceiver打开对应会话
     */
    public static Intent initLaunchIntent(Context context, ImPushMsg msg) {
        Intent intent = new Intent(context, ImNotifyClickReceiver.class);
        if (msg != null) {
            intent.putExtra(ImNotifyClickReceiver.EXTRA_FROM, msg.from);
            intent.putExtra(ImNotifyClickReceiver.EXTRA_TO, msg.to);
            intent.putExtra(ImNotifyClickReceiver.EXTRA_CHAT_TYPE, msg.chatType != null ? msg.chatType.name() : EMMessage.ChatType.Chat.name());
        }
        return intent;
    }

    /**
     * 收到新消息时提醒：应用在前台、或用户关闭了新消息提醒时不提醒；
     * 关闭"通知显示消息详情"时不显示发送人和内容；免打扰时段(22:00至次日8:00)内不响铃和振动
     */
    public static void notifyNewMsg(EMMessage message) {
        Context context = MySoftDataManager.getInstance().getContext();
        if (context == null || message == null || AppProcessControlUtil.isAppOnForeground()) {
            return;
        }
        int canReceiveMsg = (Integer) SpfUtil.getValue("_can_receive_msg", Integer.valueOf(1));
        if (canReceiveMsg == 0) {
            return;
        }
        boolean showDetail = (Integer) SpfUtil.getValue("_show_msg_detail", Integer.valueOf(1)) != 0;
        boolean freed = (Integer) SpfUtil.getValue("_msg_freed", Integer.valueOf(0)) == 1;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean silent = freed && (hour >= 22 || hour < 8);

        ImPushMsg pushMsg = new ImPushMsg();
        pushMsg.from = message.getFrom();
        pushMsg.to = message.getTo();
        pushMsg.chatType = message.getChatType() == EMMessage.ChatType.GroupChat ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat;
        String conversationId = pushMsg.chatType == EMMessage.ChatType.GroupChat ? pushMsg.to : pushMsg.from;
        int notifyId = StringUtils.getNoneNullString(conversationId).hashCode();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.im_notify_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, initLaunchIntent(context, pushMsg),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(showDetail ? getImPushTitle(message) : context.getString(R.string.app_name))
                .setContentText(showDetail ? getImPushContent(message) : context.getString(R.string.im_notify_new_msg))
                .setWhen(message.getMsgTime())
                .setAutoCancel(true)
                .setSilent(silent)
                .setContentIntent(pendingIntent);
        if (!silent) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        manager.notify(notifyId, builder.build());
    }
}
