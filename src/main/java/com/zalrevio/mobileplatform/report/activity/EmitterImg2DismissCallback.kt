/*
 * Dismisses the activity's loading dialog when invoked; if no dialog is set, nothing happens.
 */
package com.zalrevio.mobileplatform.report.activity

class EmitterImg2DismissCallback(private val activity: WriteReportActivity) : () -> Unit {
    override fun invoke() {
        dismissDialog()
    }

    fun dismissDialog() {
        activity.mLoadingDialog?.dismiss()
    }
}
