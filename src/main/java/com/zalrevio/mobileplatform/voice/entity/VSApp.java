/*
 * Extends the shared voice search row with what is needed to show and open an app page: app
 * identity, page title and description, an open link, a share type, and native launch details.
 * Each field is a String or an int that starts null or zero, with a plain getter and setter.
 * Nothing here validates the fields or links them to one another, so callers decide which ones a
 * given app type fills.
 */
package com.zalrevio.mobileplatform.voice.entity;

/**
 * An app page found by voice search, with the app it belongs to.
 */
public class VSApp extends VSBase {
    private String appCode;
    private String appName;
    /**
     * An int code kept as given; zero until set.
     */
    private int appType;
    private String appLogoUrl;
    /**
     * An int code with no check here; zero until set.
     */
    private int shareType;
    private String appSecret;
    private String title;
    private String description;
    /**
     * openUrl is the page's own link, while appLogoUrl and icon are images; none is checked as a
     * URL here.
     */
    private String openUrl;
    private String icon;
    /**
     * bundleId, scheme and appStoreUrl are kept as plain strings for launching or installing a
     * native app; this class does not combine them.
     */
    private String bundleId;
    private String scheme;
    private String appStoreUrl;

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

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        this.appLogoUrl = appLogoUrl;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }
}
