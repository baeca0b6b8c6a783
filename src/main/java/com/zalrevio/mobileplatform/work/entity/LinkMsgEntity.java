/*
 * A plain bean for a multi-article message: the base message fields plus one main article's title,
 * description, picture and link, followed by any number of further articles.
 */
package com.zalrevio.mobileplatform.work.entity;

import java.util.ArrayList;

/**
 * A "news" message: the first article fills the main fields, the further articles are the sub
 * items.
 */
public class LinkMsgEntity extends BaseMsgEntity {
    private String title;
    private String description;
    private String picUrl;
    private String url;
    /**
     * Starts empty and has no setter, so callers add articles to the list that the getter returns.
     */
    private ArrayList<SubMsgItem> subMsgItemList = new ArrayList<>();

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

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<SubMsgItem> getSubMsgItemList() {
        return subMsgItemList;
    }

    /**
     * Holds the same four fields as the main article, for each article after the first.
     */
    public static class SubMsgItem {
        private String title;
        private String description;
        private String picUrl;
        private String url;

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

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
