/*
 * Stand-in for the OPPO (HeyTap) push manager (com.heytap.msp.push.HeytapPushManager). register
 * answers the callback on the main thread with code 0 and a registration id made once per install
 * and kept in the preferences "heytap_push_stand_in". Messages are handed over with
 * DataMessageCallbackService.deliver and CompatibleDataMessageCallbackService.deliver.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private HeytapPushManager() {
    }

    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        SharedPreferences prefs = context.getSharedPreferences("heytap_push_stand_in", Context.MODE_PRIVATE);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).apply();
        }
        final String registerId = regId;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(0, registerId));
        }
    }
}
