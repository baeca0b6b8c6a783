package com.zalrevio.mobileplatform.share.util;

/**
 * What the next web page opened should share: the opener fills it, WebAppActivity's share panel
 * reads it, and the page clears it when it closes.
 */
public class ShareBean {
    private String title = "";
    private String content = "";
    private String url = "";
    private String logoUrl = "";
    private int logoId;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }
}
