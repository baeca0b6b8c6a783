/*
 * Lets registered code refresh when the local schedule data changes.
 */
package com.zalrevio.mobileplatform.schedule.util;

/**
 * 本地日程变化监听，通过 ScheduleHelper.registerScheduleListener 注册
 */
public interface ScheduleListener {
    void onScheduleChanged();
}
