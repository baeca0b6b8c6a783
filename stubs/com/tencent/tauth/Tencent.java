/*
 * Stand-in for the QQ Open SDK entry point (com.tencent.tauth.Tencent), which hands shares to the
 * QQ app. Here QQ takes every share as sent by its user: it keeps what it was given (the params:
 * req_type, title, summary, targetUrl, imageUrl or imageLocalUrl, appName; lastShare() hands the
 * last one back) and answers the listener with onComplete({"ret":0}) on the main thread, as QQ's
 * answer reaches the app there; no activity result ever carries a QQ answer.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

import org.json.JSONObject;

public class Tencent {
    private static Bundle lastShare;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShare = new Bundle(params);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0))));
        }
    }

    /** the params of the last share QQ took, or null */
    public static Bundle lastShare() {
        return lastShare;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
