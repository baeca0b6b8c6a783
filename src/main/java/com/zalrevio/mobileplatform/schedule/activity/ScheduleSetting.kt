/*
 * Settings screen with one switch, the calendar-sync flag kept under "sync_calendar" in SpfUtil.
 * Each tap flips and stores the flag and redraws the switch image. When the flag is turned on, the
 * tap also asks for calendar permissions, either straight away or after an explanation dialog. The
 * "showPermissionTip" flag records that the dialog was confirmed once, and it decides which path
 * later taps take.
 */
package com.zalrevio.mobileplatform.schedule.activity

import android.Manifest
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityCompat

import com.zalrevio.common.util.PermissionUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog
import com.zalrevio.weizhushou.R
import com.tbruyelle.rxpermissions2.RxPermissions

class ScheduleSetting : SoftBaseActivity() {
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_schedule_setting)
        initView()
    }


    fun initView() {
        setLeftLableText(R.string.schedule)
        setLeftLabelVisibility(View.VISIBLE)
        var open = SpfUtil.getValue("sync_calendar", false) as Boolean
        toggleSyncCalendar(open)
        findViewById<ImageView>(R.id.syncCalendar).setOnClickListener {
            // Reads the stored value again instead of reusing the one from initView, so each tap
            // flips the current state.
            var open = SpfUtil.getValue("sync_calendar", false) as Boolean
            open = !open
            SpfUtil.setValue("sync_calendar", open)
            toggleSyncCalendar(open)
            if (open) {//打开权限申请
                // The dialog is skipped only when the system would show no rationale and the user
                // has already confirmed the tip. A first enable, or one after a denial that still
                // allows a rationale, shows the dialog.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_CALENDAR)
                        && SpfUtil.getValue("showPermissionTip"+Manifest.permission.WRITE_CALENDAR,false) as Boolean) {
                    requestPermission()
                }else{
                    var promptView = TwoBtnPromptDialog(this)
                    promptView.setPromptLeftBtnText(R.string.cancel)
                    promptView.setPromptRightBtnText(R.string.ok)
                    // Cancelling only closes the dialog, and the sync flag stays on without the
                    // permission.
                    promptView.setPromptLeftBtnClick({
                        promptView.closePromptDialog()
                    })
                    promptView.setPromptRightBtnClick({
                        promptView.closePromptDialog()
                        SpfUtil.setValue("showPermissionTip"+Manifest.permission.WRITE_CALENDAR,true)
                        requestPermission()
                    })
                    promptView.showPromptDialog(R.string.permission_tip_calendar)
                }
            }
        }

    }

    /**
     * Asks for write and read calendar access together. If either is refused, granted is false and
     * a tip is shown.
     */
    private fun requestPermission(){
        val rxPermission = RxPermissions(this)
        rxPermission
                .request(
                        Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.READ_CALENDAR
                )
                .subscribe { granted ->
                    if (!granted) {
                        PermissionUtil.showPermissionTip(this,R.string.sc_calendar_no_permission,true)
                    }
                }
    }

    private fun toggleSyncCalendar(open: Boolean){
        var res = if (open) R.drawable.pw_open else R.drawable.pw_close
        findViewById<ImageView>(R.id.syncCalendar).setBackgroundResource(res)
    }

    override fun handleMessage(msg: Message?) {

    }
}
