/*
 * Acts as a retry action that checks the network first. With no connection it closes the
 * activity's loading dialog and shows a no-network toast. Otherwise it calls the activity's
 * emitterImg to try again.
 */
package com.zalrevio.mobileplatform.report.activity

import com.zalrevio.common.http.NetWorkUtil
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.weizhushou.R
import com.showToast

class EmitterImg3RetryCallback(private val activity: WriteReportActivity) : () -> Unit {

    override fun invoke() {
        checkNetAndRetry()
    }

    private fun checkNetAndRetry() {

        val netStatus = NewHttpUtil.getInstance().getNetStatus()
        when (netStatus) {
            // The dialog is dismissed here so the loading indicator does not stay up while nothing
            // is being sent.
            NetWorkUtil.NetType.noneNet -> {
                //暂时没网络

                activity.mLoadingDialog?.dismiss()

                showToast(R.string.no_net)
            }

            else -> {
                //网络正常
                activity.emitterImg()
            }
        }

    }
}
