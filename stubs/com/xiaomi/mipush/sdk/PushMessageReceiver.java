/*
 * Stand-in for Xiaomi MiPush's PushMessageReceiver, the base of the app's receiver (declared in
 * the manifest). The stand-in push service (MiPushClient) hands each message and command answer
 * to it as an Intent through onReceive, which calls the matching callback.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String EXTRA_KIND = "mipush.kind";
    static final String EXTRA_MESSAGE = "mipush.message";
    static final String PASS_THROUGH = "pass_through";
    static final String ARRIVED = "arrived";
    static final String CLICKED = "clicked";
    static final String COMMAND = "command";
    static final String REGISTER = "register";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (PASS_THROUGH.equals(kind)) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        } else if (ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        } else if (COMMAND.equals(kind)) {
            onCommandResult(context, (MiPushCommandMessage) message);
        } else if (REGISTER.equals(kind)) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
