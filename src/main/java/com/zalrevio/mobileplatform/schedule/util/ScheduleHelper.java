/*
 * Holds the schedule module's shared helpers: date patterns, label maps for notice and repeat
 * options, a local database cache of ScheduleV2 rows kept through Sugar ORM, conversion of
 * attendee JSON to and from picker objects, and launching of the edit screen and the repeat-delete
 * dialog. A lazily created singleton holds the two pieces of shared state, the listener list and
 * the per-year load status, and every static method reaches them through getInstance. Delete
 * always calls onScheduleChanged on each listener after writing, and save does so when asked, so
 * open pages reload from the database. Times are stored as "yyyy-MM-dd HH:mm" strings, which lets
 * queries compare them as text.
 */
package com.zalrevio.mobileplatform.schedule.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.db.CacheUtil;
import com.zalrevio.db.entity.ScheduleV2;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.schedule.activity.ScheduleEditV2Activity;
import com.zalrevio.mobileplatform.schedule.entity.ALL_DAY_STATUS;
import com.zalrevio.mobileplatform.schedule.entity.DeleteType;
import com.zalrevio.mobileplatform.schedule.entity.NoticeType;
import com.zalrevio.mobileplatform.schedule.entity.RepeatFreq;
import com.zalrevio.mobileplatform.schedule.entity.RepeatType;
import com.zalrevio.mobileplatform.schedule.entity.ScheduleHttpStatus;
import com.zalrevio.mobileplatform.schedule.entity.SelectPeople;
import com.zalrevio.mobileplatform.schedule.http.ScheduleHttpService;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;
import com.orm.SugarRecord;
import com.orm.query.Select;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.MContact.CHHelper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only API over a private singleton; callers never construct it and reach its state through
 * the static methods below.
 */
public class ScheduleHelper {
    public static final String APP_CODE = "20005";
    public static final String DAY_START_TIME = "00:00";
    /**
     * Two spellings of the end of a day: a pattern can write 24:00 literally, while a parsed clock
     * time only reaches 23:59.
     */
    public static final String DAY_END_TIME_1 = "24:00";
    public static final String DAY_END_TIME_2 = "23:59";
    /**
     * Digits and colons in these patterns are not pattern letters, so SimpleDateFormat writes them
     * literally; formatting with format2 therefore snaps any time to that day's "00:00", and
     * format5 turns a day in the middle of a month into day 01 of the same month.
     */
    public static final SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd 00:00");
    public static final SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd 24:00");
    public static final SimpleDateFormat format4 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat format5 = new SimpleDateFormat("yyyy-MM-01");
    public static final SimpleDateFormat format6 = new SimpleDateFormat("yyyy-MM-dd HH:00");
    public static final SimpleDateFormat format7 = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat format8 = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat format9 = new SimpleDateFormat("HH:00");
    public static final SimpleDateFormat format10 = new SimpleDateFormat("yyyy");
    public static final SimpleDateFormat format11 = new SimpleDateFormat("MM");
    public static final SimpleDateFormat format12 = new SimpleDateFormat("dd");
    public static final SimpleDateFormat format13 = new SimpleDateFormat("yyyy-MM-dd 23:59");
    public static final SimpleDateFormat format14 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
    public static final SimpleDateFormat format15 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
    public static final SimpleDateFormat format16 = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat format17 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat format18 = new SimpleDateFormat("yyyy-01-01 23:59");

    /**
     * Options for timed schedules, from no reminder up to one day before; LinkedHashMap keeps
     * insertion order, so iterating yields the options in the order they are put.
     */
    private static LinkedHashMap<Integer, Integer> noticeTypeMap1;

    static {
        //创建以下types map
        noticeTypeMap1 = new LinkedHashMap<Integer, Integer>() {
            {
                put(NoticeType.NONE.value(), R.string.sc_notice_none);
                put(NoticeType.START.value(), R.string.sc_notice_start);
                put(NoticeType.PRE_FIVE.value(), R.string.sc_notice_pre_five);
                put(NoticeType.PRE_FIFTEEN.value(), R.string.sc_notice_pre_fifteen);
                put(NoticeType.PRE_HALF_HOUR.value(), R.string.sc_notice_pre_half_hour);
                put(NoticeType.PRE_HOUR.value(), R.string.sc_notice_pre_hour);
                put(NoticeType.PRE_DAY.value(), R.string.sc_notice_pre_day);
            }
        };
    }

