/*
 * Stand-in for OPPO (HeyTap) Push's CompatibleDataMessageCallbackService, the base of the app's
 * service for messages of the older OPPO push channel (declared in the manifest).
 * deliver(context, message) hands a message to processMessage of every subclass the manifest
 * declares, created and attached to the application context for the call, on the calling thread.
 */
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;

public class CompatibleDataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, DataMessage message) {
    }

    public static void deliver(Context context, DataMessage message) {
        for (Class<? extends CompatibleDataMessageCallbackService> type : DeclaredServices.find(context, CompatibleDataMessageCallbackService.class)) {
            try {
                CompatibleDataMessageCallbackService service = type.getDeclaredConstructor().newInstance();
                service.attachBaseContext(context.getApplicationContext());
                service.onCreate();
                service.processMessage(context.getApplicationContext(), message);
                service.onDestroy();
            } catch (ReflectiveOperationException e) {
                Log.w("CompatibleDataMessageCallbackService", "cannot create " + type, e);
            }
        }
    }
}
