/*
 * A plain bean that adds a single content string to the base message fields.
 */
package com.zalrevio.mobileplatform.work.entity;

/**
 * A "text" message.
 */
public class TextMsgEntity extends BaseMsgEntity {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
