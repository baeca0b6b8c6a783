/*
 * A plain bean pairing an app's id and code with a time and a badge count; it only holds values
 * and has no logic of its own.
 */
package com.zalrevio.mobileplatform.work.entity;

/**
 * One app's badge as sent to third-party apps; serialized to JSON through its getters.
 */
public class BadgeInfo {
    private String appId;
    private String appCode;
    private long time;
    private int badge;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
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
