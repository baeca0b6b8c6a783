/*
 * Carries the upgrade fields of a server response. Fields and accessors keep the response's
 * underscore names. The strings default to null and the three ints to 0, so a missing can_update
 * or force_update reads as no.
 */
package com.zalrevio.mobileplatform.mine.entity;

/**
 * 升级信息（/api/wzs/upgrade 的 upgrade 对象）。can_update、force_update 为 1 表示是
 */
public class UpgradeInfo {

    /**
     * download_url and download_page are set independently, and either may be null.
     */
    private String download_url;
    private String download_page;
    private String remark;
    private String version;
    /**
     * Kept exactly as received; nothing here compares it with a downloaded file.
     */
    private String md5;
    private int version_code;
    /**
     * Only 1 forces the update; any other value, including the default 0, does not.
     */
    private int force_update;
    private int can_update;

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getDownload_page() {
        return download_page;
    }

    public void setDownload_page(String download_page) {
        this.download_page = download_page;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public int getForce_update() {
        return force_update;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public int getCan_update() {
        return can_update;
    }

    public void setCan_update(int can_update) {
        this.can_update = can_update;
    }
}
