/*
 * Stand-in for the QQ Open SDK entry point (com.tencent.tauth.Tencent), which hands shares to the
 * QQ app. There is no QQ app to hand them to here, so every share answers its listener at once
 * with an error, as the SDK does when QQ is not installed, and no activity result ever carries a
 * QQ answer.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private static final int ERROR_NO_QQ = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NO_QQ, "未安装QQ", "no QQ app to share to"));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
