/*
 * Plain data holder for one entry of the "about" list: an icon resource id, a text resource id,
 * whether to draw a divider, and the Activity class to open.
 */
package com.zalrevio.mobileplatform.mine.entity;

/**
 * 我的 关于界面 Item
 */
public class AboutItem {

    public int iconRscId = 0;
    public int strRscId = 0;
    public boolean showDivider;
    public Class<?> targetActivity;

    public AboutItem(int iconRscId, int strRscID, boolean showDivider,
                     Class<?> targetActivity) {
        this.iconRscId = iconRscId;
        this.strRscId = strRscID;
        this.showDivider = showDivider;
        this.targetActivity = targetActivity;
    }

}
