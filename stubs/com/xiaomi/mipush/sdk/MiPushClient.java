/*
 * Stand-in for the Xiaomi MiPush client (com.xiaomi.mipush.sdk.MiPushClient) and its push service.
 * Answers and messages reach every PushMessageReceiver subclass the manifest declares, through its
 * onReceive, as the vendor's service would:
 *  - registerPush answers (on the main thread) with a "register" command result carrying the
 *    registration id: a token made once per install and kept in the preferences "mipush_stand_in";
 *  - setAcceptTime keeps the daily window for notifications and answers "accept-time";
 *  - deliver(context, message) hands a pushed message over: a pass-through one (passThrough 1)
 *    to onReceivePassThroughMessage, a notification to onNotificationMessageArrived when the
 *    current time is inside the accept window (else it is dropped); deliverClick(context,
 *    message) stands for the user tapping that notification (onNotificationMessageClicked).
 *    Both run on the calling thread: call them on the main thread, where broadcasts arrive.
 * No notification is drawn, so clearNotification has nothing to clear.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    private static final String TAG = "MiPushClient";
    private static final String PREFS = "mipush_stand_in";

    private MiPushClient() {
    }

    public static void registerPush(final Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).apply();
        }
        final MiPushCommandMessage result = new MiPushCommandMessage(PushMessageReceiver.REGISTER,
                Collections.singletonList(regId), 0L, null);
        new Handler(Looper.getMainLooper()).post(() -> {
            send(context, PushMessageReceiver.COMMAND, result);
            send(context, PushMessageReceiver.REGISTER, result);
        });
    }

    public static void setAcceptTime(final Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        prefs(context).edit().putInt("accept_start", startHour * 60 + startMin).putInt("accept_end", endHour * 60 + endMin).apply();
        final MiPushCommandMessage result = new MiPushCommandMessage("accept-time",
                Arrays.asList(String.format("%02d:%02d", startHour, startMin), String.format("%02d:%02d", endHour, endMin)), 0L, null);
        new Handler(Looper.getMainLooper()).post(() -> send(context, PushMessageReceiver.COMMAND, result));
    }

    public static void clearNotification(Context context) {
    }

    public static void deliver(Context context, MiPushMessage message) {
        if (message.getPassThrough() == 1) {
            send(context, PushMessageReceiver.PASS_THROUGH, message);
        } else if (inAcceptTime(context)) {
            send(context, PushMessageReceiver.ARRIVED, message);
        } else {
            Log.i(TAG, "outside the accept time, dropped: " + message);
        }
    }

    public static void deliverClick(Context context, MiPushMessage message) {
        send(context, PushMessageReceiver.CLICKED, message);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean inAcceptTime(Context context) {
        SharedPreferences prefs = prefs(context);
        int start = prefs.getInt("accept_start", 0);
        int end = prefs.getInt("accept_end", 23 * 60 + 59);
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return start <= end ? minute >= start && minute <= end : minute >= start || minute <= end;
    }

    private static void send(Context context, String kind, Serializable message) {
        Intent intent = new Intent().setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            for (ActivityInfo receiver : info.receivers != null ? info.receivers : new ActivityInfo[0]) {
                Class<?> type = Class.forName(receiver.name, false, context.getClassLoader());
                if (PushMessageReceiver.class.isAssignableFrom(type)) {
                    ((PushMessageReceiver) type.getDeclaredConstructor().newInstance()).onReceive(context, intent);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            Log.w(TAG, "cannot reach the push receiver", e);
        }
    }
}
