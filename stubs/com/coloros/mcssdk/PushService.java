/*
 * Stand-in for the legacy OPPO push SDK's PushService (com.coloros.mcssdk.PushService), the base
 * of the app's push service (declared in the manifest). deliver(context, message) hands a pushed
 * message to processMessage of every PushService subclass the manifest declares, as the vendor's
 * service would, created and attached to the application context for the call, on the calling
 * thread.
 */
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.util.Log;

import com.coloros.mcssdk.mode.AppMessage;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, AppMessage message) {
    }

    public static void deliver(Context context, AppMessage message) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo declared : info.services != null ? info.services : new ServiceInfo[0]) {
                Class<?> type = Class.forName(declared.name, false, context.getClassLoader());
                if (PushService.class.isAssignableFrom(type)) {
                    PushService service = (PushService) type.getDeclaredConstructor().newInstance();
                    service.attachBaseContext(context.getApplicationContext());
                    service.onCreate();
                    service.processMessage(context.getApplicationContext(), message);
                    service.onDestroy();
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            Log.w("PushService", "cannot reach the push service", e);
        }
    }
}
