/*
 * Holds one option on the home-page settings list: icon URL, title, a selected flag, a row type
 * and a code. It is a plain bean with no checks. select starts false and type starts at 0, while
 * the strings start as null until a setter runs.
 */
package com.zalrevio.mobileplatform.mine.entity;

/**
 * 首页设置选项。code 为 MainPageSettingActivity.SettingItemCode 的值或应用编码，
 * type 为 MainPageSettingAdapter.ItemType 的值
 */
public class MainPageSettingItem {

    private String iconUrl;
    private String title;
    private boolean select;
    private int type;
    private String code;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
