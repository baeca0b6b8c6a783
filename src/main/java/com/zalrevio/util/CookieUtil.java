/*
 * Clears every WebView cookie; failures are ignored.
 */
package com.zalrevio.util;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * WebView 的 Cookie
 */
public class CookieUtil {

    public static void removeAllCookie(Context context) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // With a null callback the result is not reported, and flush() then writes the removal
            // to persistent storage.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (Exception e) {
            // 系统 WebView 不可用时没有 Cookie 可清
        }
    }
}
