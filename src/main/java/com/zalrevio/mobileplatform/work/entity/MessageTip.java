package com.zalrevio.mobileplatform.work.entity;

/**
 * The tip shown above the message list, from the "tip" of get-message-list.
 */
public class MessageTip {
    private String tipId = "";
    private String tipContent = "";

    public String getTipId() {
        return tipId;
    }

    public void setTipId(String tipId) {
        this.tipId = tipId;
    }

    public String getTipContent() {
        return tipContent;
    }

    public void setTipContent(String tipContent) {
        this.tipContent = tipContent;
    }
}
