/*
 * Shows a share menu from a list of items, with a title given as a string or a resource id.
 */
package com.zalrevio.mobileplatform.share.widget;

import com.zalrevio.mobileplatform.share.util.ShareMenuItem;

import java.util.ArrayList;

/**
 * 分享面板
 */
public interface ISharePanel {
    void showPanel(ArrayList<ShareMenuItem> menus);

    void setTitle(String title);

    void setTitle(int id);

    boolean isShowing();

    void dismiss();
}
