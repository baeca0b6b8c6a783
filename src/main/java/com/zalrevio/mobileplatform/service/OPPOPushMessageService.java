/*
 * Receives OPPO data messages through the SDK's compatible callback service and forwards each one
 * to the base class with the application context.
 */
package com.zalrevio.mobileplatform.service;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OPPOPushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context appContext, DataMessage dataMessage) {
        super.processMessage(appContext.getApplicationContext(), dataMessage);
        dataMessage.getContent();
    }
}