    /**
     * Options for all-day schedules, counted in whole days or a week before, with no minute
     * offsets.
     */
    private static LinkedHashMap<Integer, Integer> noticeTypeMap2;

    static {
        //创建以下types map
        noticeTypeMap2 = new LinkedHashMap<Integer, Integer>() {
            {
                put(NoticeType.NONE.value(), R.string.sc_notice_none);
                put(NoticeType.START.value(), R.string.sc_notice_start);
                put(NoticeType.ONE_DAY_AGO.value(), R.string.sc_notice_one_day_ago);
                put(NoticeType.TWO_DAYS_AGO.value(), R.string.sc_notice_two_days_ago);
                put(NoticeType.ONE_WEEK_AGO.value(), R.string.sc_notice_one_week_ago);
            }
        };
    }

    /**
     * Only ALL_DAY_STATUS.CLOSE, compared by ordinal, selects the timed options; any other value,
     * including unknown ones, gets the all-day options.
     */
    public static LinkedHashMap<Integer, Integer> getNoticeTypeMap(int allDayStatus) {
        if (allDayStatus == ALL_DAY_STATUS.CLOSE.ordinal()) {
            return noticeTypeMap1;
        } else {
            return noticeTypeMap2;
        }
    }

    /**
     * Maps each RepeatType value to its label string id in display order; repeatTypeConfig below
     * turns the same values into frequency and interval fields.
     */
    public static LinkedHashMap<Integer, Integer> repeatTypeMap = new LinkedHashMap<Integer, Integer>() {
        {
            put(RepeatType.NONE.value(), R.string.sc_repeat_none);
            put(RepeatType.WEEKDAY.value(), R.string.sc_repeat_weekday);
            put(RepeatType.EVERY_DAY.value(), R.string.sc_repeat_every_day);
            put(RepeatType.EVERY_WEEK.value(), R.string.sc_repeat_every_week);
            put(RepeatType.EVERY_TWO_WEEKS.value(), R.string.sc_repeat_every_two_weeks);
            put(RepeatType.EVERY_MONTH.value(), R.string.sc_repeat_every_month);
            put(RepeatType.EVERY_YEAR.value(), R.string.sc_repeat_every_year);
            put(RepeatType.CUSTOM.value(), R.string.sc_repeat_custom);
        }
    };

    /**
     * Request codes used when the schedule pages start pickers or sub-screens and match their
     * results.
     */
    public static final int REFRESH_UI = 4883;
    public static final int CHOOSE_START_TIME = 2;
    public static final int CHOOSE_END_TIME = 3;
    public static final int CHOOSE_NOTICE_TYPE = 4;
    public static final int CHOOSE_REPEAT_TYPE = 6;

    public static final int EDIT_SCHEDULE = 1;
    /**
     * Year bounds for the date picker wheels.
     */
    public static final int PICK_VIEW_YEAR_RANGE_START = 2000;
    public static final int PICK_VIEW_YEAR_RANGE_END = 2050;

    /**
     * Registered pages; deleteScheduleLocal always walks this list, and saveScheduleToLocal walks
     * it when forceUpdatePage is set.
     */
    private ArrayList<ScheduleListener> scheduleListeners = new ArrayList<>();
    private static ScheduleHelper instance;

    /**
     * Creates the single instance on first use under the class lock, so concurrent first calls
     * still share one object.
     */
    public static ScheduleHelper getInstance() {
        synchronized (ScheduleHelper.class) {
            if (instance == null) {
                instance = new ScheduleHelper();
            }
            return instance;
        }
    }

