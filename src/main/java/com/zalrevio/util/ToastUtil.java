/*
 * Shows toasts from any thread. Every overload ends in show, which drops a null context or empty
 * text and switches to the application context. Off the main thread, show posts the toast to one
 * main-looper Handler shared by all calls. Overloads without a context take it from
 * MySoftCommonDataManager.
 */
package com.zalrevio.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrevio.common.MySoftCommonDataManager;

/**
 * Toast，可在任意线程调用（切到主线程显示）；空文本不显示
 */
public class ToastUtil {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showToastDefault(int resId) {
        showToastDefault(MySoftCommonDataManager.getInstance().getContext(), resId);
    }

    public static void showToastDefault(String text) {
        showToastDefault(text, Toast.LENGTH_SHORT);
    }

    public static void showToastDefault(String text, int duration) {
        show(MySoftCommonDataManager.getInstance().getContext(), text, duration);
    }

    public static void showToastDefault(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showToastDefault(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast from holding an activity; the fallback covers a
        // context whose getApplicationContext returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Toast.makeText needs a looper thread, so calls from a worker thread are posted to the
        // main thread instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, duration).show();
                }
            });
        }
    }
}
