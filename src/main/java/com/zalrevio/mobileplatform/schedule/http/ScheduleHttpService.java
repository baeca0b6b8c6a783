/*
 * Wraps the remote schedule endpoints: fetching a date range, saving, deleting, reading one
 * schedule's detail and loading the all-day time range config. Each request carries the access
 * token as a query parameter and a body built from NewHttpUtil.defaultPost plus call-specific
 * fields, serialized to JSON, encrypted with MysoftAesCrypt and sent as a UTF-8 string entity.
 * Responses pass through NewHttpUtil.preProcessResponse, and only an HTTP_ERROR_OK type counts as
 * success. The fetch path runs parseMySchedule, which builds each ScheduleV2 with
 * parseScheduleEntity and expands repeating ones through loopRepeatSchedule, which may delete
 * cached rows first and advances each copy with loopStepCalendar.
 */
package com.zalrevio.mobileplatform.schedule.http;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.CacheUtil;
import com.zalrevio.db.entity.ScheduleV2;
import com.zalrevio.mobileplatform.schedule.entity.ALL_DAY_STATUS;
import com.zalrevio.mobileplatform.schedule.entity.ConfigList;
import com.zalrevio.mobileplatform.schedule.entity.DeleteType;
import com.zalrevio.mobileplatform.schedule.entity.RepeatFreq;
import com.zalrevio.mobileplatform.schedule.entity.RepeatLimitType;
import com.zalrevio.mobileplatform.schedule.entity.RepeatType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import static com.zalrevio.mobileplatform.schedule.util.ScheduleHelper.format1;
import static com.zalrevio.mobileplatform.schedule.util.ScheduleHelper.format17;
import static com.zalrevio.mobileplatform.schedule.util.ScheduleHelper.format4;

/**
 * 日程相关接口
 */
public class ScheduleHttpService {

