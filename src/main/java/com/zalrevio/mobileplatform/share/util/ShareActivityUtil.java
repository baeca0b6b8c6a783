/*
 * Opens the screenshot share panel. It wraps the screenshot file path in an IMAGE-type
 * ShareContent with a fixed title and text, turns on every ShareWay bit, and leaves it to the
 * SCREEN_SHOT_SHARE checks in ShareUtil to drop the collect, browser, copy, font, feedback and
 * refresh items.
 */
package com.zalrevio.mobileplatform.share.util;

import android.app.Activity;

import com.zalrevio.weizhushou.R;

/**
 * 截屏分享
 */

public class ShareActivityUtil {

    public static void openScreenShotShare(Activity activity, String screenshotPath) {
        ShareUtil.ShareContent shareContent = new ShareUtil.ShareContent("截屏", "截屏", "", R.mipmap.ic_launcher, "");
        shareContent.contentType = ExtContentType.IMAGE.value();
        shareContent.imagePath = screenshotPath;

        ShareUtil shareUtil = new ShareUtil(shareContent, ShareUtil.ShareWay.ALL.value(), ShareUtil.PanelType.SCREEN_SHOT_SHARE);
        shareUtil.openScreenShotShare(activity);

    }

}
