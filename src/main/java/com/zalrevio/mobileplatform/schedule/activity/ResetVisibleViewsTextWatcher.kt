/*
 * Recolors the activity's right-hand control from the full text after every edit via
 * toggleRightTwoColor. A null Editable is ignored.
 */
package com.zalrevio.mobileplatform.schedule.activity

import android.text.Editable

import com.zalrevio.mobileplatform.base.SimpleTextWatcher

class ResetVisibleViewsTextWatcher(private val activity: ScheduleEditV2Activity): SimpleTextWatcher() {
    /**
     * 内容修改后 set toggle color
     */
    override fun afterTextChanged(s: Editable?){
        s?.toString()?.let {
            activity.toggleRightTwoColor(it)
        }
    }
}
