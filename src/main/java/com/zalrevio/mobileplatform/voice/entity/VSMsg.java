/*
 * Extends the voice search row with a history message and the app that sent it, so a result can
 * show the message and open or share it. Message fields (id, type, title, content, time, links,
 * share details) sit beside app fields (code, name, logo, open link, type, launch, version and
 * store details). Each field starts null or zero, with a plain getter and setter and no checks
 * between fields.
 */
package com.zalrevio.mobileplatform.voice.entity;

/**
 * A local history message found by voice search, with the app it came from.
 */
public class VSMsg extends VSBase {
    private String msgId;
    private String msgType;
    private String title;
    private String content;
    /**
     * Kept as text rather than a number, so any ordering by it depends on the text format callers
     * use.
     */
    private String time;
    private String openUrl;
    /**
     * openUrl and schemeUrl are separate links for the message; neither is filled from the other
     * here.
     */
    private String schemeUrl;
    private String shareLogoUrl;
    /**
     * An int code that defaults to zero, like appType.
     */
    private int shareType;
    private String original;
    private String appCode;
    private String appName;
    private String appLogoUrl;
    /**
     * The app's own entry link, separate from the message's openUrl.
     */
    private String appOpenUrl;
    private String appSecret;
    private int appType;
    /**
     * An int rather than a boolean, defaulting to zero; the class puts no limit on its values.
     */
    private int isApp;
    private String bundleId;
    private String scheme;
    /**
     * Plain text; nothing here parses or compares it.
     */
    private String versionName;
    private String appStoreUrl;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public void setSchemeUrl(String schemeUrl) {
        this.schemeUrl = schemeUrl;
    }

    public String getShareLogoUrl() {
        return shareLogoUrl;
    }

    public void setShareLogoUrl(String shareLogoUrl) {
        this.shareLogoUrl = shareLogoUrl;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        this.appLogoUrl = appLogoUrl;
    }

    public String getAppOpenUrl() {
        return appOpenUrl;
    }

    public void setAppOpenUrl(String appOpenUrl) {
        this.appOpenUrl = appOpenUrl;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getIsApp() {
        return isApp;
    }

    public void setIsApp(int isApp) {
        this.isApp = isApp;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }
}
