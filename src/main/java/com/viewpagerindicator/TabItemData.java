/*
 * Plain holder pairing a tab's title string resource with its icon resource.
 */
package com.viewpagerindicator;

/**
 * 主页页签的标题和图标资源
 */
public class TabItemData {
    public int textId;
    public int icon;

    public TabItemData(int textId, int icon) {
        this.textId = textId;
        this.icon = icon;
    }
}
