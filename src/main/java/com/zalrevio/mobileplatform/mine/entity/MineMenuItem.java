/*
 * Data holder for one menu row in the middle of the "mine" page, with fields reached only through
 * getters and setters. A row has a type, text given either as a string resource id or as styled
 * text, a divider flag and the Activity class to open. Each constructor sets one text form and
 * leaves the other at 0 or null, so code reading a row has to check which one is set.
 */
package com.zalrevio.mobileplatform.mine.entity;

import android.text.Spanned;

/**
 * 我的 中间 Item
 */
public class MineMenuItem {

    private int type;
    private int strRscId;
    private Spanned str;
    private boolean showDivider;
    private Class<?> targetActivity;

    public MineMenuItem(int type, int strRscID, boolean showDivider, Class<?> targetActivity) {
        this.type = type;
        this.strRscId = strRscID;
        this.showDivider = showDivider;
        this.targetActivity = targetActivity;
    }

    /**
     * Text is set through setStr; strRscId stays 0.
     */
    public MineMenuItem(int type, Spanned str, boolean showDivider, Class<?> targetActivity) {
        this.type = type;
        this.setStr(str);
        this.showDivider = showDivider;
        this.targetActivity = targetActivity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStrRscId() {
        return strRscId;
    }

    public void setStrRscId(int strRscId) {
        this.strRscId = strRscId;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public Class<?> getTargetActivity() {
        return targetActivity;
    }

    public void setTargetActivity(Class<?> targetActivity) {
        this.targetActivity = targetActivity;
    }

    public Spanned getStr() {
        return str;
    }

    public void setStr(Spanned str) {
        this.str = str;
    }

}
