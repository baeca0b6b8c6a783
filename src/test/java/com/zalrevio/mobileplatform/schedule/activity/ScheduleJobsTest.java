/*
 * Drives the schedule screens under Robolectric on a tall screen, logging in against the test
 * server and checking day lists, detail texts and the server's stored schedule rows. Before each
 * test a fresh in-memory PhoneCalendar provider is registered for the calendar authority, and
 * calendar and microphone permissions are granted. Through that provider the app reads and writes
 * phone calendar events. The helpers select a day by scrolling the calendar, then poll the day's
 * list, because events load in the background. pick fills whichever picker dialog is showing by
 * turning its wheels in layout order, and one test calls the repeat expansion of
 * ScheduleHttpService directly, without any screen.
 */
package com.zalrevio.mobileplatform.schedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.haibin.calendarview.CalendarView;
import com.iflytek.cloud.SpeechRecognizer;
import com.zalrevio.db.entity.ScheduleV2;
import com.zalrevio.mobileplatform.schedule.entity.DeleteType;
import com.zalrevio.mobileplatform.schedule.entity.RepeatType;
import com.zalrevio.mobileplatform.schedule.http.ScheduleHttpService;
import com.zalrevio.mobileplatform.schedule.util.ScheduleHelper;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.util.SchemeUtil;
import com.zalrevio.weizhushou.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The schedule jobs: the month calendar and the day's events (the app's and the phone calendar's),
 * an event's detail and its deletion, creating and editing an event. A phone tall enough to show
 * the month and the day's list together.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w411dp-h891dp")
public class ScheduleJobsTest {

    @BeforeClass
    public static void server() {
        // Started once for the class; each test logs in against it afresh.
        AppTestSupport.startServer();
    }

    @Before
    public void phone() {
        // Registered anew before each test, so each test starts with no phone events; the app's
        // queries on CalendarContract.AUTHORITY reach this instance.
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void close() {
        // Runs after each test, passed or failed, so the next login starts without the previous
        // test's screens.
        AppTestSupport.close();
    }

    /** logs in and opens the schedule from the message tab's header; selects the day (month 1-12) */
    private static Activity openSchedule(int year, int month, int day) {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        // The schedule entry sits in the main screen's header.
        AppTestSupport.click(main.findViewById(R.id.cl_schedule));
        Activity schedule = AppTestSupport.next();
        select(schedule, year, month, day);
        return schedule;
    }

    private static void select(Activity schedule, int year, int month, int day) {
        CalendarView calendar = schedule.findViewById(R.id.calendarView);
        // Month is passed as 1 to 12, as the callers give it; false asks for a jump without smooth
        // scrolling.
        calendar.scrollToCalendar(year, month, day, false);
        // A fixed wait for the chosen day's load; callers that check contents still poll through
        // assertDay.
        AppTestSupport.run(1500);
    }

    private static List<String> dayList(Activity schedule) {
        return AppTestSupport.texts(schedule.findViewById(com.zalrevio.common.R.id.recyclerView));
    }

    /** taps the day's row showing this text, once it shows */
    private static void tapRow(Activity schedule, String text) {
        View list = schedule.findViewById(com.zalrevio.common.R.id.recyclerView);
        // The day's rows load in the background, so this waits until the text exists before
        // clicking it.
        AppTestSupport.runUntil(() -> AppTestSupport.find(list, text) != null);
        AppTestSupport.clickText(list, text);
    }

    /** the day's list, once the app's background loading has come to it */
    private static void assertDay(Activity schedule, String... texts) {
        // Polls until the list matches, then asserts, so a timeout fails with both lists shown for
        // comparison.
        AppTestSupport.runUntil(() -> List.of(texts).equals(dayList(schedule)));
        assertEquals(List.of(texts), dayList(schedule));
    }

    private static long millis(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time's seconds and milliseconds, so the result lies exactly on
        // the minute; Calendar months count from zero, hence month - 1. Example: (2024, 5, 13, 10,
        // 30) gives 13 May 2024 10:30 in the default time zone.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void theDayListsItsEventsWithThePhoneCalendars() {
        Activity schedule = openSchedule(2024, 5, 13);

        assertTrue(schedule instanceof ScheduleActivity);
        // A day's list is the date heading, then for each event its start, end and title, plus a
        // description when there is one.
        assertDay(schedule, "05-13", "09:00", "10:00", "项目周会");

        // the phone calendar's events join once 同步到系统日历 is on in the schedule's settings
        AppTestSupport.click(schedule.findViewById(R.id.layout_right_one));
        Activity settings = AppTestSupport.next();
        // Turning on the sync asks for confirmation, and btn_confirm accepts it.
        AppTestSupport.click(settings.findViewById(R.id.syncCalendar));
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        assertTrue(AppTestSupport.pressBack() == schedule);
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, "体检");
        event.put(CalendarContract.Events.DESCRIPTION, "市人民医院");
        event.put(CalendarContract.Events.DTSTART, millis(2024, 5, 13, 10, 30));
        event.put(CalendarContract.Events.DTEND, millis(2024, 5, 13, 11, 30));
        // Goes through the app's resolver into PhoneCalendar, which stores the row and notifies
        // observers of Events.CONTENT_URI.
        schedule.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        // Selecting the same day again makes the screen read the day anew, now including the phone
        // event.
        select(schedule, 2024, 5, 13);

        // The phone event, 10:30 to 11:30, follows the app's 09:00 event and adds its description
        // as a fourth text.
        assertDay(schedule, "05-13", "09:00", "10:00", "项目周会", "10:30", "11:30", "体检", "市人民医院");
    }

