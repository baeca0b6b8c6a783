/*
 * Receives push messages through the PushService base class, lets the base handle each one first,
 * then shows a toast using the application context from MySoftDataManager.
 */
package com.zalrevio.mobileplatform.receiver;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.util.ToastUtil;

public class OppoMessageService extends PushService {

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        ToastUtil.showToastDefault(MySoftDataManager.getInstance().getContext(),"processMessage...");
    }
}
