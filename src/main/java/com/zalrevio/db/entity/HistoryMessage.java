/*
 * A received message stored as a Sugar ORM row, holding its text, its link fields and the details
 * of the app it came from; clone gives a copy that saves as a separate row.
 */
package com.zalrevio.db.entity;

import com.orm.SugarRecord;

/**
 * 收到的消息的本地副本，供文字和语音搜索
 */
public class HistoryMessage extends SugarRecord<HistoryMessage> implements Cloneable {

    public String userId;

    public String msgId;

    /**
     * 消息类型：text、news、oa
     */
    public String type;

    public String msgTime;

    public String title;

    public String content;

    public String original;

    public String openUrl;

    public String schemeUrl;

    public String shareLogoUrl;

    public int shareType;

    public String appCode;

    public String appName;

    public String appLogoUrl;

    public String appOpenUrl;

    public String appSecret;

    public int isApp;

    public int appType;

    public String bundleId;

    public String scheme;

    public String versionName;

    public String appStoreUrl;

    /**
     * 副本没有 id，保存时成为新的一行
     */
    @Override
    public HistoryMessage clone() {
        try {
            // This is a shallow field copy, and the fields are only strings and ints, so the copy
            // shares no mutable state with the original.
            HistoryMessage message = (HistoryMessage) super.clone();
            message.setId(null);
            return message;
        } catch (CloneNotSupportedException e) {
            // This line cannot be reached, because this class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
