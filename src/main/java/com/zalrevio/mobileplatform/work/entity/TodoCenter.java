/*
 * A plain bean whose defaults describe an absent entry: disabled, with a count of 0 and an empty
 * open URL.
 */
package com.zalrevio.mobileplatform.work.entity;

/**
 * The to-do centre entry of the message list, from extra.todo_center of get-message-list.
 */
public class TodoCenter {
    private boolean enable = false;
    private int new_msg_count;
    private String open_url = "";

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getNew_msg_count() {
        return new_msg_count;
    }

    public void setNew_msg_count(int new_msg_count) {
        this.new_msg_count = new_msg_count;
    }

    public String getOpen_url() {
        return open_url;
    }

    public void setOpen_url(String open_url) {
        this.open_url = open_url;
    }
}
