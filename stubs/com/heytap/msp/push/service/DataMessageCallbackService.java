/*
 * Stand-in for OPPO (HeyTap) Push's DataMessageCallbackService, the base of the app's push service
 * (declared in the manifest). deliver(context, message) hands a pushed message to processMessage
 * of every DataMessageCallbackService subclass the manifest declares, as the vendor's service
 * would, created and attached to the application context for the call, on the calling thread.
 */
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, DataMessage message) {
    }

    public static void deliver(Context context, DataMessage message) {
        for (Class<? extends DataMessageCallbackService> type : DeclaredServices.find(context, DataMessageCallbackService.class)) {
            try {
                DataMessageCallbackService service = type.getDeclaredConstructor().newInstance();
                service.attachBaseContext(context.getApplicationContext());
                service.onCreate();
                service.processMessage(context.getApplicationContext(), message);
                service.onDestroy();
            } catch (ReflectiveOperationException e) {
                Log.w("DataMessageCallbackService", "cannot create " + type, e);
            }
        }
    }
}
