/*
 * Receives HMS push callbacks. A new token is logged, saved locally and, once the main page has
 * been shown, sent on to the app's servers. Incoming messages are only logged after the base class
 * has handled them.
 */
package com.zalrevio.mobileplatform.service;

import android.content.Context;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.util.DeviceUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.ThirdPartyServicesUtil;
import com.zalrevio.mobileplatform.activity.LoginUtil;

/**
 * 华为推送消息服务
 */

public class MyHmsMessageService extends HmsMessageService {

    private static final String TAG = "MyHmsMessageService";

    /**
     * 当HMS为应用下发新的token时，会回调onNewToken方法。
     */
    @Override
    public void onNewToken(String token) {
        LogUtil.i(TAG, "华为推送 token:%s", token);
        // Delegates to the public static helper, so this callback and any other caller share the
        // same save-and-upload path.
        sendHwPushTokenToServer(getBaseContext(), token);
    }

    /**
     * 在客户端收到Push消息时回调。
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtil.i(TAG, "华为推送 hms push onMessageReceived...");
    }

    /**
     * 上传Token到应用服务器
     */
    public static void sendHwPushTokenToServer(Context context, String token) {
        LogUtil.i(TAG, "华为推送 hms token:%s", token);
        // The token is saved before the login check, so it is kept even when nothing is uploaded
        // now.
        SpfUtil.setValue(DeviceUtil.HW_REGISTRATION_ID, token);
        //用户已经登陆才上传token
        if (MySoftCommonDataManager.getInstance().isMainPageShowed()) {
            ThirdPartyServicesUtil.sendTokenToHx();
            LoginUtil.uploadDeviceToken(context, "华为推送");
        }
    }
}
