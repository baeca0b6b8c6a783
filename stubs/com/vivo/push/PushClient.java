/*
 * Stand-in for the vivo Push client (com.vivo.push.PushClient) and its push service. Answers reach
 * every OpenClientPushMessageReceiver subclass the manifest declares, through its onReceive:
 *  - turnOnPush hands the registration id (a token made once per install, kept in the
 *    preferences "vivo_push_stand_in") to onReceiveRegId, on the main thread;
 *  - deliverClick(context, message) stands for the user tapping a pushed notification
 *    (onNotificationMessageClicked), on the calling thread: call it on the main thread.
 */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

public class PushClient {
    private final Context context;

    private PushClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public void turnOnPush() {
        SharedPreferences prefs = context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).apply();
        }
        final Intent intent = new Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId);
        new Handler(Looper.getMainLooper()).post(() -> send(context, intent));
    }

    public static void deliverClick(Context context, UPSNotificationMessage message) {
        send(context, new Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_NOTIFICATION, message));
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            for (ActivityInfo receiver : info.receivers != null ? info.receivers : new ActivityInfo[0]) {
                Class<?> type = Class.forName(receiver.name, false, context.getClassLoader());
                if (OpenClientPushMessageReceiver.class.isAssignableFrom(type)) {
                    ((OpenClientPushMessageReceiver) type.getDeclaredConstructor().newInstance()).onReceive(context, intent);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            Log.w("PushClient", "cannot reach the push receiver", e);
        }
    }
}
