/*
 * Plain data holder for one gesture-password setting row; its text comes either from a string
 * resource id or from ready-made styled text, whichever constructor is used.
 */
package com.zalrevio.mobileplatform.mine.entity;

import android.text.Spanned;

/**
 * 我的 手势密码 Item
 */
public class GesturePwLockItem {

    public int type = 0;
    public int strRscId = 0;
    public Spanned str;
    public boolean showDivider;
    public Class<?> targetActivity;

    /**
     * Text is given as a resource id; str stays null.
     */
    public GesturePwLockItem(int type, int strRscID, boolean showDivider,
                             Class<?> targetActivity) {
        this.type = type;
        this.strRscId = strRscID;
        this.showDivider = showDivider;
        this.targetActivity = targetActivity;
    }

    /**
     * Text is given as styled text; strRscId stays 0.
     */
    public GesturePwLockItem(int type, Spanned str, boolean showDivider,
                             Class<?> targetActivity) {
        this.type = type;
        this.str = str;
        this.showDivider = showDivider;
        this.targetActivity = targetActivity;
    }

}
