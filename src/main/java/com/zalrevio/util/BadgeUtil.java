/*
 * Shows an unread count on the launcher icon and formats an in-app count label. handleBadge sends
 * the count through two independent launcher mechanisms, a broadcast and a content-provider call.
 * Each has its own try block, so a launcher that lacks one can still get the other.
 * setMsgCountStyle sets the label text and its horizontal padding only.
 */
package com.zalrevio.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 未读数：桌面图标角标与界面上的数字角标
 */
public class BadgeUtil {

    /**
     * 把未读数设到桌面图标上（支持角标广播的桌面，以及华为桌面）；0 清除角标
     */
    public static void handleBadge(int count, Context context) {
        if (context == null) {
            return;
        }
        // Negative counts are sent as 0, which clears the badge.
        int badgeCount = Math.max(count, 0);
        // Both mechanisms identify the icon by the launcher activity's component, so an app with
        // no launch intent gets no badge.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", component.getPackageName());
            intent.putExtra("badge_count_class_name", component.getClassName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // 桌面不支持
        }
        try {
            Bundle extra = new Bundle();
            extra.putString("package", component.getPackageName());
            extra.putString("class", component.getClassName());
            extra.putInt("badgenumber", badgeCount);
            // Any failure here, such as the provider being absent on the device, is ignored.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            // 不是华为桌面
        }
    }

    /**
     * 数字角标的文字与样式：超过 99 显示 99+；一位数为圆形，多位数左右留白
     */
    public static void setMsgCountStyle(Context context, TextView countView, int count) {
        if (countView == null) {
            return;
        }
        // Example: 7 gives "7" with no side padding, 42 gives "42" and 120 gives "99+", both with
        // 4 dp on each side. Top and bottom padding are kept.
        String text = count > 99 ? "99+" : String.valueOf(count);
        countView.setText(text);
        int padding = text.length() > 1
                ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, countView.getResources().getDisplayMetrics()) : 0;
        countView.setPadding(padding, countView.getPaddingTop(), padding, countView.getPaddingBottom());
    }
}
