/*
 * Stand-in for Baidu Mobstat (com.baidu.mobstat.StatService), an analytics service. Events and
 * page visits are not sent anywhere: each is written to the Android log under the tag
 * "StatService", a page visit with its duration from onResume to onPause.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";
    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " label=" + label);
    }

    public static synchronized void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        String page = context.getClass().getName();
        Long start = resumedAt.remove(page);
        if (start != null) {
            Log.i(TAG, "page " + page + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
