/*
 * Dismisses the activity's loading dialog when invoked; if no dialog is set, nothing happens.
 */
package com.zalrevio.mobileplatform.report.activity

class EmitterImg3DismissCallback(private val activity: WriteReportActivity) : () -> Unit {
    override fun invoke() {
        dismissDialog()
    }

    private fun dismissDialog() {
        activity.mLoadingDialog?.dismiss()
    }
}