    private ScheduleHelper() {
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect notification.
     */
    public static ArrayList<ScheduleListener> getScheduleListeners() {
        return ScheduleHelper.getInstance().scheduleListeners;
    }

    /**
     * A listener already present is ignored, so registering twice still yields one callback per
     * change.
     */
    public static void registerScheduleListener(ScheduleListener listener) {
        if (!ScheduleHelper.getInstance().scheduleListeners.contains(listener)) {
            ScheduleHelper.getInstance().scheduleListeners.add(listener);
        }
    }

    public static void unregisterScheduleListener(ScheduleListener listener) {
        if (ScheduleHelper.getInstance().scheduleListeners.contains(listener)) {
            ScheduleHelper.getInstance().scheduleListeners.remove(listener);
        }
    }

    /**
     * Returns schedules of the current user that touch the given "yyyy-MM-dd" day, ordered by
     * start time and then id. The first ten characters of START_TIME and END_TIME are the date,
     * and this format sorts as text in time order, so the bounds work as string comparisons. A
     * string that fails to parse yields null rather than an empty list.
     */
    public static List<ScheduleV2> getScheduleFromLocalDb(String selectDateStr) {
        List<ScheduleV2> scheduleV2List = null;
        try {
            Date selectDate1 = format1.parse(selectDateStr);
            // A schedule ending at exactly 00:00 of the selected day ends as the day begins, so
            // END_TIME!= keeps it off this day and shows it only on the days before.
            String selectDateStr2 = format2.format(selectDate1);
            // Every cache query is scoped to the user id stored in preferences, so rows of other
            // accounts on the device stay hidden.
            String wzsId = (String) SpfUtil.getValue("wzs_user_id", "");
            if (!TextUtils.isEmpty(selectDateStr)) {
                scheduleV2List = Select.from(ScheduleV2.class)
                        .where("substr(START_TIME,1,10)<=? AND substr(END_TIME,1,10)>=? AND END_TIME!=? AND WZS_USER_ID=?",
                                new String[]{selectDateStr, selectDateStr, selectDateStr2, wzsId})
                        .orderBy("START_TIME,SCHEDULE_ID")
                        .list();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return scheduleV2List;
    }

    /**
     * Returns the earlier of two limits: 23:59 on December 31 of the schedule's start year, and
     * repeatUntilTime when one is set. For a start in May of year Y: January 1 of Y at 23:59, plus
     * one year, minus one day, gives December 31 of Y at 23:59. A repeatUntilTime in year Y+1 is
     * therefore clipped to that end of Y. With a null schedule or a parse failure, both calendars
     * keep their state at the moment of failure and the earlier one is returned.
     */
    public static Date getScheduleLimitDate(ScheduleV2 schedule) {
        Calendar limitC = Calendar.getInstance();
        Calendar resultC = Calendar.getInstance();
        try {
            if (schedule != null) {
                //本年度12月31日
                limitC.setTime(ScheduleHelper.format4.parse(schedule.startTime));
                // Jumping to January 1 and then stepping back one day from the next year avoids
                // working out the length of December.
                limitC.set(Calendar.MONTH, 0);
                limitC.set(Calendar.DAY_OF_MONTH, 1);
                limitC.set(Calendar.HOUR_OF_DAY, 23);
                limitC.set(Calendar.MINUTE, 59);
                limitC.add(Calendar.YEAR, 1);
                limitC.add(Calendar.DAY_OF_YEAR, -1);
                //循环日程结束时间
                resultC.setTime(limitC.getTime());
                if (!TextUtils.isEmpty(schedule.repeatUntilTime)) {
                    resultC.setTime(ScheduleHelper.format4.parse(schedule.repeatUntilTime));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultC.getTimeInMillis() <= limitC.getTimeInMillis() ? resultC.getTime() : limitC.getTime();
    }

    /**
     * Non-repeating schedules are stored as a single row. Repeating ones are expanded by
     * ScheduleHttpService.loopRepeatSchedule into one row per occurrence up to limitDate, normally
     * the value from getScheduleLimitDate, and those rows are saved in one transaction. Listeners
     * hear of the change only when forceUpdatePage is true, which lets bulk loads defer the
     * refresh.
     */
    public static void saveScheduleToLocal(final ScheduleV2 schedule, Date limitDate, boolean forceUpdatePage, int deleteType) {
        String wzsId = (String) SpfUtil.getValue("wzs_user_id", "");
        if (schedule.repeatType == RepeatType.NONE.value()) {
            //普通日程缓存方式
            if (deleteType == DeleteType.ALL.ordinal()) {
                // With DeleteType.ALL, rows of the same schedule id are removed first, so an
                // edited schedule replaces its old copy instead of adding a second row.
                ScheduleV2.deleteAll(ScheduleV2.class, "SCHEDULE_ID=? AND WZS_USER_ID=?", "" + schedule.scheduleId, wzsId);
            }
            schedule.save();
        } else {
            //循环日程缓存方式
            SugarRecord.saveInTx(ScheduleHttpService.loopRepeatSchedule(schedule, limitDate, deleteType));
        }
        if (forceUpdatePage) {
            for (ScheduleListener l : ScheduleHelper.getInstance().scheduleListeners) {
                if (l != null) {
                    l.onScheduleChanged();
                }
            }
        }
    }

    /**
     * A non-repeating schedule, or a single occurrence chosen with THIS, has only the row with
     * this exact id, start and end removed. Its start time is then added to the comma-separated
     * repeatDelete list on every remaining row of that id: "A" becomes "A,B" when the occurrence
     * starting at B is removed. THIS_NEXT removes this and every later occurrence and cuts the
     * series off at this start. Any other delete type changes no rows, but listeners are still
     * notified.
     */
    public static void deleteScheduleLocal(final ScheduleV2 schedule, int deleteType) {
        String wzsId = (String) SpfUtil.getValue("wzs_user_id", "");
        if (schedule.repeatType == RepeatType.NONE.value() || deleteType == DeleteType.THIS.ordinal()) {
            ScheduleV2.deleteAll(ScheduleV2.class, "SCHEDULE_ID=? AND START_TIME=? AND END_TIME=? AND WZS_USER_ID=?", schedule.scheduleId + "", schedule.startTime, schedule.endTime, wzsId);
            if (TextUtils.isEmpty(schedule.repeatDelete)) {
                schedule.repeatDelete = schedule.startTime;
            } else {
                schedule.repeatDelete = schedule.repeatDelete + "," + schedule.startTime;
            }
            String sql = "UPDATE SCHEDULE_V2 SET REPEAT_DELETE =? WHERE SCHEDULE_ID=? AND WZS_USER_ID=?";
            SugarRecord.executeQuery(sql, schedule.repeatDelete, schedule.scheduleId + "", wzsId);
        } else if (deleteType == DeleteType.THIS_NEXT.ordinal()) {
            // START_TIME>= is a text comparison, which matches time order because every stored
            // time has the same "yyyy-MM-dd HH:mm" layout.
            ScheduleV2.deleteAll(ScheduleV2.class, "SCHEDULE_ID=? AND START_TIME>=? AND WZS_USER_ID=?", schedule.scheduleId + "", schedule.startTime, wzsId);
            // The series now ends where the removed occurrence began, so a later expansion by
            // getScheduleLimitDate and saveScheduleToLocal stops before it.
            schedule.repeatUntilTime = schedule.startTime;
            String sql = "UPDATE SCHEDULE_V2 SET REPEAT_UNTIL_TIME =? WHERE SCHEDULE_ID=? AND WZS_USER_ID=?";
            SugarRecord.executeQuery(sql, schedule.repeatUntilTime, schedule.scheduleId + "", wzsId);
        }
        for (ScheduleListener l : ScheduleHelper.getInstance().scheduleListeners) {
            if (l != null) {
                l.onScheduleChanged();
            }
        }
    }

    /**
     * Builds calendar-view marks for every day that has a schedule in a window from 35 days before
     * to 35 days after the given "yyyy-MM-dd" date. Each schedule marks every day from its start
     * date to its end date, inclusive; a stay from Monday 09:00 to Wednesday 18:00 marks three
     * days. Keys are the scheme calendar's toString, so a day covered by several schedules keeps a
     * single entry. Any exception ends the work silently and returns the days marked so far.
     */
    public static Map<String, com.haibin.calendarview.Calendar> getRangeScheme(String dateStr) {
        String wzsId = (String) SpfUtil.getValue("wzs_user_id", "");
        //Map的key只要data相同就会认为是同一个对象,覆盖老的值
        Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
        try {
            Calendar schemeC = Calendar.getInstance();
            schemeC.setTime(ScheduleHelper.format1.parse(dateStr));
            // Minus 35 days and then plus 70 days leaves schemeC on the far end of the window, 35
            // days after the date.
            schemeC.add(Calendar.DATE, -35);
            String startDateStr = ScheduleHelper.format1.format(schemeC.getTime());
            schemeC.add(Calendar.DATE, 70);
            String endDateStr = ScheduleHelper.format1.format(schemeC.getTime());

            List<ScheduleV2> scheduleV2List = Select.from(ScheduleV2.class)
                    .where("substr(START_TIME,1,10)<=? AND substr(END_TIME,1,10)>=? AND WZS_USER_ID=?",
                            new String[]{endDateStr, startDateStr, wzsId})
                    .list();
            if (!ListUtil.isEmpty(scheduleV2List)) {
                for (ScheduleV2 scheduleV2 : scheduleV2List) {
                    // Same rule as the day query: a schedule ending at 00:00 is skipped entirely,
                    // so one that ends at midnight gets no marks here at all.
                    if (scheduleV2.endTime.contains(ScheduleHelper.DAY_START_TIME)) {
                        continue;
                    }
                    Calendar startC = Calendar.getInstance();
                    startC.setTime(ScheduleHelper.format4.parse(scheduleV2.startTime));
                    Calendar endC = Calendar.getInstance();
                    endC.setTime(ScheduleHelper.format4.parse(scheduleV2.endTime));
                    while (true) {
                        String currentDate = ScheduleHelper.format1.format(startC.getTime());
                        com.haibin.calendarview.Calendar currentScheme = ScheduleHelper.createSchemeCalendar(currentDate);
                        map.put(currentScheme.toString(), currentScheme);
                        startC.add(Calendar.DATE, 1);
                        // Day strings are compared after the step, so the loop runs at least once
                        // and stops after the end date has been marked.
                        if (ScheduleHelper.format1.format(startC.getTime()).compareTo(ScheduleHelper.format1.format(endC.getTime())) <= 0) {
                            continue;
                        }
                        break;
                    }
                }
            }
            schemeC.add(Calendar.DATE, 1);
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * Builds a calendar-view day from a "yyyy-MM-dd" string with month 1 to 12 as written and one
     * empty Scheme, which is enough for the view to draw a mark. If parsing fails, a calendar with
     * the view's defaults is returned.
     */
    public static com.haibin.calendarview.Calendar createSchemeCalendar(String date) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        try {
            String year = ScheduleHelper.format10.format(ScheduleHelper.format1.parse(date));
            String month = ScheduleHelper.format11.format(ScheduleHelper.format1.parse(date));
            String day = ScheduleHelper.format12.format(ScheduleHelper.format1.parse(date));
            calendar.setYear(Integer.parseInt(year));
            calendar.setMonth(Integer.parseInt(month));
            calendar.setDay(Integer.parseInt(day));
            calendar.setScheme("");
            calendar.addScheme(new com.haibin.calendarview.Calendar.Scheme());
        } catch (Exception e) {
        }
        return calendar;
    }

    /**
     * Load state of schedules per year string, so a year already fetched or being fetched is not
     * requested again.
     */
    private HashMap<String, ScheduleHttpStatus> httpStatus = new HashMap<>();

    public static void clearHttpStatus() {
        ScheduleHelper.getInstance().httpStatus.clear();
    }

    /**
     * Drops every listener and every load state, so the next session starts fetching each year
     * anew.
     */
    public static void reset() {
        getInstance().scheduleListeners.clear();
        clearHttpStatus();
    }

    /**
     * Turns a null or empty JSON field into an empty array text so new JSONArray can parse it.
     */
    public static String dealJsonArrayString(String jsonStr) {
        return TextUtils.isEmpty(jsonStr) ? "[]" : jsonStr;
    }

    /**
     * An empty year counts as FINISH, meaning nothing to load; a year never set reports NONE.
     */
    public static ScheduleHttpStatus getHttpStatusByYear(String year) {
        if (TextUtils.isEmpty(year)) {
            return ScheduleHttpStatus.FINISH;
        } else {
            if (ScheduleHelper.getInstance().httpStatus.containsKey(year)) {
                return ScheduleHelper.getInstance().httpStatus.get(year);
            } else {
                return ScheduleHttpStatus.NONE;
            }
        }
    }

    /**
     * Empty years are ignored, matching the FINISH answer that getHttpStatusByYear gives for them.
     */
    public static void setHttpStatusByYear(String year, ScheduleHttpStatus status) {
        if (TextUtils.isEmpty(year)) {
        } else {
            ScheduleHelper.getInstance().httpStatus.put(year, status);
        }
    }

    /**
     * Parses attendee JSON, an array of objects with is_person, wzs_user_id, dept_id, name and
     * count, into SelectPeople. When names is given, it is cleared and refilled with the names
     * joined by commas, for example "Sales,Li" for two entries. Elements that are not objects are
     * skipped, missing keys default to false, empty strings or 0, and malformed JSON returns what
     * was built before the error.
     */
    public static ArrayList<SelectPeople> partValueToList(String partValue, StringBuilder names) {
        ArrayList<SelectPeople> attends = new ArrayList<>();
        if (!TextUtils.isEmpty(partValue)) {
            try {
                JSONArray attendsArray = new JSONArray(partValue);
                if (names != null) {
                    names.delete(0, names.length());
                }
                for (int i = 0; i < attendsArray.length(); i++) {
                    JSONObject object = attendsArray.optJSONObject(i);
                    if (object != null) {
                        SelectPeople people = new SelectPeople();
                        people.setPerson(object.optBoolean("is_person"));
                        people.setWzsUserId(object.optString("wzs_user_id", ""));
                        people.setDeptId(object.optString("dept_id", ""));
                        people.setName(object.optString("name", ""));
                        people.setCount(object.optInt("count"));
                        attends.add(people);

                        if (names != null) {
                            if (i == attendsArray.length() - 1) {
                                names.append(people.getName());
                            } else {
                                names.append(people.getName());
                                names.append(",");
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return attends;
    }

    /**
     * Inverse of partValueToList with the same keys; null entries are skipped, and a null or empty
     * list gives "[]".
     */
    public static String listToPartValue(ArrayList<SelectPeople> selectPeoples) {
        JSONArray attendsArray = new JSONArray();
        if (!ListUtil.isEmpty(selectPeoples)) {
            try {
                for (SelectPeople people : selectPeoples) {
                    if (people != null) {
                        JSONObject object = new JSONObject();
                        object.put("is_person", people.isPerson());
                        object.put("wzs_user_id", people.getWzsUserId());
                        object.put("dept_id", people.getDeptId());
                        object.put("name", people.getName());
                        object.put("count", people.getCount());
                        attendsArray.put(object);
                    }
                }
            } catch (Exception e) {
            }
        }
        return attendsArray.toString();
    }

    /**
     * Same parse as partValueToList, but builds contact-picker objects, with dept_id stored as the
     * contact's id.
     */
    public static ArrayList<SubContact> partValueToSubContact(String partValue, StringBuilder names) {
        ArrayList<SubContact> attends = new ArrayList<>();
        if (!TextUtils.isEmpty(partValue)) {
            try {
                JSONArray attendsArray = new JSONArray(partValue);
                if (names != null) {
                    names.delete(0, names.length());
                }
                for (int i = 0; i < attendsArray.length(); i++) {
                    JSONObject object = attendsArray.optJSONObject(i);
                    if (object != null) {
                        SubContact tmp = new SubContact();
                        tmp.setPerson(object.optBoolean("is_person"));
                        tmp.setWzsUserId(object.optString("wzs_user_id", ""));
                        tmp.setId(object.optString("dept_id", ""));
                        tmp.setName(object.optString("name", ""));
                        tmp.setCount(object.optInt("count"));
                        attends.add(tmp);

                        if (names != null) {
                            if (i == attendsArray.length() - 1) {
                                names.append(tmp.getName());
                            } else {
                                names.append(tmp.getName());
                                names.append(",");
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return attends;
    }

    /**
     * Converts the contact picker's current selection from CHHelper into SelectPeople and fills
     * names as partValueToList does. A person gets count 1 and an empty department id; a
     * department keeps its own count and gets an empty user id.
     */
    public static ArrayList<SelectPeople> getSelectPeople(StringBuilder names) {
        ArrayList<SelectPeople> attends = new ArrayList<>();
        if (!ListUtil.isEmpty(CHHelper.getContact())) {
            try {
                if (names != null) {
                    names.delete(0, names.length());
                }
                for (int i = 0; i < CHHelper.getContact().size(); i++) {
                    // The cast assumes every element of the picker's list is a SubContact; a
                    // failing cast is caught and the entries built so far are returned.
                    SubContact object = (SubContact) CHHelper.getContact().get(i);
                    if (object != null) {
                        SelectPeople tmp = new SelectPeople();
                        tmp.setPerson(object.isPerson());
                        tmp.setWzsUserId(tmp.isPerson() ? object.getWzsUserId() : "");
                        tmp.setDeptId(tmp.isPerson() ? "" : object.getId());
                        tmp.setName(object.getName());
                        tmp.setCount(object.isPerson() ? 1 : object.getCount());
                        attends.add(tmp);

                        if (names != null) {
                            if (i == CHHelper.getContact().size() - 1) {
                                names.append(tmp.getName());
                            } else {
                                names.append(tmp.getName());
                                names.append(",");
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return attends;
    }

    /**
     * Replaces the picker's selection with the given attendees, each marked as selected, so
     * reopening the picker shows the current choice; getSelectPeople reads it back after the user
     * edits it.
     */
    public static void selectPeopleToSubContactList(ArrayList<SelectPeople> selectPeoples) {
        CHHelper.clearContacts();
        if (!ListUtil.isEmpty(selectPeoples)) {
            for (SelectPeople people : selectPeoples) {
                if (people != null) {
                    SubContact tmp = new SubContact();
                    tmp.setPerson(people.isPerson());
                    tmp.setWzsUserId(people.getWzsUserId());
                    tmp.setId(people.getDeptId());
                    tmp.setName(people.getName());
                    tmp.setCount(people.getCount());
                    tmp.setSelect(true);
                    CHHelper.addChoose(tmp);
                }
            }
        }
    }

    /**
     * Quietly does nothing when the schedule or context is null.
     */
    public static void setNoticeTypeLabel(Context context, TextView textView, ScheduleV2 scheduleV2) {
        if (scheduleV2 != null && context != null) {
            setNoticeTypeLabel(context, textView, scheduleV2.allDay, scheduleV2.noticeType);
        }
    }

    /**
     * noticeType must be a key of the map chosen by allDay, or the lookup returns null and
     * unboxing it throws. For the day-before, two-day and week-before options, the cached all-day
     * reminder time is appended in parentheses, giving the label followed by "( 09:00 )" when that
     * setting is 09:00. The context is not checked for null in this overload.
     */
    public static void setNoticeTypeLabel(Context context, TextView textView, int allDay, int noticeType) {
        if (textView != null) {
            int resId = getNoticeTypeMap(allDay).get(noticeType);
            StringBuilder text = new StringBuilder(context.getString(resId));
            if ((R.string.sc_notice_one_day_ago == resId) || (R.string.sc_notice_two_days_ago == resId) || (R.string.sc_notice_one_week_ago == resId)) {
                text.append(" ").append("( ").append(CacheUtil.INSTANCE.selfCache().allDayStartTime).append(" )");
            }
            textView.setText(text.toString());
        }
    }

    /**
     * Takes the date part of a "yyyy-MM-dd HH:mm" string; empty or unparseable input gives "".
     */
    public static String getTimeDate(String timeStr) {
        try {
            if (!TextUtils.isEmpty(timeStr)) {
                return ScheduleHelper.format1.format(ScheduleHelper.format4.parse(timeStr));
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Takes the clock part, so a time ending in 09:30 gives "09:30"; empty or unparseable input
     * gives "".
     */
    public static String getTimeHHmm(String timeStr) {
        try {
            if (!TextUtils.isEmpty(timeStr)) {
                return ScheduleHelper.format8.format(ScheduleHelper.format4.parse(timeStr));
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Opens the edit screen with the schedule under the "schedule" extra; with forResult the
     * caller gets the result under EDIT_SCHEDULE.
     */
    public static void editScheduleForResult(Activity activity, ScheduleV2 scheduleV2, boolean forResult) {
        if (activity != null && scheduleV2 != null) {
            Intent intent = new Intent(activity, ScheduleEditV2Activity.class);
            intent.putExtra("schedule", scheduleV2);
            if (forResult) {
                activity.startActivityForResult(intent, ScheduleHelper.EDIT_SCHEDULE);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Opens the same screen without a schedule, passing only the chosen day under "selectDate".
     */
    public static void createSchedule(Activity activity, String schedule_select_date) {
        if (activity != null) {
            Intent intent = new Intent(activity, ScheduleEditV2Activity.class);
            intent.putExtra("selectDate", schedule_select_date);
            activity.startActivity(intent);
        }
    }

    /**
     * Closes the earlier dialog if it is still showing and opens a new one with the custom delete
     * menu. The new dialog is not returned, so the caller's reference keeps pointing at the old
     * one. Each choice closes the menu and passes a DeleteType ordinal, THIS or THIS_NEXT, to the
     * callback, in the form that deleteScheduleLocal accepts.
     */
    public static void showRepeatScheduleDeleteDialog(Activity activity, AlertDialog repeatDeleteDialog, DeleteRepeat deleteRepeat) {
        if (repeatDeleteDialog != null && repeatDeleteDialog.isShowing()) {
            repeatDeleteDialog.dismiss();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        // The content view is set after show(), and the two rows are looked up in this layout, so
        // both steps must follow show().
        dialog.getWindow().setContentView(R.layout.view_repeat_schedule_delete_menu);
        TextView deleteThisTV = dialog.findViewById(R.id.deleteThis);
        deleteThisTV.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            //delete this
            if (deleteRepeat != null) {
                deleteRepeat.delete(DeleteType.THIS.ordinal());
            }
        });
        TextView deleteThisNextTV = dialog.findViewById(R.id.deleteThisNext);
        deleteThisNextTV.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            //delete this and following
            if (deleteRepeat != null) {
                deleteRepeat.delete(DeleteType.THIS_NEXT.ordinal());
            }
        });
    }

    /**
     * Derives repeatFreq and repeatInterval from repeatType; every two weeks becomes WEEKLY with
     * interval 2, and no repeat clears the frequency and sets the interval to 0. CUSTOM and any
     * unlisted value leave both fields as they are.
     */
    public static void repeatTypeConfig(ScheduleV2 schedule) {
        //repeatFreq字段，每日(DAILY)、每周(WEEKLY)、每月(MONTHLY)、每年、工作日重复(WEEKDAY)
        if (schedule.repeatType == RepeatType.NONE.value()) {
            schedule.repeatFreq = "";
            schedule.repeatInterval = 0;
        } else if (schedule.repeatType == RepeatType.WEEKDAY.value()) {
            //每个工作日重复
            schedule.repeatFreq = RepeatFreq.WEEKDAY.value();
            schedule.repeatInterval = 1;
        } else if (schedule.repeatType == RepeatType.EVERY_DAY.value()) {
            //每天重复
            schedule.repeatFreq = RepeatFreq.DAILY.value();
            schedule.repeatInterval = 1;
        } else if (schedule.repeatType == RepeatType.EVERY_WEEK.value()) {
            //每周重复
            schedule.repeatFreq = RepeatFreq.WEEKLY.value();
            schedule.repeatInterval = 1;
        } else if (schedule.repeatType == RepeatType.EVERY_TWO_WEEKS.value()) {
            //每两周重复
            schedule.repeatFreq = RepeatFreq.WEEKLY.value();
            schedule.repeatInterval = 2;
        } else if (schedule.repeatType == RepeatType.EVERY_MONTH.value()) {
            //每月重复
            schedule.repeatFreq = RepeatFreq.MONTHLY.value();
            schedule.repeatInterval = 1;
        } else if (schedule.repeatType == RepeatType.EVERY_YEAR.value()) {
            //每年重复
            schedule.repeatFreq = RepeatFreq.YEARLY.value();
            schedule.repeatInterval = 1;
        } else if (schedule.repeatType == RepeatType.CUSTOM.value()) {
            //自定义重复，不改动字段
        }
    }

    /**
     * Uses 1 for Monday through 6 for Saturday, unlike Calendar.DAY_OF_WEEK where 1 is Sunday; any
     * other value, including 0 and 7, gives the Sunday icon.
     */
    public static int getEmptyIconResId(int dayWeek) {
        if (dayWeek == 1) {
            return R.drawable.icon_sc_monday;
        } else if (dayWeek == 2) {
            return R.drawable.icon_sc_tuesday;
        } else if (dayWeek == 3) {
            return R.drawable.icon_sc_wednesday;
        } else if (dayWeek == 4) {
            return R.drawable.icon_sc_thursday;
        } else if (dayWeek == 5) {
            return R.drawable.icon_sc_friday;
        } else if (dayWeek == 6) {
            return R.drawable.icon_sc_saturday;
        } else {
            return R.drawable.icon_sc_sunday;
        }
    }

    /**
     * Same numbering as getEmptyIconResId, so the tip and the icon match for a given day.
     */
    public static int getEmptyStrResId(int dayWeek) {
        if (dayWeek == 1) {
            return R.string.sc_empty_tip1;
        } else if (dayWeek == 2) {
            return R.string.sc_empty_tip2;
        } else if (dayWeek == 3) {
            return R.string.sc_empty_tip3;
        } else if (dayWeek == 4) {
            return R.string.sc_empty_tip4;
        } else if (dayWeek == 5) {
            return R.string.sc_empty_tip5;
        } else if (dayWeek == 6) {
            return R.string.sc_empty_tip6;
        } else {
            return R.string.sc_empty_tip0;
        }
    }

    /**
     * Callback from the repeat-delete dialog.
     */
    public interface DeleteRepeat {

        /**
         * index is a DeleteType ordinal, either THIS or THIS_NEXT, as sent by
         * showRepeatScheduleDeleteDialog.
         */
        void delete(int index);
    }

}
