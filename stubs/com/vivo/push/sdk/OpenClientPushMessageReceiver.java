/*
 * Stand-in for vivo Push's OpenClientPushMessageReceiver, the base of the app's receiver (declared
 * in the manifest). The stand-in push service (com.vivo.push.PushClient) hands it the registration
 * id and tapped notifications through onReceive, which calls the matching callback.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_REG_ID = "vivo.push.reg_id";
    public static final String EXTRA_NOTIFICATION = "vivo.push.notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        } else if (intent.hasExtra(EXTRA_NOTIFICATION)) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) intent.getSerializableExtra(EXTRA_NOTIFICATION));
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }
}
