/*
 * Passes screen-on, screen-off and user-present broadcasts to the activity that MyActivityManager
 * reports as topmost, but only when that activity is a SoftBaseActivity. An instance registers
 * itself with a context through registerScreenActionReceiver. isRegistered records that
 * registration, so a repeated register or unregister call does nothing.
 */
package com.zalrevio.mobileplatform.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;

/**
 * 屏幕点亮、关闭、解锁广播，转给当前最上层页面
 */
public class ScreenActionReceiver extends BroadcastReceiver {

    /**
     * Stops a second registration, and stops an unregister call when nothing is registered, which
     * Context.unregisterReceiver rejects with an exception.
     */
    private boolean isRegistered = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Activity top = MyActivityManager.getActivityManager().getTopActivity();
        // A null top activity, or one of another type, drops the broadcast; instanceof is false
        // for null.
        if (!(top instanceof SoftBaseActivity)) {
            return;
        }
        SoftBaseActivity activity = (SoftBaseActivity) top;
        // Any other action falls through with no call.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            activity.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            activity.onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            activity.onUserPresent();
        }
    }

    public void registerScreenActionReceiver(Context context) {
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(this, filter);
            isRegistered = true;
        }
    }

    public void unRegisterScreenActionReceiver(Context context) {
        if (isRegistered) {
            context.unregisterReceiver(this);
            isRegistered = false;
        }
    }
}
