/* Part of the OPPO (HeyTap) Push stand-in: finds the app's push services in its manifest (see DataMessageCallbackService). */
package com.heytap.msp.push.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads, without initializing, each manifest-declared service class assignable to base; a failed
 * lookup logs and returns the classes found before it.
 */
final class DeclaredServices {
    private DeclaredServices() {
    }

    static <T> List<Class<? extends T>> find(Context context, Class<T> base) {
        List<Class<? extends T>> found = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo declared : info.services != null ? info.services : new ServiceInfo[0]) {
                Class<?> type = Class.forName(declared.name, false, context.getClassLoader());
                if (base.isAssignableFrom(type)) {
                    found.add(type.asSubclass(base));
                }
            }
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            Log.w("DeclaredServices", "cannot read the declared services", e);
        }
        return found;
    }
}
