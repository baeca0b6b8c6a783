/*
 * One IM conversation entry in the message center list. It keeps a display title and avatar next
 * to the Hyphenate EMConversation, which stays null until set.
 */
package com.zalrevio.mobileplatform.im.entity;

import com.hyphenate.chat.EMConversation;

/**
 * 消息中心列表中的IM会话
 */
public class ImMessage {
    private String title = "";//会话标题：对方昵称或群名称
    private String avatar = "";//对方头像
    private EMConversation conversation;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
    }
}
