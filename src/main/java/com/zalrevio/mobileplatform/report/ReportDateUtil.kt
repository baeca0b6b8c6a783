/*
 * Turns a report timestamp string into display text relative to the current day. A time on today's
 * date shows a localized "today" label plus the format8 time, and yesterday's date shows a
 * "yesterday" label plus the format8 time. Any other date shows only format1.
 */
package com.zalrevio.mobileplatform.report

import android.content.Context

import com.zalrevio.mobileplatform.schedule.util.ScheduleHelper
import com.zalrevio.util.DateUtil
import com.zalrevio.weizhushou.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 报告时间处理工具
 */
object ReportDateUtil {

    fun dateDisplay(context: Context, time: String?): String {
        if (time.isNullOrEmpty()) {
            return ""
        }
        val now = Date(System.currentTimeMillis())
        val cal = Calendar.getInstance()
        cal.time = now
        val yesterday = Calendar.getInstance()
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        val itemTime = Calendar.getInstance()

        // If parsing fails, the exception is swallowed and itemTime keeps the current moment, so
        // unparsable input is shown as today.
        try {
            val s = DateUtil.preProcessTime(time)
            itemTime.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s)
        } catch (e: Exception) {
        }

        // The days are compared as format1 strings. A time that sorts after now returns plain
        // format1, the same as an older date.
        return if (ScheduleHelper.format1.format(cal.time) < ScheduleHelper.format1.format(itemTime.time)) {
            return ScheduleHelper.format1.format(itemTime.time)
        } else if (ScheduleHelper.format1.format(cal.time) == ScheduleHelper.format1.format(itemTime.time)) {
            context.getString(R.string.today) + " " + ScheduleHelper.format8.format(itemTime.time)
        } else if (ScheduleHelper.format1.format(yesterday.time) == ScheduleHelper.format1.format(itemTime.time)) {
            context.getString(R.string.yesterday) + " " + ScheduleHelper.format8.format(itemTime.time)
        } else
            ScheduleHelper.format1.format(itemTime.time)
    }
}
