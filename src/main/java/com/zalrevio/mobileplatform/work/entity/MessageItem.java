/*
 * Carries one entry of a message list (app details, the latest message, a count, display marks,
 * mode values and launch details) and moves it between Android components as a Parcelable.
 * writeToParcel flattens every field into a Parcel in a fixed order, and CREATOR.createFromParcel
 * reads them back in that same order into a new instance. The Parcel holds no field tags, so any
 * field added, removed or moved in one method must change the same way in the other, or each later
 * value lands in the wrong field.
 */
package com.zalrevio.mobileplatform.work.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevio.mobileplatform.enums.AvoidDisturbMode;
import com.zalrevio.mobileplatform.enums.MsgMode;

public class MessageItem implements Parcelable{

    private String app_code;
    private String app_logo_url;
    private String app_name;
    private String last_msg_content;
    private String last_msg_time;
    private String last_msg_type;
    private String openurl;
    private String tenant_id;
    private int count;
    /**
     * Defaults to false; it crosses a Parcel as the int 1 or 0, and any int other than 1 read back
     * becomes false.
     */
    private boolean isGetFromCache=false;

    /**
     * Mark text and colour start as empty strings rather than null, but a null passed to their
     * setters is written and read back as null.
     */
    private String markText="";
    private String markColor="";
    /**
     * Both modes are plain ints holding enum values, defaulting to NEWS and EXCEPTION; neither the
     * setters nor the Parcel code check that a value matches an enum constant.
     */
    private int msgMode= MsgMode.NEWS.value();
    private int avoidDisturb= AvoidDisturbMode.EXCEPTION.value();

    private int appType;
    private String bundleId;
    private String scheme;
    private String versionName;
    /**
     * Kept as an int rather than a boolean and exposed through isApp() and setApp(int); the class
     * puts no range on it.
     */
    private int isApp;
    private String appStoreUrl;
    private String appSecret;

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

    public int getMsgMode() {
        return msgMode;
    }

    public void setMsgMode(int msgMode) {
        this.msgMode = msgMode;
    }

    public String getMarkText() {
        return markText;
    }

    public void setMarkText(String markText) {
        this.markText = markText;
    }

    public String getMarkColor() {
        return markColor;
    }

    public void setMarkColor(String markColor) {
        this.markColor = markColor;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getApp_code() {
        return app_code;
    }

    public void setApp_code(String app_code) {
        this.app_code = app_code;
    }

    public String getApp_logo_url() {
        return app_logo_url;
    }

    public void setApp_logo_url(String app_logo_url) {
        this.app_logo_url = app_logo_url;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getLast_msg_content() {
        return last_msg_content;
    }

    public void setLast_msg_content(String last_msg_content) {
        this.last_msg_content = last_msg_content;
    }

    public String getLast_msg_time() {
        return last_msg_time;
    }

    public void setLast_msg_time(String last_msg_time) {
        this.last_msg_time = last_msg_time;
    }

    public String getLast_msg_type() {
        return last_msg_type;
    }

    public void setLast_msg_type(String last_msg_type) {
        this.last_msg_type = last_msg_type;
    }

    public String getOpenurl() {
        return openurl;
    }

    public void setOpenurl(String openurl) {
        this.openurl = openurl;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public boolean getIsGetFromCache() {
        return isGetFromCache;
    }

    public void setIsGetFromCache(boolean isGetFromCache) {
        this.isGetFromCache = isGetFromCache;
    }

    public int isApp() {
        return isApp;
    }

    public void setApp(int app) {
        isApp = app;
    }

    public int getAvoidDisturb() {
        return avoidDisturb;
    }

    public void setAvoidDisturb(int avoidDisturb) {
        this.avoidDisturb = avoidDisturb;
    }

    public static Creator<MessageItem> getCREATOR() {
        return CREATOR;
    }

    public static void setCREATOR(Creator<MessageItem> CREATOR) {
        MessageItem.CREATOR = CREATOR;
    }

    /**
     * Returns 0 because the Parcel carries only strings and ints, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app_code);
        dest.writeString(app_logo_url);
        dest.writeString(app_name);
        dest.writeString(last_msg_content);
        dest.writeString(last_msg_time);
        dest.writeString(last_msg_type);
        // last_msg_content is written a second time in this slot, and createFromParcel reads that
        // slot into the same field, which keeps both sequences aligned; the two lines must be kept
        // or removed together.
        dest.writeString(last_msg_content);
        dest.writeString(openurl);
        dest.writeString(tenant_id);
        dest.writeInt(count);
        // The boolean is stored as 1 for true and 0 for false, matching the ==1 test on the read
        // side.
        dest.writeInt(isGetFromCache==true ? 1 : 0);
        dest.writeInt(isApp);
        dest.writeString(markText);
        dest.writeString(markColor);
        dest.writeInt(msgMode);
        dest.writeInt(avoidDisturb);

        dest.writeInt(appType);
        dest.writeString(bundleId);
        dest.writeString(scheme);
        dest.writeString(versionName);
        dest.writeString(appStoreUrl);
        dest.writeString(appSecret);
    }

    /**
     * Rebuilds a MessageItem from a Parcel that writeToParcel produced; newArray lets Android
     * allocate typed arrays of this class.
     */
    public static Parcelable.Creator<MessageItem> CREATOR
            = new Parcelable.Creator<MessageItem>() {
        public MessageItem[] newArray(int size) {
            return new MessageItem[size];
        }

        public MessageItem createFromParcel(Parcel in) {
            // Every field is assigned by the reads below, so none of the field defaults survive
            // unparcelling.
            MessageItem chatMessage= new MessageItem();
            chatMessage.app_code=in.readString();
            chatMessage.app_logo_url=in.readString();
            chatMessage.app_name=in.readString();
            chatMessage.last_msg_content=in.readString();
            chatMessage.last_msg_time=in.readString();
            chatMessage.last_msg_type=in.readString();
            // Reads the repeated content slot and overwrites the value read above with the same
            // string, which was written from the same field.
            chatMessage.last_msg_content=in.readString();
            chatMessage.openurl=in.readString();
            chatMessage.tenant_id=in.readString();
            chatMessage.count=in.readInt();
            chatMessage.isGetFromCache=in.readInt()==1 ? true : false;
            chatMessage.isApp=in.readInt();
            chatMessage.markText=in.readString();
            chatMessage.markColor=in.readString();
            chatMessage.msgMode=in.readInt();
            chatMessage.avoidDisturb=in.readInt();

            chatMessage.appType=in.readInt();
            chatMessage.bundleId=in.readString();
            chatMessage.scheme=in.readString();
            chatMessage.versionName=in.readString();
            chatMessage.appStoreUrl=in.readString();
            chatMessage.appSecret=in.readString();
            return chatMessage;
        }
    };
}
