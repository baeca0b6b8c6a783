/*
 * Handles vivo push callbacks. The registration id is saved and, once the main page has been
 * shown, uploaded as the device token. A notification click notifies PUSH_CHANGED observers when
 * the main page is up, records a count event and cancels all notifications. When the message
 * carries a non-blank "sn", the click is passed on to AppProcessControlUtil.
 */
package com.zalrevio.mobileplatform.receiver

import android.content.Context

import com.zalrevio.common.MySoftCommonDataManager
import com.zalrevio.common.util.DeviceUtil
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.mobileplatform.AppProcessControlUtil
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.activity.LoginUtil
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil
import com.zalrevio.util.ContentUrl
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

class VIVOReceiver : OpenClientPushMessageReceiver() {


    override fun onReceiveRegId(context: Context?, regId: String?) {
        LogUtil.i(TAG, "VIVO推送 regId:$regId")
        // Stored without any status check, so a null regId is written as well.
        SpfUtil.setValue(DeviceUtil.VIVO_REGISTRATION_ID, regId)
        if (MySoftCommonDataManager.getInstance().isMainPageShowed()) {
            LoginUtil.uploadDeviceToken(MySoftDataManager.getInstance().context, "VIVO推送")
        }
    }

    override fun onNotificationMessageClicked(context: Context?, msg: UPSNotificationMessage?) {
        // Everything below is wrapped in one catch of Throwable, so a failure only logs its
        // message and the click handling stops there.
        try {
            if (MySoftCommonDataManager.getInstance().isMainPageShowed()) {
                LogUtil.i(this.javaClass, "VIVO推送 当前登录状态，通知主页面，推送消息来了，应该刷角标了")
                // Observers of PUSH_CHANGED can then refresh, such as the badge count the log line
                // mentions. This happens only while the main page is shown.
                context?.contentResolver?.notifyChange(
                    ContentUrl.PUSH_CHANGED,
                    null
                )
            }
            AnalysisUtil.eventTriggered(
                "20000_99_04",
                AnalysisUtil.EventType.EVENT_TYPE_COUNT
            )
            //取消所有通知
            MyAppUtil.cancelAllNotification()
            if (msg != null) {
                // A missing "sn" key gives null, which isNullOrBlank skips, so the click is not
                // dispatched.
                val sn = msg.params["sn"] as String?
                if (!sn.isNullOrBlank()) {
                    MySoftDataManager.getInstance().sn = sn
                    // Both flags are set before dealNotificationMessageClicked is called. The
                    // front flag is raised only when the app is not in the foreground.
                    AppProcessControlUtil.setClickXiaoMiNotifiBar(true)
                    if (!AppProcessControlUtil.isAppOnForeground()) {
                        AppProcessControlUtil.clickNotifiBarMoveYzsToFront = true
                    }
                    AppProcessControlUtil.dealNotificationMessageClicked(context)
                }
            }
        } catch (e: Throwable) {
            LogUtil.i(this.javaClass, e.message)
        }
    }

    companion object {
        var TAG = "VIVOReceiver"
    }

}
