/*
 * Checks a schedule edit: it returns false with a toast when start sorts after end or content is
 * blank, and true otherwise.
 */
package com.zalrevio.mobileplatform.schedule.activity

import com.zalrevio.util.ToastUtil
import com.zalrevio.weizhushou.R

object InvalidModifyChecker : (String, String, String) -> Boolean {
    override fun invoke(content: String, startTime: String, endTime: String)
            = when {
        // Plain string order is used, and equal times pass.
        startTime.compareTo(endTime) > 0 -> {ToastUtil.showToastDefault(R.string.sc_time_tip);false}
        content.isBlank() -> {ToastUtil.showToastDefault(R.string.sc_content_tip);false}
        else -> true
    }
}
