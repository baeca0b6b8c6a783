/*
 * Stand-in for Huawei HMS Push's HmsMessageService, the base of the app's push service (declared
 * in the manifest). The stand-in push service reaches it as HMS would: deliver(context, message)
 * hands a pushed message to onMessageReceived, deliverToken(context, token) a new token to
 * onNewToken, of every HmsMessageService subclass the manifest declares, created and attached to
 * the application context for the call. Both run on the calling thread. The token itself comes
 * from com.huawei.hms.aaid.HmsInstanceId.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public static void deliver(Context context, RemoteMessage message) {
        for (HmsMessageService service : services(context)) {
            service.onMessageReceived(message);
            service.onDestroy();
        }
    }

    public static void deliverToken(Context context, String token) {
        for (HmsMessageService service : services(context)) {
            service.onNewToken(token);
            service.onDestroy();
        }
    }

    private static List<HmsMessageService> services(Context context) {
        List<HmsMessageService> found = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo declared : info.services != null ? info.services : new ServiceInfo[0]) {
                Class<?> type = Class.forName(declared.name, false, context.getClassLoader());
                if (HmsMessageService.class.isAssignableFrom(type)) {
                    HmsMessageService service = (HmsMessageService) type.getDeclaredConstructor().newInstance();
                    service.attachBaseContext(context.getApplicationContext());
                    service.onCreate();
                    found.add(service);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            Log.w("HmsMessageService", "cannot reach the push service", e);
        }
        return found;
    }
}
