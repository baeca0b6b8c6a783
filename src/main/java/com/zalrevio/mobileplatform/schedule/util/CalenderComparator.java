/*
 * Orders ScheduleV2 entries by ascending startTime, delegating to that field's own natural
 * ordering.
 */
package com.zalrevio.mobileplatform.schedule.util;

import com.zalrevio.db.entity.ScheduleV2;

import java.util.Comparator;

public class CalenderComparator implements Comparator<ScheduleV2> {

    @Override
    public int compare(ScheduleV2 s1, ScheduleV2 s2) {
        return s1.startTime.compareTo(s2.startTime);
    }
}
