/*
 * Each time it is started, the service asks MsgV3HttpService for the message list, except on the
 * first start in the process, then stops itself at once. The run count lives in a static field, so
 * it carries over between service instances while the process lives.
 */
package com.zalrevio.mobileplatform.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.mobileplatform.work.http.MsgV3HttpService;

public class PollingService extends Service {
    public static final String ACTION = "com.zalrevio.mobileplatform.service.PollingService";
    protected static final String TAG = PollingService.class.getSimpleName();
    public static final int seconds = 60; // 每隔1分钟执行一次
    public static int counts = 0; // 记录总运行次数

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.i(TAG, "onStart counts=" + counts);
        // The first start only counts, and fetching begins from the second start.
        if (counts > 0) {
            MsgV3HttpService.getMessageList(getApplicationContext(), null);
        }
        counts += 1;
        // Resetting to 10 rather than 0 keeps counts above 0, so fetching goes on after the wrap.
        if (counts == 50000) {
            counts = 10;
        }
        stopSelf();
    }

}
