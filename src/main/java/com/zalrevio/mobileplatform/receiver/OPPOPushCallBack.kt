/*
 * Receives the result callbacks of the OPPO push SDK and logs each one under TAG. Only
 * registration does more: on success it stores the registration id in preferences and, once the
 * main page has been shown, uploads the device token.
 */
package com.zalrevio.mobileplatform.receiver

import com.heytap.msp.push.callback.ICallBackResultService
import com.zalrevio.common.MySoftCommonDataManager
import com.zalrevio.common.util.DeviceUtil
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.activity.LoginUtil

class OPPOPushCallBack : ICallBackResultService {
    override fun onRegister(code: Int, s: String?) {
        LogUtil.i(TAG, "onRegister status:$code registerId:$s")
        // Only code 0 is treated as success. Any other code is logged and nothing is stored.
        if (code == 0) {
            SpfUtil.setValue(DeviceUtil.OPPO_REGISTRATION_ID, s)
            // Before the main page is shown, the id is only saved and no upload happens here.
            if (MySoftCommonDataManager.getInstance().isMainPageShowed()) {
                LoginUtil.uploadDeviceToken(
                    MySoftDataManager.getInstance().context,
                    "OPPO推送"
                )
            }
        }
    }

    override fun onUnRegister(code: Int) {
        LogUtil.i(TAG, "onUnRegister status:$code")
    }

    override fun onSetPushTime(code: Int, result: String?) {
        LogUtil.i(TAG, "onSetPushTime code:$code result:$result")
    }

    override fun onGetPushStatus(code: Int, status: Int) {
        LogUtil.i(TAG, "onGetPushStatus status:$code status:$status")
    }

    override fun onGetNotificationStatus(code: Int, status: Int) {
        LogUtil.i(TAG, "onGetNotificationStatus status:$code status:$status")
    }

    override fun onError(code: Int, message: String?) {
        LogUtil.i(TAG, "OPPO 错误 code:$code message:$message")
    }

    companion object {
        var TAG = "OPPOPushCallBack"
    }
}
