package com.zalrevio.mobileplatform.work.entity;

/**
 * An app's badge entry in the module tip list: its app id, the time of its latest message and its
 * unread count.
 */
public class MessageGroup {
    private String appId;
    private long time;
    private int badge;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
