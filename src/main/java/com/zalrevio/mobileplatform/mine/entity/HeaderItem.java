/*
 * Describes one row of the mine and settings lists. getItemType and getType both return type, and
 * MultiItemEntity lists use getItemType to pick the row layout. titleSrcId and imgSrcId hold
 * resource ids, and targetActivity is the screen a tap opens. The four-argument constructor covers
 * resource-based rows; imgPath, title, sex and summary are filled later through setters.
 */
package com.zalrevio.mobileplatform.mine.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 我的、设置 列表项。type 即列表的 item 类型（MineItemType 或 SettingAdapter.ItemType 的值）
 */
public class HeaderItem implements MultiItemEntity {

    private int type;
    private int titleSrcId;
    private int imgSrcId;
    private Class<?> targetActivity;
    private String imgPath;
    private String title;
    /**
     * Starts at -1, so a row whose sex was never set differs from any value of 0 or more.
     */
    private int sex = -1;
    private String summary;

    /**
     * Leaves type and both ids at 0 and every reference at null; callers fill them through
     * setters.
     */
    public HeaderItem() {
    }

    public HeaderItem(int type, int titleSrcId, int imgSrcId, Class<?> targetActivity) {
        this.type = type;
        this.titleSrcId = titleSrcId;
        this.imgSrcId = imgSrcId;
        this.targetActivity = targetActivity;
    }

    /**
     * Same value as getType; list adapters that support several row types read it under this name.
     */
    @Override
    public int getItemType() {
        return type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTitleSrcId() {
        return titleSrcId;
    }

    public void setTitleSrcId(int titleSrcId) {
        this.titleSrcId = titleSrcId;
    }

    public int getImgSrcId() {
        return imgSrcId;
    }

    public void setImgSrcId(int imgSrcId) {
        this.imgSrcId = imgSrcId;
    }

    public Class<?> getTargetActivity() {
        return targetActivity;
    }

    public void setTargetActivity(Class<?> targetActivity) {
        this.targetActivity = targetActivity;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
