/*
 * Holds one workbench entry as a plain data object whose getters and setters read and write the
 * fields directly, with no checks and no derived values. Each String field starts as an empty
 * string, so a new instance returns "" rather than null until a setter is given null. Each int
 * field starts at 0.
 */
package com.zalrevio.common.entity;

/**
 * 工作台上的一个应用（接口 items 中的一项）
 */
public class OnlineBean {

    /** 套件ID */
    private String suiteId = "";
    /** 套件名称 */
    private String suiteName = "";
    /** 应用编码 */
    private String appCode = "";
    /** 是否应用，见 IsAppType */
    private int isApp;
    /**
     * Stored exactly as passed to setAppSecret; nothing in this class reads, checks or transforms
     * it.
     */
    private String appSecret = "";
    /** 应用名称 */
    private String appName = "";
    /**
     * Empty until setAppDescription is called, and no length or null check is applied.
     */
    private String appDescription = "";
    /** 打开地址 */
    private String openUrl = "";
    /** 图标地址 */
    private String appIconUrl = "";
    /** 应用类型，见 GridType */
    private int appType;
    /** 条目类型，见 ItemType */
    private int itemType;
    private String moduleId = "";
    /** 原生应用包名 */
    private String bundleId = "";
    /** 原生应用 scheme */
    private String scheme = "";
    /**
     * Plain text; nothing here parses or compares it as a version.
     */
    private String versionName = "";
    /** 原生应用下载地址 */
    private String appStoreUrl = "";

    /**
     * Returns "" rather than null unless setSuiteId was given null.
     */
    public String getSuiteId() {
        return suiteId;
    }

    public void setSuiteId(String suiteId) {
        this.suiteId = suiteId;
    }

    public String getSuiteName() {
        return suiteName;
    }

    public void setSuiteName(String suiteName) {
        this.suiteName = suiteName;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public int getIsApp() {
        return isApp;
    }

    /**
     * The raw int is stored unchecked, so any value is accepted, including values outside those
     * the field comment refers to.
     */
    public void setIsApp(int isApp) {
        this.isApp = isApp;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public int getAppType() {
        return appType;
    }

    /**
     * Like setIsApp, the raw int is stored without checking it against the values the field
     * comment refers to.
     */
    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Stored unchecked as well, and 0 until set.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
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