    @Test
    public void anEventsDetailShowsItEditsItAndDeletesIt() {
        Activity schedule = openSchedule(2024, 5, 8);
        tapRow(schedule, "拜访客户");
        Activity detail = AppTestSupport.next();
        AppTestSupport.run(1000);

        assertTrue(detail instanceof ScheduleDetailActivity);
        // Title, start and end on two lines, the reminder, then the repeat label and its value.
        assertEquals(List.of("拜访客户", "开始:2024-05-08 14:00\n结束:2024-05-08 16:30", "提前30分钟", "重复", "不重复"),
                AppTestSupport.texts(detail.findViewById(R.id.rootView)));

        // edited: the time picker shows the event's times, and a new end alone keeps the start
        AppTestSupport.click(detail.findViewById(R.id.layout_right_one));
        assertEquals(List.of("修改日程", "删除日程"), AppTestSupport.texts(AppTestSupport.popup()));
        // The first entry of the menu is 修改日程, opening the edit screen.
        AppTestSupport.click(AppTestSupport.popup().findViewById(R.id.first));
        Activity edit = AppTestSupport.next();
        AppTestSupport.run(1000);
        AppTestSupport.click(edit.findViewById(R.id.timeLayout));
        Activity time = AppTestSupport.next();
        // The time screen opens on the event's own start and end, not on defaults.
        assertEquals(List.of("14:00", "16:30"), List.of(((TextView) time.findViewById(R.id.startTimeView)).getText().toString(),
                ((TextView) time.findViewById(R.id.endTimeView)).getText().toString()));
        AppTestSupport.click(time.findViewById(R.id.endTimeView));
        // Only the end is turned, to 17:00; the start remains 14:00, checked below on the server
        // row and on the detail.
        pick(17, 0);
        AppTestSupport.click(time.findViewById(R.id.layout_right_two));
        assertTrue(AppTestSupport.pressBack() == edit);
        AppTestSupport.click(edit.findViewById(R.id.layout_right_two));
        // Saving finishes the edit screen once the server replies.
        assertTrue(AppTestSupport.runUntil(edit::isFinishing));
        assertTrue(AppTestSupport.pressBack() == detail);
        assertEquals("2024-05-08 14:00", AppTestSupport.stored("schedules", "content", "拜访客户").get("start_time").getAsString());
        assertEquals("开始:2024-05-08 14:00\n结束:2024-05-08 17:00", AppTestSupport.texts(detail.findViewById(R.id.rootView)).get(1));

        AppTestSupport.click(detail.findViewById(R.id.layout_right_one));
        // The event does not repeat, so deleting it takes no further choice.
        AppTestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.third));

        assertTrue(AppTestSupport.runUntil(detail::isFinishing));
        assertEquals(null, AppTestSupport.stored("schedules", "content", "拜访客户"));
        assertTrue(AppTestSupport.pressBack() == schedule);
        // An empty day shows a weekday line and a create entry; 8 May 2024 is a Wednesday.
        assertDay(schedule, "周三，今天没有日程，一周已经过半", "创建日程");
    }

    @Test
    public void aNewEventIsSavedWithItsTimeRepeatReminderAndSpokenText() {
        Activity schedule = openSchedule(2024, 5, 15);
        tapRow(schedule, "创建日程");
        Activity edit = AppTestSupport.next();
        EditText content = edit.findViewById(R.id.editContent);
        content.setText("评审会");
        // Puts the cursor at the end, so the dictated text goes after the typed text.
        content.setSelection(content.length());

        // press and hold to speak
        SpeechRecognizer.setSpeechInput("在三楼会议室");
        View voice = edit.findViewById(R.id.voiceInput);
        voice.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Waits until recording has started before lifting the finger.
        AppTestSupport.runUntil(() -> AppTestSupport.recorded(edit));
        voice.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.runUntil(() -> content.getText().toString().equals("评审会在三楼会议室"));
        assertEquals("评审会在三楼会议室", content.getText().toString());

        // the time: 2024-05-15, 15:00 to 16:30
        AppTestSupport.click(edit.findViewById(R.id.timeLayout));
        Activity time = AppTestSupport.next();
        AppTestSupport.click(time.findViewById(R.id.date));
        // The date dialog has three wheels, year, month and day; the time dialogs below have two,
        // hour then minute.
        pick(2024, 5, 15);
        AppTestSupport.click(time.findViewById(R.id.startTimeView));
        pick(15, 0);
        AppTestSupport.click(time.findViewById(R.id.endTimeView));
        pick(16, 30);
        AppTestSupport.click(time.findViewById(R.id.layout_right_two));
        assertTrue(AppTestSupport.pressBack() == edit);

        AppTestSupport.click(edit.findViewById(R.id.repeatLayout));
        // The repeat screen's list; choosing 每月 sets a monthly rule, and back returns to the edit
        // screen.
        AppTestSupport.clickText(AppTestSupport.next().findViewById(com.zalrevio.common.R.id.recyclerView), "每月");
        AppTestSupport.pressBack();
        AppTestSupport.click(edit.findViewById(R.id.noticeLayout));
        // Same pattern for the reminder, choosing 15 minutes ahead.
        AppTestSupport.clickText(AppTestSupport.next().findViewById(com.zalrevio.common.R.id.recyclerView), "提前15分钟");
        AppTestSupport.pressBack();
        assertEquals("开始:2024-05-15 15:00\n结束:2024-05-15 16:30", ((android.widget.TextView) edit.findViewById(R.id.timeLabel)).getText().toString());

        AppTestSupport.click(edit.findViewById(R.id.layout_right_two));

        // Saving finishes the edit screen once the server has stored the event.
        assertTrue(AppTestSupport.runUntil(edit::isFinishing));
        JsonObject saved = AppTestSupport.stored("schedules", "content", "评审会在三楼会议室");
        assertEquals("2024-05-15 15:00", saved.get("start_time").getAsString());
        assertEquals("2024-05-15 16:30", saved.get("end_time").getAsString());
        // The monthly rule is stored as repeat_type 5 with repeat_freq MONTHLY, and the 15-minute
        // reminder as notice_type 3.
        assertEquals(5, saved.get("repeat_type").getAsInt());
        assertEquals("MONTHLY", saved.get("repeat_freq").getAsString());
        assertEquals(3, saved.get("notice_type").getAsInt());
        assertTrue(AppTestSupport.pressBack() == schedule);
        assertDay(schedule, "05-15", "15:00", "16:30", "评审会在三楼会议室");
        // A month later the same day shows the occurrence the monthly rule produces.
        select(schedule, 2024, 6, 15);
        assertDay(schedule, "06-15", "15:00", "16:30", "评审会在三楼会议室");
    }

    @Test
    public void deletingOneOccurrenceKeepsTheSeriesAndDeletingTheRestEndsIt() {
        Activity schedule = openSchedule(2024, 5, 13);
        // Deleting only the 13 May occurrence empties that Monday.
        deleteRow(schedule, "项目周会", R.id.deleteThis);
        assertDay(schedule, "周一，今天没有日程，新的一周加油", "创建日程");
        select(schedule, 2024, 5, 20);
        // On 20 May, deleting this occurrence and the following ones ends the series before that
        // day.
        deleteRow(schedule, "项目周会", R.id.deleteThisNext);
        assertDay(schedule, "周一，今天没有日程，新的一周加油", "创建日程");
        select(schedule, 2024, 5, 6);
        // The occurrence before the cut survives both deletions.
        assertDay(schedule, "05-06", "09:00", "10:00", "项目周会");

        JsonObject series = AppTestSupport.stored("schedules", "content", "项目周会");
        // The server keeps the series but records the excluded start and an end of the day before
        // the cut, 2024-05-19 23:59.
        assertEquals("2024-05-13 09:00", series.get("repeat_delete").getAsString());
        assertEquals("2024-05-19 23:59", series.get("repeat_until_time").getAsString());

        // opened again, the screen expands the series from the server's rule
        Activity main = AppTestSupport.pressBack();
        AppTestSupport.click(main.findViewById(R.id.cl_schedule));
        schedule = AppTestSupport.next();
        // Reopened, the screen rebuilds the series from the stored rule: 6 May shows, 13 May stays
        // excluded, and 27 May lies past the end.
        select(schedule, 2024, 5, 6);
        assertDay(schedule, "05-06", "09:00", "10:00", "项目周会");
        select(schedule, 2024, 5, 13);
        assertDay(schedule, "周一，今天没有日程，新的一周加油", "创建日程");
        select(schedule, 2024, 5, 27);
        assertDay(schedule, "周一，今天没有日程，新的一周加油", "创建日程");

        // this and the ones after, from the first: the whole series
        select(schedule, 2024, 5, 6);
        // From the first occurrence, deleting this and the following ones covers the whole series,
        // so the server row is removed.
        deleteRow(schedule, "项目周会", R.id.deleteThisNext);
        assertDay(schedule, "周一，今天没有日程，新的一周加油", "创建日程");
        assertEquals(null, AppTestSupport.stored("schedules", "content", "项目周会"));
    }

    /** long-presses the row, taps 删除 and, for a series, the given choice */
    private static void deleteRow(Activity schedule, String text, int choice) {
        View list = schedule.findViewById(com.zalrevio.common.R.id.recyclerView);
        AppTestSupport.runUntil(() -> AppTestSupport.find(list, text) != null);
        View row = AppTestSupport.find(list, text);
        // Climbs from the text view to the first ancestor that takes long clicks, which is the
        // row.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // The long press opens a dialog; its delete button opens a second dialog, where the given
        // choice is tapped.
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.deleteSchedule));
        AppTestSupport.click(AppTestSupport.dialog().findViewById(choice));
    }

    @Test
    public void repeatRulesExpandIntoTheirDays() {
        // Weekdays from Friday 10 May up to 15 May: the weekend of 11 and 12 May is skipped.
        assertEquals(List.of("2024-05-10 09:00-2024-05-10 09:30", "2024-05-13 09:00-2024-05-13 09:30",
                        "2024-05-14 09:00-2024-05-14 09:30", "2024-05-15 09:00-2024-05-15 09:30"),
                expand(RepeatType.WEEKDAY, "2024-05-10 09:00", "2024-05-10 09:30", "", "2024-05-15 23:59"));
        // Every two weeks from 1 May gives 15 and 29 May; 12 June would be next but lies past 11
        // June. An event crossing midnight keeps its end on the next day.
        assertEquals(List.of("2024-05-01 23:00-2024-05-02 01:00", "2024-05-15 23:00-2024-05-16 01:00",
                        "2024-05-29 23:00-2024-05-30 01:00"),
                expand(RepeatType.EVERY_TWO_WEEKS, "2024-05-01 23:00", "2024-05-02 01:00", "", "2024-06-11 23:59"));
        // a month without the 31st has no occurrence, and the deleted one is left out
        assertEquals(List.of("2024-01-31 10:00-2024-01-31 11:00", "2024-05-31 10:00-2024-05-31 11:00",
                        "2024-07-31 10:00-2024-07-31 11:00"),
                expand(RepeatType.EVERY_MONTH, "2024-01-31 10:00", "2024-01-31 11:00", "2024-03-31 10:00", "2024-08-30 23:59"));
        // From 29 February 2024, the yearly rule has no day in 2025 to 2027 and next falls on 29
        // February 2028.
        assertEquals(List.of("2024-02-29 08:00-2024-02-29 09:00", "2028-02-29 08:00-2028-02-29 09:00"),
                expand(RepeatType.EVERY_YEAR, "2024-02-29 08:00", "2024-02-29 09:00", "", "2028-12-31 23:59"));
    }

    private static List<String> expand(RepeatType type, String start, String end, String deleted, String until) {
        ScheduleV2 series = new ScheduleV2();
        series.repeatType = type.value();
        // The repeat type is set first, and repeatTypeConfig is called before the times, so the
        // series is set up from the type before it is expanded.
        ScheduleHelper.repeatTypeConfig(series);
        series.startTime = start;
        series.endTime = end;
        series.repeatDelete = deleted;
        List<String> occurrences = new ArrayList<>();
        try {
            // format4 parses the until text; each occurrence loopRepeatSchedule returns becomes a
            // start-end pair, in the order returned.
            for (ScheduleV2 occurrence : ScheduleHttpService.loopRepeatSchedule(series, ScheduleHelper.format4.parse(until), DeleteType.THIS.ordinal())) {
                occurrences.add(occurrence.startTime + "-" + occurrence.endTime);
            }
        } catch (java.text.ParseException e) {
            // An until text that does not parse fails the test instead of yielding an empty list.
            throw new AssertionError(e);
        }
        return occurrences;
    }

    @Test
    public void allDayAndMultiDayEventsFillTheirDaysAndTakeDayReminders() {
        Activity schedule = openSchedule(2024, 5, 21);
        // 21 May 20:00 to 23 May 08:00 is split by day: the first day ends at 24:00, the middle
        // day runs 00:00 to 24:00, and the last starts at 00:00.
        assertDay(schedule, "05-21", "20:00", "24:00", "上海出差");
        select(schedule, 2024, 5, 22);
        assertDay(schedule, "05-22", "00:00", "24:00", "上海出差");
        select(schedule, 2024, 5, 23);
        assertDay(schedule, "05-23", "00:00", "08:00", "上海出差");
        select(schedule, 2024, 5, 10);
        // An all-day event shows 00:00 to 23:59.
        assertDay(schedule, "05-10", "00:00", "23:59", "全员培训");

        // edited from its detail: an all-day event's reminders are days before, at the tenant's all-day time
        tapRow(schedule, "全员培训");
        Activity detail = AppTestSupport.next();
        AppTestSupport.click(detail.findViewById(R.id.layout_right_one));
        AppTestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.first));
        Activity edit = AppTestSupport.next();
        // Gives the edit screen time to load the event before its reminder list opens.
        AppTestSupport.run(1000);
        AppTestSupport.click(edit.findViewById(R.id.noticeLayout));
        Activity notice = AppTestSupport.next();
        assertEquals(List.of("不提醒", "日程开始时", "1天前 ( 08:30 )", "2天前 ( 08:30 )", "1周前 ( 08:30 )"),
                AppTestSupport.texts(notice.findViewById(com.zalrevio.common.R.id.recyclerView)));
        AppTestSupport.clickText(notice.findViewById(com.zalrevio.common.R.id.recyclerView), "2天前 ( 08:30 )");
        AppTestSupport.pressBack();
        ((EditText) edit.findViewById(R.id.editContent)).setText("全员培训（下午考核）");
        AppTestSupport.click(edit.findViewById(R.id.layout_right_two));
        assertTrue(AppTestSupport.runUntil(edit::isFinishing));
        assertTrue(AppTestSupport.pressBack() == detail);

        assertEquals(List.of("全员培训（下午考核）", "开始:2024-05-10 00:00\n结束:2024-05-10 23:59", "2天前 ( 08:30 )", "重复", "不重复"),
                AppTestSupport.texts(detail.findViewById(R.id.rootView)));
        JsonObject saved = AppTestSupport.stored("schedules", "content", "全员培训（下午考核）");
        // The chosen reminder and the all-day flag survive the edit on the server row.
        assertEquals(8, saved.get("notice_type").getAsInt());
        assertEquals(1, saved.get("is_select_all_day").getAsInt());
    }

    @Test
    public void theUserIsToldWhatCannotBeShownOrSaved() {
        // a message's link to an event deleted meanwhile: the server's word instead of the detail
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        // Event id 99 is absent on the server, so the detail gets the server's refusal instead of
        // an event.
        SchemeUtil.execAction(main, "weizhushou://action/schedule/detail?id=99&begin_time=1715216400");
        Activity detail = AppTestSupport.next();
        AppTestSupport.run(1000);
        assertEquals(List.of("该日程已被删除"), AppTestSupport.texts(detail.findViewById(R.id.rootView)));
        // The menu button is hidden, so the missing event cannot be edited or deleted.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_right_one).getVisibility());

        // an end before the start, and an event with no text, are not saved
        AppTestSupport.pressBack();
        AppTestSupport.click(main.findViewById(R.id.cl_schedule));
        Activity schedule = AppTestSupport.next();
        AppTestSupport.click(schedule.findViewById(R.id.addSchedule));
        Activity edit = AppTestSupport.next();
        AppTestSupport.click(edit.findViewById(R.id.timeLayout));
        Activity time = AppTestSupport.next();
        AppTestSupport.click(time.findViewById(R.id.startTimeView));
        pick(18, 0);
        AppTestSupport.click(time.findViewById(R.id.endTimeView));
        // Start 18:00 and end 09:00 on the same day, so the end lies before the start.
        pick(9, 0);
        AppTestSupport.click(time.findViewById(R.id.layout_right_two));
        assertEquals("结束时间不能早于开始时间", AppTestSupport.message());
        // The time screen stays open after the refusal, and back leaves it without saving the
        // times.
        assertFalse(time.isFinishing());
        AppTestSupport.pressBack();
        // Saving with the content still empty is refused, and the edit screen stays open.
        AppTestSupport.click(edit.findViewById(R.id.layout_right_two));
        assertEquals("请输入日程内容", AppTestSupport.message());
        assertFalse(edit.isFinishing());
    }

    /** turns the wheels of the picker dialog showing to these values and taps 确定 */
    private static void pick(int... values) {
        // Reads the dialog showing at that moment; values[i] goes to the i-th wheel in depth-first
        // layout order, and wheels beyond the values given keep their value.
        View dialog = AppTestSupport.dialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(dialog, wheels);
        for (int i = 0; i < values.length; i++) {
            AppTestSupport.scroll(wheels.get(i), values[i]);
        }
        AppTestSupport.clickText(dialog, "确定");
    }

    private static void collectWheels(View view, List<NumberPicker> wheels) {
        // Depth-first over the view tree, parents before children and children by index, so the
        // wheels' order matches their layout order.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /** the phone calendar's events: a test inserts rows through CalendarContract.Events */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * Each inserted row plus its _ID, kept in this provider instance only, which phone()
         * registers anew before each test.
         */
        private final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // instances/when/<begin>/<end>: the events overlapping that time
            List<String> path = uri.getPathSegments();
            // Begin and end in milliseconds are read from path positions 2 and 3, as in
            // instances/when/<begin>/<end>.
            long begin = Long.parseLong(path.get(2));
            long end = Long.parseLong(path.get(3));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues event : events) {
                // Overlap is inclusive at both ends: an event from 10:30 to 11:30 also matches a
                // window that ends exactly at 10:30.
                if (event.getAsLong(CalendarContract.Events.DTSTART) <= end && event.getAsLong(CalendarContract.Events.DTEND) >= begin) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String column = projection[i];
                        // Instance columns are read from event columns, EVENT_ID from _ID, BEGIN
                        // from DTSTART and END from DTEND; other columns are read by their own
                        // name, and a column the row lacks gives null.
                        row[i] = event.get(column.equals(CalendarContract.Instances.EVENT_ID) ? CalendarContract.Events._ID
                                : column.equals(CalendarContract.Instances.BEGIN) ? CalendarContract.Events.DTSTART
                                : column.equals(CalendarContract.Instances.END) ? CalendarContract.Events.DTEND : column);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues event = new ContentValues(values);
            // Ids come from the list size, 1 for the first row, 2 for the second.
            event.put(CalendarContract.Events._ID, events.size() + 1L);
            events.add(event);
            // Notifying Events.CONTENT_URI lets observers in the app reload their events.
            getContext().getContentResolver().notifyChange(CalendarContract.Events.CONTENT_URI, null);
            // The returned id equals the new size, the same _ID just stored.
            return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, events.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            long id = ContentUris.parseId(uri);
            // Matches the id at the end of the URI; returns 1 if a row was removed, else 0, and
            // notifies either way.
            boolean removed = events.removeIf(event -> event.getAsLong(CalendarContract.Events._ID) == id);
            getContext().getContentResolver().notifyChange(CalendarContract.Events.CONTENT_URI, null);
            return removed ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Updates change nothing and report no rows changed.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
