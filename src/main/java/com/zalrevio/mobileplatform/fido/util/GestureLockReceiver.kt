/*
 * Receiver that, on any broadcast, resets the gesture-pattern error count stored for the current
 * ERP user code and sets the cached gesture-lock time to -1, clearing the lockout state.
 */
package com.zalrevio.mobileplatform.fido.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cn.com.union.fido.ui.pattern.PatternParameters

import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.SpfUtil

class GestureLockReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtil.i("GestureLockReceiver", "GestureLockReceiver onReceive...")
        val userCode = SpfUtil.getValue("erp_user_code", "") as String
        PatternParameters.resetErrorCount("${userCode}_128_10", context)
        SpfUtil.setValue(FidoSettingUtil.getFidoGestureLockTimeCacheKey(), -1L)
    }
}
