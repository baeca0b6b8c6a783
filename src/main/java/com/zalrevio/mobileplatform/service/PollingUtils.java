/*
 * Schedules two repeating refreshes. Message polling uses AlarmManager: a repeating
 * elapsed-realtime alarm fires a PendingIntent that starts PollingService, and the stop method
 * cancels an equal PendingIntent. Workbench polling uses a main-thread Handler: the runnable
 * fetches tenant apps and modules, then reposts itself, and the stop method removes it. Both start
 * methods replace or clear any earlier schedule first, so calling them again keeps one schedule
 * rather than stacking several.
 */
package com.zalrevio.mobileplatform.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.mobileplatform.workbench.util.WorkBenchUtil;

/**
 * 轮询：消息列表由闹钟每隔 PollingService.seconds 秒启动一次 PollingService 获取；
 * 工作台数据在前台时每隔 WORKBENCH_INTERVAL 毫秒刷新一次
 */
public class PollingUtils {

    private static final String TAG = "PollingUtils";
    private static final long WORKBENCH_INTERVAL = 5 * 60 * 1000;
    /**
     * Bound to the main looper, so the workbench refresh runs on the UI thread whichever thread
     * starts it.
     */
    private static final Handler workBenchHandler = new Handler(Looper.getMainLooper());
    private static final Runnable workBenchPolling = new Runnable() {
        @Override
        public void run() {
            WorkBenchUtil.getTenantAppAndModules();
            // Reposting keeps the loop going; removeCallbacks breaks it, including while the
            // runnable is waiting.
            workBenchHandler.postDelayed(this, WORKBENCH_INTERVAL);
        }
    };

    public static void startPollingService(Context context) {
        startPollingService(context, true);
    }

    /**
     * @param immediately true时马上获取一次，否则一个周期后开始
     */
    public static void startPollingService(Context context, boolean immediately) {
        LogUtil.i(TAG, "startPollingService immediately:" + immediately);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The 1000L literal makes this long arithmetic; with seconds 60 the interval is 60000 ms.
        long interval = PollingService.seconds * 1000L;
        // With immediately false and a 60000 ms interval, the first alarm fires 60000 ms after the
        // current elapsed time. ELAPSED_REALTIME does not wake a sleeping device, so a due alarm
        // is delivered when the device next wakes.
        long first = SystemClock.elapsedRealtime() + (immediately ? 0 : interval);
        // Setting the same PendingIntent again replaces the earlier alarm.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, first, interval, pollingIntent(context));
    }

    public static void stopPollingService(Context context) {
        LogUtil.i(TAG, "stopPollingService");
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancel matches an equal PendingIntent, which pollingIntent rebuilds with the same
        // component, action and request code 0.
        manager.cancel(pollingIntent(context));
    }

    public static void startWorkBenchPollingService(Context context) {
        startWorkBenchPollingService(context, true);
    }

    /**
     * @param immediately true时马上刷新一次，否则一个周期后开始
     */
    public static void startWorkBenchPollingService(Context context, boolean immediately) {
        LogUtil.i(TAG, "startWorkBenchPollingService immediately:" + immediately);
        // Removing first keeps a second copy of the loop from starting when start is called while
        // one is pending.
        workBenchHandler.removeCallbacks(workBenchPolling);
        workBenchHandler.postDelayed(workBenchPolling, immediately ? 0 : WORKBENCH_INTERVAL);
    }

    public static void stopWorkBenchPollingService(Context context) {
        LogUtil.i(TAG, "stopWorkBenchPollingService");
        workBenchHandler.removeCallbacks(workBenchPolling);
    }

    private static PendingIntent pollingIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), PollingService.class);
        intent.setAction(PollingService.ACTION);
        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent and updates its extras;
        // FLAG_IMMUTABLE is added only from API 23, where the flag exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context.getApplicationContext(), 0, intent, flags);
    }
}
