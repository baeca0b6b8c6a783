/*
 * Text helpers for voice search that work by substring matching on recognised speech. They detect
 * a call request, pick out a single time phrase, check whether a timestamp falls in that phrase's
 * range measured from now, and map keywords to app codes. checkTime returns either "" or one of
 * the TimeText values that compareTime compares against. isCallPhone reads the result lists that
 * VoiceHttpService fills in VSCollection.
 */
package com.zalrevio.mobileplatform.voice.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.voice.entity.TimeText;
import com.zalrevio.mobileplatform.voice.entity.VSCollection;
import com.zalrevio.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class VoiceSearchUtil {
    //电话
    private static final String[]                   CALL       = {"呼叫", "打电话"};
    /**
     * Keyword arrays for apps; APP_MAP maps an app code to its keywords, and checkApp walks it.
     */
    private static final String[]                   APP_SP     = {"待办", "流程", "审批"};
    private static final String[]                   APP_JX     = {"简讯"};
    private static final HashMap<String, String[]>  APP_MAP    = new HashMap<>();

    static {
        APP_MAP.put("3021", APP_JX);
        APP_MAP.put("3022", APP_SP);
    }

    /**
     * True when the text contains any CALL keyword; null or empty text gives false.
     */
    public static boolean haveCallAction(String string) {
        if (!TextUtils.isEmpty(string)) {
            for (int index = 0; index < CALL.length; index++) {
                if (string.contains(StringUtils.getNoneNullString(CALL[index]))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns a phrase only when exactly one of the six TimeText values occurs in the text; none
     * or two or more of them give "". Because matching uses contains, a phrase that is part of a
     * longer one counts as its own match too.
     */
    public static String checkTime(String string) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(string)) {
            if (string.contains(TimeText.THE_DAY_BEFORE_YESTERDAY.value())) {
                list.add(TimeText.THE_DAY_BEFORE_YESTERDAY.value());
            }
            if (string.contains(TimeText.YESTERDAY.value())) {
                list.add(TimeText.YESTERDAY.value());
            }
            if (string.contains(TimeText.TODAY.value())) {
                list.add(TimeText.TODAY.value());
            }
            if (string.contains(TimeText.THIS_WEEK.value())) {
                list.add(TimeText.THIS_WEEK.value());
            }
            if (string.contains(TimeText.LAST_WEEK.value())) {
                list.add(TimeText.LAST_WEEK.value());
            }
            if (string.contains(TimeText.THIS_MONTH.value())) {
                list.add(TimeText.THIS_MONTH.value());
            }
        }

        if (list.size() == 1) {
            return list.get(0);
        }
        return "";
    }

    /**
     * If the time cannot be parsed, the exception is dropped and createCalendar keeps the current
     * time, so every difference is 0 and today, this week and this month all match.
     */
    public static boolean compareTime(String str, String time) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(time)) {
            return false;
        }

        Date currentTime = new Date(System.currentTimeMillis());
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentTime);
        Calendar createCalendar = Calendar.getInstance();
        try {
            createCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(DateUtil.preProcessTime(time)));
        } catch (Exception e) {
        }
        // Days, weeks and months are counted across years: 2 days back from January 1 is December
        // 30 of the year before, which counts as the day before yesterday.
        int dayDiff = dayNumber(currentCalendar) - dayNumber(createCalendar);
        // Both dates are moved back to the first day of their own week before dividing by 7.
        // Example with Sunday as the first day: now is Wednesday (3 days in) and the item is the
        // previous Saturday (6 days in), dayDiff 4, so (4 - 3 + 6) / 7 = 1, which is last week.
        int weekDiff = (dayDiff - daysIntoWeek(currentCalendar) + daysIntoWeek(createCalendar)) / 7;
        // Counts calendar months across years: January now against December of the previous year
        // gives 12 + 0 - 11 = 1.
        int monthDiff = (currentCalendar.get(Calendar.YEAR) - createCalendar.get(Calendar.YEAR)) * 12
                + currentCalendar.get(Calendar.MONTH) - createCalendar.get(Calendar.MONTH);

        if (str.equalsIgnoreCase(TimeText.THE_DAY_BEFORE_YESTERDAY.value())) {
            if (dayDiff == 2) {
                return true;
            }
        } else if (str.equalsIgnoreCase(TimeText.YESTERDAY.value())) {
            if (dayDiff == 1) {
                return true;
            }
        } else if (str.equalsIgnoreCase(TimeText.TODAY.value())) {
            if (dayDiff == 0) {
                return true;
            }
        } else if (str.equalsIgnoreCase(TimeText.THIS_WEEK.value())) {
            if (weekDiff == 0) {
                return true;
            }
        } else if (str.equalsIgnoreCase(TimeText.LAST_WEEK.value())) {
            if (weekDiff == 1) {
                return true;
            }
        } else if (str.equalsIgnoreCase(TimeText.THIS_MONTH.value())) {
            if (monthDiff == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Days from 1970-01-01 to the calendar's date.
     */
    private static int dayNumber(Calendar calendar) {
        // The local year, month and day are rebuilt in a cleared UTC calendar, so the millisecond
        // count is an exact multiple of a day and daylight-saving shifts cannot move the division.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return (int) (utc.getTimeInMillis() / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Days from the first day of the calendar's week to its date, 0 to 6.
     */
    private static int daysIntoWeek(Calendar calendar) {
        // Adding 7 keeps the value non-negative: with Monday first (2), a Sunday (1) gives (1 - 2
        // + 7) % 7 = 6.
        return (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
    }

    /**
     * Each app code is added at most once, because the inner loop stops at its first matching
     * keyword. The order follows HashMap iteration, not insertion.
     */
    public static ArrayList<String> checkApp(String str) {
        ArrayList<String> appCodes = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            for(Map.Entry<String, String[]> entry : APP_MAP.entrySet()){
                String[] arr = entry.getValue();
                if (arr != null) {
                    for (int index = 0; index < arr.length; index++) {
                        if (str.contains(arr[index])) {
                            appCodes.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
        }

        return appCodes;
    }

    /**
     * 没有应用和消息结果，且只有一个联系人结果时，可直接拨打电话
     */
    private static boolean isCallPhone() {
        // The serverContact size counts groups, because parseSearchContact adds one list per
        // group. A size of 1 can therefore stand for a group with several contacts.
        if (VSCollection.getAppResult().size() == 0 &&
                VSCollection.getMsgResult().size() == 0 &&
                (VSCollection.getServerContact().size() + VSCollection.getLocalContact().size()) == 1) {
            return true;
        }

        return false;
    }
}
