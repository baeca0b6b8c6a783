/*
 * Thin static wrappers that pass tag and message straight to android.util.Log at info, warning or
 * error level.
 */
package com.pingan.frame.util;

import android.util.Log;

/**
 * httpFrame 的日志
 */
public class AppLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
