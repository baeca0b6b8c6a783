/*
 * Decides whether the current process is the app's main process by comparing the running process
 * name with the package name. A private helper can also find a process name by pid among the
 * running app processes.
 */
package com.zalrevio.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class ProcessUtil {
    private static final String TAG = "ProcessUtil";

    @Deprecated
    private static String getProcessName(Context appContext, int pID) {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List it = null;
        try {
            it = am.getRunningAppProcesses();

            //noinspection unchecked
            Iterator<ActivityManager.RunningAppProcessInfo> r = it.iterator();
            ActivityManager.RunningAppProcessInfo info;
            while (r.hasNext()) {
                info = r.next();
                if (info.pid == pID) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return "";
    }

    public static boolean isMainProcess(Context appContext) {
        String processName = Application.getProcessName();
        String packageName = appContext.getPackageName();
        LogUtil.i(TAG, "processName = " + processName + " packageName=" + packageName);
        // The comparison ignores case, and the result is false when StringUtils.isNull reports
        // either name. For example, a secondary process named "com.example:push" differs from
        // package "com.example", so it gives false.
        return (!StringUtils.isNull(processName)) && (!StringUtils.isNull(packageName)) && processName.equalsIgnoreCase(packageName);
    }
}
