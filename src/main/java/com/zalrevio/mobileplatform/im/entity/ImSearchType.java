/*
 * Separates contact-selection searches from chat-content searches, deciding what ImSearchBean.data
 * holds.
 */
package com.zalrevio.mobileplatform.im.entity;

public enum ImSearchType {
    SELECTION(0),//选择联系人的搜索
    CONTENT(1);//群聊内容的搜索

    private int value = 0;

    ImSearchType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
