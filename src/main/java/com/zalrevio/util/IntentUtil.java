/*
 * Builds intents for other apps: opening a URL, checking that an intent has a handler, and mapping
 * a file extension to a MIME type.
 */
package com.zalrevio.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * 启动外部应用的 Intent
 */
public class IntentUtil {

    /**
     * 用系统浏览器打开网址，没有可打开的应用时不做任何事
     */
    public static void openBrowser(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the activity start from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isFound(context, intent)) {
            context.startActivity(intent);
        }
    }

    /**
     * 是否有应用能处理这个 Intent
     */
    public static boolean isFound(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY limits the check to activities that accept the default category,
        // which are the ones an implicit startActivity can resolve to.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * 文件扩展名（带不带点均可）对应的 MIME 类型，未知时为 * / *
     */
    public static String getMIMEType(String extension) {
        String type = null;
        if (extension != null) {
            // Example: " .PNG " becomes "png", which MimeTypeMap maps to image/png.
            String ext = extension.trim().toLowerCase(Locale.getDefault());
            if (ext.startsWith(".")) {
                ext = ext.substring(1);
            }
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? "*/*" : type;
    }
}
