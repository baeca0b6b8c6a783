/*
 * Receives OPPO data messages through the push SDK's callback service and passes each one
 * unchanged to the base class.
 */
package com.zalrevio.mobileplatform.service;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class OPPOAppPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context appContext, DataMessage dataMessage) {
        super.processMessage(appContext, dataMessage);
    }
}
