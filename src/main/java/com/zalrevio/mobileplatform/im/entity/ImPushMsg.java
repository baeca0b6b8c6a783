/*
 * Plain holder for the sender, recipient and chat type of a tapped IM notification; chatType
 * defaults to one-to-one Chat.
 */
package com.zalrevio.mobileplatform.im.entity;

import com.hyphenate.chat.EMMessage;

/**
 * 点击IM推送通知时携带的会话信息
 */
public class ImPushMsg {
    public String from = "";//发送人
    public String to = "";//接收人，群聊时为群组id
    public EMMessage.ChatType chatType = EMMessage.ChatType.Chat;
}