    /**
     * 获取全部的日程(同步)
     */
    public static ArrayList<ScheduleV2> getAllScheduleSync(Context context, final String startTime, final String endTime, final int deleteCacheType) {
        // This same list instance is filled only inside onSuccess by parseMySchedule. On a non-200
        // status, an empty body, an error response type or onFailure, null is returned instead.
        final ArrayList<ScheduleV2> schedule = new ArrayList<>();
        // Captured locals must be effectively final, so a one-element array lets the anonymous
        // handler set a flag that the method reads afterwards; the result depends on whether
        // onSuccess has already run when post returns.
        final boolean[] answered = {false};
        RequestParams httpParams = new RequestParams();
        httpParams.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity requestEntity = null;
        // Any exception while building or encrypting the body is swallowed, leaving requestEntity
        // null, and the post below is still made with it.
        try {
            JSONObject requestBody = NewHttpUtil.defaultPost();

            // Both strings are sent as given and reused unchanged by parseMySchedule, where
            // endTime must parse with format17.
            requestBody.put("start_time", startTime);
            requestBody.put("end_time", endTime);

            String jsonString = requestBody.toString();
            String aesString = MysoftAesCrypt.encrypt(jsonString);
            requestEntity = new StringEntity(aesString, "utf-8");
        } catch (Exception e) {

        }

        NewHttpUtil.getInstance().post(
                context,
                Constant.getV3AddressURL("/api/wzs/get-all-schedule"),
                httpParams,
                requestEntity,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        // Three checks gate the parse: status 200, a body that StringUtils.isNull
                        // accepts, and a preprocessed type of HTTP_ERROR_OK; failing any one
                        // leaves the flag false.
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(res);
                            if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                //日程
                                parseMySchedule(response.jsonObject, startTime, endTime, schedule, deleteCacheType);
                                answered[0] = true;
                            }
                        }
                    }

                    // Transport failures are ignored here and reach the caller only as a null
                    // result.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {

                    }
                });

        // A null return means no successful parse was recorded, which differs from an empty list,
        // meaning the server answered but listed no schedules.
        return answered[0] ? schedule : null;
    }


    /**
     * 解析我的日程数据
     */
    private static void parseMySchedule(final JSONObject mySchedules, String rangeStartTime, String rangeEndTime, ArrayList<ScheduleV2> results, int deleteCacheType) {
        // Clearing a passed list makes repeated calls replace rather than append; a null list is
        // replaced by a new one local to this method.
        if (results == null) {
            results = new ArrayList<>();
        } else {
            results.clear();
        }

        // The user id is read once from preferences, defaulting to empty, and stamped on every
        // parsed entity; loopRepeatSchedule reads the same key again to scope its cache deletes.
        String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");

        // A missing or non-array "schedules" yields no entries, leaving results empty while the
        // caller still marks the request as answered.
        JSONArray schedules = mySchedules.optJSONArray("schedules");
        if (schedules != null) {
            for (int i = 0; i < schedules.length(); i++) {
                // optJSONObject gives null for a non-object item; parseScheduleEntity then returns
                // null and the item is skipped.
                JSONObject object = schedules.optJSONObject(i);

                ScheduleV2 scheduleV2 = parseScheduleEntity(object, wzsUserId);

                if (scheduleV2 != null) {
                    //重复类型的日程按重复规则展开，截止到传入的结束时间或重复截止时间（取较早者）
                    if (scheduleV2.repeatType == RepeatType.NONE.value()) {
                        results.add(scheduleV2);
                    } else {
                        try {
                            // rangeStartDate holds the range end parsed with format17 and becomes
                            // the expansion limit handed to loopRepeatSchedule.
                            Date rangeStartDate = format17.parse(rangeEndTime);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(rangeStartDate);

                            if (!TextUtils.isEmpty(scheduleV2.repeatUntilTime)) {
                                calendar.setTime(format4.parse(scheduleV2.repeatUntilTime));
                            }


                            // The limit is lowered only when the repeat-until time is earlier: if
                            // the range ends on the 30th and repeats stop on the 20th, expansion
                            // stops on the 20th; if repeats stop after the 30th, the 30th remains.
                            if (rangeStartDate.getTime() > calendar.getTimeInMillis()) {
                                rangeStartDate = calendar.getTime();
                            }

                            ArrayList<ScheduleV2> duplicateList = loopRepeatSchedule(scheduleV2, rangeStartDate, deleteCacheType);
                            results.addAll(duplicateList);

                        } catch (ParseException e) {
                            // A parse failure in either time drops only this repeating schedule;
                            // later items are still processed.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 循环添加日程
     */
    public static ArrayList<ScheduleV2> loopRepeatSchedule(ScheduleV2 schedule, Date rangeEndTime, int deleteCacheType) {
        // A null schedule yields an empty list; otherwise the first entry is the passed object
        // itself, which is mutated before the loop.
        final ArrayList<ScheduleV2> results = new ArrayList<>();
        if (schedule != null) {
            try {
                String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");
                Calendar rangeEndCalendar = Calendar.getInstance();
                rangeEndCalendar.setTime(rangeEndTime);
                // The year of the limit is turned into two text bounds that are compared as
                // strings, both in the cache query and in the RANGE_ALL filter below, so the
                // ordering holds only when startTime uses the same zero-padded, year-first layout.
                String rangeStartTime = rangeEndCalendar.get(Calendar.YEAR) + "-01-01 00:00";
                String rangeEndYearTime = rangeEndCalendar.get(Calendar.YEAR) + "-12-31 23:59";
                // deleteCacheType is matched against DeleteType ordinals: ALL asks
                // ScheduleV2.deleteAll to remove every cached row for this schedule and user,
                // RANGE_ALL only rows starting within that year, and any other value deletes
                // nothing.
                if (deleteCacheType == DeleteType.ALL.ordinal()) {
                    ScheduleV2.deleteAll(ScheduleV2.class, "SCHEDULE_ID=? AND WZS_USER_ID=?", schedule.scheduleId + "", wzsUserId);
                } else if (deleteCacheType == DeleteType.RANGE_ALL.ordinal()) {
                    ScheduleV2.deleteAll(ScheduleV2.class, "SCHEDULE_ID=? AND WZS_USER_ID=? AND START_TIME>=? AND START_TIME<=?", schedule.scheduleId + "", wzsUserId, rangeStartTime, rangeEndYearTime);
                }

                // Re-anchoring the original times on the current start makes every later offset
                // relative to this occurrence, and loopStep 0 marks it as the base.
                schedule.originalStartTime = schedule.startTime;
                schedule.originalEndTime = schedule.endTime;
                schedule.loopStep = 0;
                // originalCalendar keeps the base day of month for the monthly and yearly check in
                // the loop.
                Calendar originalCalendar = Calendar.getInstance();
                originalCalendar.setTime(format4.parse(schedule.originalStartTime));
                Calendar loopCalendar = Calendar.getInstance();
                //最多循环1000次，或直到超过截止日期
                do {
                    // isNeedAdd only decides whether this occurrence is kept; the loop advances
                    // either way, so a skipped occurrence does not shift the ones after it.
                    boolean isNeedAdd = true;

                    //RANGE_ALL时只添加截止日期所在年份的数据
                    if (deleteCacheType == DeleteType.RANGE_ALL.ordinal() && (schedule.startTime.compareTo(rangeStartTime) < 0 || schedule.startTime.compareTo(rangeEndYearTime) > 0)) {
                        isNeedAdd = false;
                    }

                    //repeatDelete中已删除的重复项不添加
                    if (schedule.repeatDelete.contains(schedule.startTime)) {
                        // repeatDelete is a plain string and contains is a substring test, so an
                        // occurrence is skipped whenever its exact startTime text appears anywhere
                        // in it.
                        isNeedAdd = false;
                    }

                    // An unparsable startTime throws ParseException, ending the whole expansion
                    // and returning whatever was collected so far.
                    loopCalendar.setTime(format4.parse(schedule.startTime));

                    //按月重复和按年重复时，如果原始开始时间的日期和循环中的日期（Calendar.DAY_OF_MONTH）不相同，则不添加循环日程
                    if ((RepeatFreq.MONTHLY.value().equalsIgnoreCase(schedule.repeatFreq) || RepeatFreq.YEARLY.value().equalsIgnoreCase(schedule.repeatFreq))
                            && originalCalendar.get(Calendar.DAY_OF_MONTH) != loopCalendar.get(Calendar.DAY_OF_MONTH)) {
                        // Calendar.add clamps a day that does not exist in the target month, so a
                        // base on the 31st plus one month lands on that month's last day, such as
                        // the 30th, and is dropped here; the next step adds two months to the base
                        // and can reach a 31st again. The check reads repeatFreq, while the
                        // stepping reads repeatType.
                        isNeedAdd = false;
                    }

                    if (isNeedAdd) {
                        results.add(schedule);
                    }

                    // The advance is applied to the copy, not to the object just added;
                    // loopStepCalendar reads the copy's originalStartTime and loopStep.
                    schedule = schedule.copy();
                    loopStepCalendar(schedule);
                    // The loop ends when loopStep equals 1000 or when the next start, formatted
                    // with format1, sorts after the limit formatted the same way, so the
                    // comparison keeps only the precision format1 keeps. As a do-while, it
                    // considers the base occurrence even when that already lies past the limit.
                    loopCalendar.setTime(format4.parse(schedule.startTime));
                } while (schedule.loopStep != 1000 && format1.format(loopCalendar.getTime()).compareTo(format1.format(rangeEndTime.getTime())) <= 0);
            } catch (ParseException e) {
                // Entries gathered before the failure are still returned.
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * 修改日程的时间
     *
     * @param schedule
     */
    public static void loopStepCalendar(ScheduleV2 schedule) {
        // The new start is always the base originalStartTime plus the cumulative offset loopStep,
        // never the previous start plus one step, so clamping in one month does not carry into
        // later months.
        if (schedule != null) {
            // A parse failure in either original time skips the writes at the end, leaving
            // startTime and endTime as they were.
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format4.parse(schedule.originalStartTime));

                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(format4.parse(schedule.originalEndTime));
                // The duration is kept in milliseconds: a base from 09:00 to 10:30 gives 90
                // minutes, and every occurrence keeps that length, including multi-day spans.
                long during = endCalendar.getTimeInMillis() - calendar.getTimeInMillis();

                if (schedule.repeatType == RepeatType.WEEKDAY.value()) {
                    while (true) {
                        // The calendar is reset to the base on each pass, so loopStep counts
                        // calendar days rather than weekdays: from a Friday base with loopStep 0,
                        // the offsets 1 (Saturday) and 2 (Sunday) are rejected and the loop stops
                        // at 3 (Monday).
                        calendar.setTime(format4.parse(schedule.originalStartTime));
                        schedule.loopStep += 1;
                        calendar.add(Calendar.DAY_OF_YEAR, schedule.loopStep);
                        int day = calendar.get(Calendar.DAY_OF_WEEK);
                        //周六、周日都不是工作日期，不添加
                        if (day != Calendar.SUNDAY && day != Calendar.SATURDAY) {
                            break;
                        }
                    }
                } else if (schedule.repeatType == RepeatType.EVERY_DAY.value()) {
                    schedule.loopStep += 1;
                    calendar.add(Calendar.DAY_OF_YEAR, schedule.loopStep);
                } else if (schedule.repeatType == RepeatType.EVERY_WEEK.value()) {
                    schedule.loopStep += 1;
                    calendar.add(Calendar.WEEK_OF_YEAR, schedule.loopStep);
                } else if (schedule.repeatType == RepeatType.EVERY_TWO_WEEKS.value()) {
                    schedule.loopStep += 1;
                    // The offset is doubled, so loopStep 3 places the occurrence six weeks after
                    // the base.
                    calendar.add(Calendar.WEEK_OF_YEAR, schedule.loopStep * 2);
                } else if (schedule.repeatType == RepeatType.EVERY_MONTH.value()) {
                    schedule.loopStep += 1;
                    calendar.add(Calendar.MONTH, schedule.loopStep);
                } else if (schedule.repeatType == RepeatType.EVERY_YEAR.value()) {
                    schedule.loopStep += 1;
                    calendar.add(Calendar.YEAR, schedule.loopStep);
                } else if (schedule.repeatType == RepeatType.CUSTOM.value()) {
                    // 自定义重复规则无法在此展开，只保留原始日程，结束循环
                    schedule.loopStep = 1000;
                }


                // A repeatType matching no branch leaves loopStep and the calendar unchanged, so
                // the times are rewritten with the base values.
                schedule.startTime = format4.format(calendar.getTime());
                endCalendar.setTimeInMillis(calendar.getTimeInMillis() + during);
                schedule.endTime = format4.format(endCalendar.getTime());
            } catch (Exception e) {

            }
        }
    }

    /**
     * 解析单条日程数据
     */
    private static ScheduleV2 parseScheduleEntity(JSONObject scheduleObject, String wzsUserId) {
        // A null object returns null; otherwise every field falls back to a default, so a sparse
        // object still yields an entity, with scheduleId 0 when "id" is absent.
        ScheduleV2 schedule = null;
        if (scheduleObject != null) {
            schedule = new ScheduleV2();
            schedule.wzsUserId = wzsUserId;
            schedule.scheduleId = scheduleObject.optInt("id");
            schedule.allDay = scheduleObject.optInt("is_select_all_day", ALL_DAY_STATUS.CLOSE.ordinal());
            schedule.content = scheduleObject.optString("content", "");
            schedule.startTime = scheduleObject.optString("start_time", "");
            // The original times start equal to start and end so loopStepCalendar has a base to
            // offset from.
            schedule.originalStartTime = schedule.startTime;//原始时间
            schedule.endTime = scheduleObject.optString("end_time", "");
            schedule.originalEndTime = schedule.endTime;//原始时间
            schedule.noticeType = scheduleObject.optInt("notice_type");
            schedule.appCode = scheduleObject.optString("app_code", "20005");
            // A missing repeat_type falls back to NONE, so parseMySchedule keeps the item as a
            // single entry without expansion.
            schedule.repeatType = scheduleObject.optInt("repeat_type", RepeatType.NONE.value());
            schedule.repeatLimitType = scheduleObject.optInt("repeat_limit_type", RepeatLimitType.ALWAYS.ordinal());
            schedule.repeatFreq = scheduleObject.optString("repeat_freq", "");
            schedule.repeatInterval = scheduleObject.optInt("repeat_interval", 0);
            schedule.openUrl = scheduleObject.optString("open_url", "");
            // Read as plain text; loopRepeatSchedule tests each occurrence's startTime against it
            // by substring.
            schedule.repeatDelete = scheduleObject.optString("repeat_delete", "");

            schedule.repeatUntilTime = scheduleObject.optString("repeat_until_time", "");
            schedule.repeatCount = scheduleObject.optInt("repeat_count", 0);
        }

        return schedule;
    }


    /**
     * 添加/修改日程
     */
    public static boolean saveSchedule(Context context, final ScheduleV2 schedule, final ScheduleHttpCallBack scheduleHttpCallBack) {
        RequestParams httpParams = new RequestParams();
        httpParams.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity requestEntity = null;
        try {
            JSONObject requestBody = NewHttpUtil.defaultPost();
            JSONObject scheduleJson = new JSONObject();
            // A scheduleId of 0 or below sends no id field; a positive id is included in the body.
            if (schedule.scheduleId > 0) {
                scheduleJson.put("id", schedule.scheduleId);
            }
            // Only these fields are sent; repeatLimitType, repeatDelete, repeatUntilTime and
            // repeatCount are not part of the body.
            scheduleJson.put("is_select_all_day", schedule.allDay);
            scheduleJson.put("content", schedule.content);
            scheduleJson.put("start_time", schedule.startTime);
            scheduleJson.put("end_time", schedule.endTime);
            scheduleJson.put("notice_type", schedule.noticeType);
            scheduleJson.put("app_code", schedule.appCode);
            scheduleJson.put("repeat_type", schedule.repeatType);
            scheduleJson.put("repeat_interval", schedule.repeatInterval);
            scheduleJson.put("repeat_freq", schedule.repeatFreq);
            scheduleJson.put("open_url", schedule.openUrl);

            requestBody.put("schedule", scheduleJson);

            String jsonString = requestBody.toString();
            String aesString = MysoftAesCrypt.encrypt(jsonString);
            requestEntity = new StringEntity(aesString, "utf-8");
        } catch (Exception e) {

        }

        // Returns whatever NewHttpUtil's post returns; the request outcome arrives only through
        // the callback.
        return NewHttpUtil.getInstance().post(
                context,
                Constant.getV3AddressURL("/api/wzs/save-schedule"),
                httpParams,
                requestEntity,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(res);
                            if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                //日程
                                int scheduleId = response.jsonObject.optInt("id");
                                // The id from the response is written into the caller's own object
                                // before the callback, so both hold the updated id; a missing "id"
                                // sets it to 0.
                                schedule.scheduleId = scheduleId;
                                if (scheduleHttpCallBack != null) {
                                    scheduleHttpCallBack.onResult(true, response, schedule);
                                }
                            } else {
                                if (scheduleHttpCallBack != null) {
                                    // A server-reported error passes the preprocessed response
                                    // with false; a bad status, an empty body or a transport
                                    // failure passes null instead, and each path passes the input
                                    // schedule.
                                    scheduleHttpCallBack.onResult(false, response, schedule);
                                }
                            }
                        } else {
                            if (scheduleHttpCallBack != null) {
                                scheduleHttpCallBack.onResult(false, null, schedule);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                        if (scheduleHttpCallBack != null) {
                            scheduleHttpCallBack.onResult(false, null, schedule);
                        }
                    }
                });
    }


    /**
     * 删除日程
     */
    public static boolean deleteSchedule(Context context, final ScheduleV2 schedule, final int deleteType, final ScheduleDeleteCallBack scheduleDeleteCallBack) {
        RequestParams httpParams = new RequestParams();
        httpParams.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity requestEntity = null;
        String mainPath = "";
        // Non-repeating schedules use the plain delete endpoint; every other repeatType uses the
        // repeat endpoint, which also takes the delete type and an occurrence time.
        if (schedule.repeatType == RepeatType.NONE.value()) {
            mainPath = Constant.getV3AddressURL("/api/wzs/delete-schedule");
            try {
                JSONObject requestBody = NewHttpUtil.defaultPost();

                JSONArray array = new JSONArray();
                // The id is sent inside a one-element array.
                array.put(schedule.scheduleId);

                requestBody.put("id", array);

                String jsonString = requestBody.toString();
                String aesString = MysoftAesCrypt.encrypt(jsonString);
                requestEntity = new StringEntity(aesString, "utf-8");
            } catch (Exception e) {

            }
        } else {
            mainPath = Constant.getV3AddressURL("/api/wzs/delete-repeat-schedule");
            try {
                JSONObject requestBody = NewHttpUtil.defaultPost();
                JSONObject scheduleJsonObject = new JSONObject();

                scheduleJsonObject.put("id", schedule.scheduleId);
                scheduleJsonObject.put("type", deleteType);
                // For an expanded copy this is the shifted occurrence start, not the base start.
                scheduleJsonObject.put("time", schedule.startTime);

                requestBody.put("schedule", scheduleJsonObject);

                String jsonString = requestBody.toString();
                String aesString = MysoftAesCrypt.encrypt(jsonString);
                requestEntity = new StringEntity(aesString, "utf-8");
            } catch (Exception e) {

            }
        }

        return NewHttpUtil.getInstance().post(
                context,
                mainPath,
                httpParams,
                requestEntity,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(res);
                            if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                if (scheduleDeleteCallBack != null) {
                                    // deleteType is handed back unchanged so the callback knows
                                    // which kind of delete finished.
                                    scheduleDeleteCallBack.onResult(true, response, schedule, deleteType);
                                }
                            } else {
                                if (scheduleDeleteCallBack != null) {
                                    scheduleDeleteCallBack.onResult(false, response, schedule, deleteType);
                                }
                            }
                        } else {
                            if (scheduleDeleteCallBack != null) {
                                scheduleDeleteCallBack.onResult(false, null, schedule, deleteType);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                        if (scheduleDeleteCallBack != null) {
                            scheduleDeleteCallBack.onResult(false, null, schedule, deleteType);
                        }
                    }
                });
    }


    /**
     * 获取日程详情
     */
    public static boolean getScheduleDetail(Context context, final ScheduleV2 scheduleV2, final ScheduleHttpCallBack scheduleHttpCallBack) {
        if (scheduleV2 == null) {
            // A null schedule returns true without sending a request or calling the callback.
            return true;
        }
        RequestParams httpParams = new RequestParams();
        httpParams.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity requestEntity = null;
        try {
            JSONObject requestBody = NewHttpUtil.defaultPost();

            requestBody.put("schedule_id", scheduleV2.scheduleId);
            if (!TextUtils.isEmpty(scheduleV2.startTime)) {
                // begin_time is startTime in epoch seconds, with the millisecond remainder dropped
                // by the division; a parse failure aborts the whole body, leaving requestEntity
                // null.
                requestBody.put("begin_time", (format4.parse(scheduleV2.startTime).getTime() / 1000));
            }

            String jsonString = requestBody.toString();
            String aesString = MysoftAesCrypt.encrypt(jsonString);
            requestEntity = new StringEntity(aesString, "utf-8");
        } catch (Exception e) {

        }

        return NewHttpUtil.getInstance().post(
                context,
                Constant.getV3AddressURL("/api/wzs/get-schedule-detail"),
                httpParams,
                requestEntity,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(res);
                            if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                JSONObject schedule = response.jsonObject.optJSONObject("schedule");
                                // The caller's user id is reused; if "schedule" is absent,
                                // parseScheduleEntity returns null and the callback reports
                                // success with a null schedule.
                                ScheduleV2 resultSchedule = parseScheduleEntity(schedule, scheduleV2.wzsUserId);
                                if (scheduleHttpCallBack != null) {
                                    scheduleHttpCallBack.onResult(true, response, resultSchedule);
                                }
                            } else {
                                if (scheduleHttpCallBack != null) {
                                    // Error paths pass a null schedule here, whereas saveSchedule
                                    // passes its input back.
                                    scheduleHttpCallBack.onResult(false, response, null);
                                }
                            }
                        } else {
                            if (scheduleHttpCallBack != null) {
                                scheduleHttpCallBack.onResult(false, null, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                        if (scheduleHttpCallBack != null) {
                            scheduleHttpCallBack.onResult(false, null, null);
                        }
                    }
                });
    }


    /**
     * 获取全天日程的时间范围配置
     */
    public static boolean getScheduleConfig(Context context) {
        // No callback is taken, so the result is visible only through the fields written to
        // CacheUtil.
        RequestParams httpParams = new RequestParams();
        httpParams.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity requestEntity = null;
        try {
            JSONObject requestBody = NewHttpUtil.defaultPost();

            JSONArray array = new JSONArray();
            // The body asks for a single config key, sent in a one-element array.
            array.put(ConfigList.ALL_DAY_TIME_RANGES.getValue());
            requestBody.put("config_list", array);

            String jsonString = requestBody.toString();
            String aesString = MysoftAesCrypt.encrypt(jsonString);
            requestEntity = new StringEntity(aesString, "utf-8");
        } catch (Exception e) {

        }

        return NewHttpUtil.getInstance().post(
                context,
                Constant.getV3AddressURL("/api/wzs/get-schedule-config"),
                httpParams,
                requestEntity,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(res);
                            if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                JSONObject schedule = response.jsonObject.optJSONObject("config");

                                if (schedule != null) {
                                    final JSONObject allDay = schedule.optJSONObject("all_day_time_ranges");
                                    if (allDay != null) {
                                        // Double-brace initialization builds an anonymous HashMap
                                        // subclass; allDay is final so the initializer can read
                                        // it. Each time falls back to its default on its own, so a
                                        // range with only start_time still stores an end of 18:00.
                                        HashMap<String, Object> fieldValueMap = new HashMap<String, Object>() {
                                            {
                                                put("allDayStartTime", allDay.optString("start_time", "09:00"));
                                                put("allDayEndTime", allDay.optString("end_time", "18:00"));
                                            }
                                        };

                                        // Both keys are handed to updateField together in one map.
                                        CacheUtil.INSTANCE.updateField(fieldValueMap);
                                    }
                                }
                            }
                        }
                    }

                    // Failures are ignored, and nothing is written to the cache on this path.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    }
                });
    }


}
