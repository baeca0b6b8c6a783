/*
 * Handles a tapped IM notification. It rebuilds an ImPushMsg from the intent extras, records it in
 * AppProcessControlUtil, and then lets that class deal with the click. Any chat-type extra other
 * than exactly "GroupChat", including a missing one, is treated as one-to-one Chat.
 */
package com.zalrevio.mobileplatform.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMMessage;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.AppProcessControlUtil;
import com.zalrevio.mobileplatform.im.entity.ImPushMsg;

/**
 * 点击IM消息通知(ImNotifyUtil.initLaunchIntent)：记下要打开的会话，将应用拉到前台，由MainActivity打开会话
 */
public class ImNotifyClickReceiver extends BroadcastReceiver {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_TO = "to";
    public static final String EXTRA_CHAT_TYPE = "chatType";

    @Override
    public void onReceive(Context context, Intent intent) {
        ImPushMsg msg = new ImPushMsg();
        msg.from = StringUtils.getNoneNullString(intent.getStringExtra(EXTRA_FROM));
        msg.to = StringUtils.getNoneNullString(intent.getStringExtra(EXTRA_TO));
        msg.chatType = EMMessage.ChatType.GroupChat.name().equals(intent.getStringExtra(EXTRA_CHAT_TYPE))
                ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat;
        // The message and the click flag are stored before dealNotificationMessageClicked runs, so
        // whatever it triggers can read them.
        AppProcessControlUtil.setImPushMsg(msg);
        AppProcessControlUtil.setClickImNotifiBar(true);
        if (!AppProcessControlUtil.isAppOnForeground()) {
            // Set only when the app is in the background, which marks this click as one made from
            // outside the running app.
            AppProcessControlUtil.clickNotifiBarMoveYzsToFront = true;
        }
        AppProcessControlUtil.dealNotificationMessageClicked(context);
    }
}
