/*
 * Holds one message search result, describing the message and the third-party app it came from,
 * and moves it between Android components as a Parcel. writeToParcel writes twenty-one values in a
 * fixed order, and CREATOR.createFromParcel reads them back through the setters in exactly that
 * order: eleven strings, the isApp and shareType ints, two strings, the appType int, and five
 * strings. Parcel reads are positional, so a field added to one side only shifts everything after
 * it. Field initializers such as shareType's default and the empty strings only apply to objects
 * built with new, because an unparcelled object takes whatever values were written.
 */
package com.zalrevio.mobileplatform.search.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevio.mobileplatform.share.util.ShareType;

public class SearchResultMessage implements Parcelable {

    private String appCode; //第三方应用代码
    private String appName; //第三方应用名称
    private String msgType; //消息类型
    private String appLogoUrl; //第三方应用图标
    private String title; //消息标题
    private String content; //消息内容
    private String openUrl; //打开地址 (从平台打开)
    private String schemeUrl; //打开链接地址（跳转到第三方应用内部）
    private String time; //消息时间
    private String original; //原文
    private String appOpenUrl; //第三方应用打开地址 (从第三方应用打开)
    /**
     * Public and typed as an int rather than a boolean; it is written to and read from the parcel
     * as a raw int with no conversion.
     */
    public int isApp; //是否为app
    /**
     * Objects made with new start with ShareType.LIMIT's int value, while an unparcelled object
     * gets whatever int was written.
     */
    private int shareType = ShareType.LIMIT.value(); //分享类型，默认LIMIT
    public String shareLogoUrl = ""; //分享Logo
    private String appSecret = ""; //第三方应用约定的密码

    /**
     * Each setter call consumes the next value from the Parcel, so these lines must stay in the
     * same order as the writes in writeToParcel.
     */
    public static Creator<SearchResultMessage> CREATOR = new Creator<SearchResultMessage>() {
        @Override
        public SearchResultMessage createFromParcel(Parcel source) {
            SearchResultMessage message = new SearchResultMessage();

            message.setAppCode(source.readString());
            message.setAppName(source.readString());
            message.setMsgType(source.readString());
            message.setAppLogoUrl(source.readString());
            message.setTitle(source.readString());
            message.setContent(source.readString());
            message.setOpenUrl(source.readString());
            message.setSchemeUrl(source.readString());
            message.setTime(source.readString());
            message.setOriginal(source.readString());
            message.setAppOpenUrl(source.readString());
            // isApp and shareType are written as ints, so they must be read with readInt; reading
            // either as a string would misalign every field after it.
            message.setApp(source.readInt());
            message.setShareType(source.readInt());
            message.setShareLogoUrl(source.readString());
            message.setAppSecret(source.readString());
            // The last six values belong to fields declared below CREATOR. Their place in the
            // class source does not matter, only their place in the Parcel.
            message.setAppType(source.readInt());
            message.setBundleId(source.readString());
            message.setScheme(source.readString());
            message.setVersionName(source.readString());
            message.setAppStoreUrl(source.readString());
            message.setMsgId(source.readString());

            return message;
        }

        @Override
        public SearchResultMessage[] newArray(int size) {
            return new SearchResultMessage[size];
        }
    };

    private int appType;
    private String bundleId = "";
    private String scheme = "";
    private String versionName = "";
    private String appStoreUrl = "";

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

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getAppOpenUrl() {
        return appOpenUrl;
    }

    public void setAppOpenUrl(String appOpenUrl) {
        this.appOpenUrl = appOpenUrl;
    }

    /**
     * Returns the raw int, not a boolean, despite the accessor's name.
     */
    public int isApp() {
        return isApp;
    }

    public void setApp(int app) {
        isApp = app;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getShareLogoUrl() {
        return shareLogoUrl;
    }

    public void setShareLogoUrl(String shareLogoUrl) {
        this.shareLogoUrl = shareLogoUrl;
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

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Declared after its accessors, but Java runs field initializers in declaration order before
     * the constructor body, so a new instance already holds the empty string.
     */
    private String msgId = "";

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public void setSchemeUrl(String schemeUrl) {
        this.schemeUrl = schemeUrl;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in CREATOR value for value. For an object made with new
        // and never filled in, shareType goes out as ShareType.LIMIT's value and the last four
        // strings go out as empty strings.
        dest.writeString(appCode);
        dest.writeString(appName);
        dest.writeString(msgType);
        dest.writeString(appLogoUrl);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(openUrl);
        dest.writeString(schemeUrl);
        dest.writeString(time);
        dest.writeString(original);
        dest.writeString(appOpenUrl);
        dest.writeInt(isApp);
        dest.writeInt(shareType);
        dest.writeString(shareLogoUrl);
        dest.writeString(appSecret);
        dest.writeInt(appType);
        dest.writeString(bundleId);
        dest.writeString(scheme);
        dest.writeString(versionName);
        dest.writeString(appStoreUrl);
        dest.writeString(msgId);
    }
}
