/*
 * Reads instances from the Android calendar provider and turns them either into a list of
 * ScheduleV2 items for one day or into a map of day markers for a calendar view. Both public
 * methods go through queryCalendarInstances, which parses a date string with
 * ScheduleHelper.format1, builds a begin–end window and returns a cursor that the caller closes
 * with use. Every failure is caught and logged, so callers always get a collection back, possibly
 * partial or empty.
 */
package com.zalrevio.mobileplatform.schedule.util

import android.database.Cursor
import android.provider.CalendarContract

import com.zalrevio.common.util.LogUtil
import com.zalrevio.db.entity.ScheduleV2
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.schedule.entity.ViewType

import java.util.Calendar
import java.util.HashMap

object CalenderUtil {

    private const val TAG = "CalenderUtil"

    /**
     * Formats epoch millis with ScheduleHelper.format4; a null input gives an empty string instead
     * of a formatted time.
     */
    private val dealTime: (Long?) -> String = { millis ->
        if (millis == null) {
            ""
        } else {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = millis
            ScheduleHelper.format4.format(calendar.time)
        }
    }

    /**
     * Written into appCode of every ScheduleV2 built here.
     */
    const val APP_CODE = "system_calendar"
    const val KEY_SYNC = "sync_calendar"

    /**
     * Builds one ScheduleV2 per calendar instance in the given day, so each occurrence of a
     * repeating event becomes its own item; a date that format1 cannot parse, or any other throw,
     * ends the read and returns the rows collected so far.
     */
    fun getCalendarEvent(date: String): MutableList<ScheduleV2> {
        val list = mutableListOf<ScheduleV2>()
        try {
            queryCalendarInstances(date).use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID))
                val title = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE))
                val description = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION))
                val begin = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.BEGIN))
                val end = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.END))
                val schedule = ScheduleV2()
                // An id that does not fit in an Int throws here, which stops the loop through the
                // outer catch.
                schedule.scheduleId = id.toInt()
                schedule.content = title
                schedule.description = description
                schedule.startTime = dealTime(begin)
                schedule.endTime = dealTime(end)
                // Raw millis are kept next to the formatted strings so callers can compare times
                // without parsing text.
                schedule.startTimeMillis = begin
                schedule.endTimeMillis = end
                schedule.appCode = APP_CODE
                schedule.viewType = ViewType.EVENT.value()
                LogUtil.i(
                    TAG,
                    "id=$id,title=$title,description=$description,begin=${dealTime(begin)},end=${dealTime(end)}"
                )
                list.add(schedule)
            }
            }
        } catch (e: Throwable) {
            LogUtil.i(TAG, e.message)
        }

        return list
    }

    /**
     * The window starts at the parsed instant and ends crossDay days plus 23:59:59 later; for a
     * date that parses to 00:00 and crossDay 0, end is 23:59:59 on that same day.
     */
    private fun queryCalendarInstances(date: String, crossDay: Int = 0): Cursor {
        val parse = ScheduleHelper.format1.parse(date)
        val calendar = Calendar.getInstance()
        calendar.time = parse
        val begin = calendar.timeInMillis
        // Zero or negative crossDay leaves the window at a single day.
        if (crossDay > 0) {
            calendar.add(Calendar.DAY_OF_YEAR, crossDay)
        }
        calendar.add(Calendar.HOUR_OF_DAY, 23)
        calendar.add(Calendar.MINUTE, 59)
        calendar.add(Calendar.SECOND, 59)
        val end = calendar.timeInMillis
        val projection = arrayOf(
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END
        )
        // The returned cursor is owned by the caller and must be closed.
        return CalendarContract.Instances.query(MySoftDataManager.getInstance().context.contentResolver, projection, begin, end)
    }

    /**
     * Marks every day touched by any instance in a window from 35 days before the date to 35 days
     * after it at 23:59:59; keys are schemeCalendar.toString(), so several events on one day
     * collapse into one entry.
     */
    fun getRangeScheme(date: String): MutableMap<String, com.haibin.calendarview.Calendar> {
        val calendarSchemeMap = HashMap<String, com.haibin.calendarview.Calendar>()
        try {
            val calendar = Calendar.getInstance()
            calendar.time = ScheduleHelper.format1.parse(date)
            // Query a window of 35 days before the given date up to 35 days after it
            calendar.add(Calendar.DAY_OF_YEAR, -35)
            val firstDate = ScheduleHelper.format1.format(calendar.time)
            // Starting 35 days back and adding 70 days puts the window's end 35 days past the
            // given date.
            queryCalendarInstances(firstDate, 70).use { cursor ->
            while (cursor.moveToNext()) {
                val beginCalendar = Calendar.getInstance()
                beginCalendar.timeInMillis = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.BEGIN))
                val endCalendar = Calendar.getInstance()
                endCalendar.timeInMillis = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.END))
                // Only the day part of the end time is used as the loop limit.
                val end = ScheduleHelper.format1.format(endCalendar.time)
                // Walks from the start day to the end day. For an event from day A 22:00 to day
                // A+1 01:00, A is marked, then A+1 passes the check and is marked, then A+2 fails;
                // days are compared as format1 strings with <=.
                do {
                    val schemeCalendar =
                        ScheduleHelper.createSchemeCalendar(ScheduleHelper.format1.format(beginCalendar.time))
                    val key = schemeCalendar.toString()
                    calendarSchemeMap[key] = schemeCalendar
                    beginCalendar.add(Calendar.DAY_OF_YEAR, 1)
                    val thisDay = ScheduleHelper.format1.format(beginCalendar.time)
                } while (thisDay <= end)

            }
            }
        } catch (e: Throwable) {
            LogUtil.i(TAG, e.message)
        }
        return calendarSchemeMap
    }
}
