/*
 * Shows a month calendar and, below it, the schedule items for the selected day, merging rows from
 * the local database with system calendar events when the "sync_calendar" preference is on and
 * calendar permissions are granted. Each date selection queues a reload on a cached thread pool,
 * and the first selection in a new year also queues a full-year server sync; both tasks lock
 * searchLocalLock, so a reload never overlaps the deletion and replacement of rows. Background
 * tasks report back through mHandler messages, which handleMessage applies to the adapter and
 * calendar on the handler's thread. Reloads are also triggered by ScheduleHelper listener
 * callbacks and by the system calendar content observer, which is registered once permission is
 * granted and removed in onDestroy.
 */
package com.zalrevio.mobileplatform.schedule.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.PermissionUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.db.entity.ScheduleV2;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.mobileplatform.schedule.adapter.ScheduleAdapter;
import com.zalrevio.mobileplatform.schedule.entity.DeleteType;
import com.zalrevio.mobileplatform.schedule.entity.RepeatType;
import com.zalrevio.mobileplatform.schedule.entity.ViewType;
import com.zalrevio.mobileplatform.schedule.http.ScheduleHttpService;
import com.zalrevio.mobileplatform.schedule.util.CalenderComparator;
import com.zalrevio.mobileplatform.schedule.util.CalenderUtil;
import com.zalrevio.mobileplatform.schedule.util.ScheduleHelper;
import com.zalrevio.mobileplatform.schedule.util.ScheduleListener;
import com.zalrevio.pickview.DateUtils;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.orm.SugarRecord;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScheduleActivity extends SoftBaseActivity implements CalendarView.OnDateSelectedListener, ScheduleListener {
    /**
     * Message codes posted by the background tasks and routed by handleMessage.
     */
    public static final int LOAD_SCHEDULE_FINISH = 1;
    public static final int LOAD_SCHEME_FINISH = 3;
    public static final int SYNC_SERVER_SCHEDULE_FINISH = 2;
    public static final String TAG = "ScheduleActivity";

    private CalendarLayout calendarLayout;
    private CalendarView calendarView;
    private TextView monthView;
    private RecyclerView recyclerView;
    private ScheduleAdapter adapter;
    private TextView addSchedule;
    private ExecutorService executorService;
    /**
     * Date marks shown on the calendar; each reload replaces the whole map on a pool thread, and
     * LOAD_SCHEME_FINISH hands it to the view.
     */
    private Map<String, Calendar> schemeDate;
    /**
     * Shared by the reload and year-sync tasks so they run one at a time even though the cached
     * pool may start them on separate threads.
     */
    private Object searchLocalLock = new Object();
    /**
     * Holds the single long-press menu; opening a new one dismisses the previous one first.
     */
    private AlertDialog popupWindow;
    private ImageView backToday;
    private RxPermissions rxPermissions;
    private Disposable mDisposable;
    private SystemCalenderObserver systemCalenderObserver;
    /**
     * Built on a pool thread and passed to the adapter only inside LOAD_SCHEDULE_FINISH.
     */
    private List<ScheduleV2> schedules;
    /**
     * Starts empty, so the first date selection never matches it and always triggers a year sync.
     */
    private String currentYear = "";
    private boolean isGranted = false;//是否允许读/写系统日历权限
    /**
     * Sent to the server with each year sync; it stays ALL until the first sync returns a list,
     * and then switches to RANGE_ALL. This makes the first sync wipe all of the user's local rows
     * and later syncs delete only the requested year.
     */
    private int yearChangeDeleteType = DeleteType.ALL.ordinal();

    /**
     * Applies background results on the handler's thread: a new day list, new calendar marks, or a
     * finished server sync that still needs a local reload.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LOAD_SCHEDULE_FINISH:
                adapter.setData(schedules);
                // The add button is hidden while the adapter reports itself empty and shown
                // otherwise.
                if (adapter.isEmpty()) {
                    addSchedule.setVisibility(View.GONE);
                } else {
                    addSchedule.setVisibility(View.VISIBLE);
                }
                break;
            case LOAD_SCHEME_FINISH:
                if (calendarView != null) {
                    calendarView.setSchemeDate(schemeDate);
                }
                break;
            case SYNC_SERVER_SCHEDULE_FINISH:
                // The synced rows are in the database by now, so a reload brings them onto the
                // screen.
                getScheduleFromLocalDb();
                break;
        }
    }

    /**
     * Sets up the screen and, if calendar sync is enabled, asks for calendar permissions,
     * explaining them first when needed.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_schedule);
        rxPermissions = new RxPermissions(this);
        // Both read and write are required; the permission request result later overwrites this
        // value.
        isGranted = rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR);
        // initData runs first so the executor, schemeDate and the listener registration exist
        // before the views can deliver any date callback.
        initData();
        initView();
        if ((boolean) SpfUtil.getValue("sync_calendar", false)) {
            // The explanation dialog appears when the system asks for a rationale or the user has
            // never accepted the tip; otherwise the request goes straight out. Cancel closes the
            // dialog without requesting anything.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALENDAR) || !(boolean) SpfUtil.getValue("showPermissionTip" + Manifest.permission.WRITE_CALENDAR, false)) {
                TwoBtnPromptDialog dialog = new TwoBtnPromptDialog(ScheduleActivity.this);
                dialog.setPromptLeftBtnText(R.string.cancel);
                dialog.setPromptRightBtnText(R.string.ok);
                dialog.setPromptLeftBtnClick(view -> dialog.closePromptDialog());
                dialog.setPromptRightBtnClick(view -> {
                    dialog.closePromptDialog();
                    // Recording acceptance means the next launch skips the dialog unless the
                    // system again asks for a rationale.
                    SpfUtil.setValue("showPermissionTip" + Manifest.permission.WRITE_CALENDAR, true);
                    requestSystemCalenderPermission();
                });
                dialog.showPromptDialog(R.string.permission_tip_calendar);
            } else {
                requestSystemCalenderPermission();
            }
        }
    }

    private void requestSystemCalenderPermission() {
        // The preference is checked again here because this method is also reached from the dialog
        // callback.
        if ((boolean) SpfUtil.getValue("sync_calendar", false)) {
            mDisposable = rxPermissions.request(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR).subscribe(granted -> {
                isGranted = granted;
                if (granted) {
                    // A grant reloads at once so system events merge into the current day, then
                    // watches the events table and its descendant URIs (the true flag) for later
                    // changes.
                    onScheduleChanged();
                    systemCalenderObserver = new SystemCalenderObserver();
                    getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, true, systemCalenderObserver);
                } else {
                    PermissionUtil.showPermissionTip(ScheduleActivity.this, R.string.p_calendar, true);
                }
            });
        }
    }

    /**
     * Joins the selected year, month and day with "-" after padding month and day; the string
     * comparisons in this class use it as a date key against the first ten characters of startTime
     * and against ScheduleHelper.format1 output.
     */
    private String getSelectDate() {
        return calendarView.getSelectedCalendar().getYear() + "-" + DateUtils.fillZero(calendarView.getSelectedCalendar().getMonth()) + "-" + DateUtils.fillZero(calendarView.getSelectedCalendar().getDay());
    }

    private void initData() {
        // Registering the listener makes ScheduleHelper call onScheduleChanged when schedules
        // change.
        ScheduleHelper.clearHttpStatus();
        schemeDate = new HashMap<>();
        executorService = Executors.newCachedThreadPool();
        ScheduleHelper.registerScheduleListener(this);
    }

    /**
     * Configures the title bar, the calendar, the list and the buttons; the selection listener is
     * attached here, so later selection changes drive reloads.
     */
    private void initView() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.schedule);
        setRightOneVisibility(View.VISIBLE);
        setRightOneBackground(R.drawable.icon_msg_setting);
        setRightOneLayoutClickListener(view -> startActivity(new Intent(this, ScheduleSetting.class)));
        setRightTwoVisibility(View.GONE);
        calendarLayout = findViewById(R.id.calendarLayout);
        calendarView = findViewById(R.id.calendarView);
        calendarView.setOnDateSelectedListener(this);
        recyclerView = findViewById(com.zalrevio.common.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleAdapter(this);
        adapter.setBindViewListener(bindViewListener);
        recyclerView.setAdapter(adapter);
        addSchedule = findViewById(R.id.addSchedule);
        // New schedules default to the currently selected day.
        addSchedule.setOnClickListener(view -> ScheduleHelper.createSchedule(ScheduleActivity.this, getSelectDate()));
        monthView = findViewById(R.id.monthView);
        backToday = findViewById(R.id.backToday);
        ViewUtil.enlargeClickRect(backToday);
        backToday.setOnClickListener(view -> {
            java.util.Calendar today = java.util.Calendar.getInstance();
            // java.util.Calendar months run from 0, so one is added for the calendar view.
            calendarView.scrollToCalendar(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH), true);
        });
        // Stays hidden until onDateSelected finds that the selected day is not today.
        backToday.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds one row by its viewType: EMPTY shows a weekday-based placeholder, GROUP shows the day
     * header, EVENT is a system calendar event, and any other value is an app schedule.
     */
    private ScheduleAdapter.BindViewListener bindViewListener = new ScheduleAdapter.BindViewListener() {
        @Override
        public void bindView(ScheduleAdapter.Holder holder, ArrayList<ScheduleV2> items, int position) {
            // Rows that are out of range or null are skipped without binding.
            if (holder == null || !ListUtil.isNotOutOfBounds(items, position)) {
                return;
            }
            ScheduleV2 item = items.get(position);
            if (item == null) {
                return;
            }
            if (item.viewType == ViewType.EMPTY.value()) {
                // The placeholder icon and tip both depend on the weekday of the selected day.
                holder.emptyIcon.setBackgroundResource(ScheduleHelper.getEmptyIconResId(calendarView.getSelectedCalendar().getWeek()));
                holder.emptyTip.setText(ScheduleHelper.getEmptyStrResId(calendarView.getSelectedCalendar().getWeek()));
                holder.emptyCreateSchedule.setOnClickListener(view -> ScheduleHelper.createSchedule(ScheduleActivity.this, getSelectDate()));
            } else if (item.viewType == ViewType.GROUP.value()) {
                // The header shows the selected day as month-day.
                String calendarStr = DateUtils.fillZero(calendarView.getSelectedCalendar().getMonth()) + "-" + DateUtils.fillZero(calendarView.getSelectedCalendar().getDay());
                LogUtil.i(TAG, calendarStr);
                holder.groupName.setText(calendarStr);
            } else if (item.viewType == ViewType.EVENT.value()) {//系统日程
                // The last row has no divider beneath it.
                if (position == items.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                // Times are read as a date in the first ten characters and a time from position
                // eleven. Start shows 00:00 when the event began on an earlier day, its own time
                // when it begins on the selected day, and blank otherwise. End shows its time when
                // it ends on its start day or on the selected day, and 24:00 when it ends later.
                // So an event running from one evening to the morning after next, viewed on the
                // middle day, shows 00:00 to 24:00.
                try {
                    String startDate = item.startTime.substring(0, 10);
                    if (startDate.compareTo(getSelectDate()) < 0) {
                        holder.startTime.setText("00:00");
                    } else if (startDate.compareTo(getSelectDate()) == 0) {
                        holder.startTime.setText(item.startTime.substring(11));
                    } else {
                        holder.startTime.setText("");
                    }
                    String endDate = item.endTime.substring(0, 10);
                    if (endDate.compareTo(startDate) == 0) {
                        holder.endTime.setText(item.endTime.substring(11));
                    } else if (endDate.compareTo(getSelectDate()) == 0) {
                        holder.endTime.setText(item.endTime.substring(11));
                    } else if (endDate.compareTo(getSelectDate()) > 0) {
                        holder.endTime.setText("24:00");
                    } else {
                        holder.endTime.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.content.setText(item.content);
                holder.description.setText(item.description);

                holder.itemView.setOnClickListener(view -> {
                    // Opens the system calendar on this event id; the begin and end extras
                    // identify which occurrence to show.
                    Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, item.scheduleId);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.startTimeMillis);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.endTimeMillis);
                    startActivity(intent);
                });

                // Returning true consumes the long press so the click handler does not also fire.
                holder.itemView.setOnLongClickListener(view -> {
                    showSystemEventPopWindow(item);
                    return true;
                });
            } else {
                // App schedules use the same time rules as system events but show no description
                // and open the in-app detail screen.
                if (position == items.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                try {
                    String startDate = item.startTime.substring(0, 10);
                    String endDate = item.endTime.substring(0, 10);
                    if (startDate.compareTo(getSelectDate()) < 0) {
                        holder.startTime.setText("00:00");
                    } else if (startDate.compareTo(getSelectDate()) == 0) {
                        holder.startTime.setText(item.startTime.substring(11));
                    } else {
                        holder.startTime.setText("");
                    }
                    if (endDate.compareTo(startDate) == 0) {
                        holder.endTime.setText(item.endTime.substring(11));
                    } else if (endDate.compareTo(getSelectDate()) == 0) {
                        holder.endTime.setText(item.endTime.substring(11));
                    } else if (endDate.compareTo(getSelectDate()) > 0) {
                        holder.endTime.setText("24:00");
                    } else {
                        holder.endTime.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.content.setText(item.content);
                holder.itemView.setOnClickListener(view -> {
                    Intent intent = new Intent(ScheduleActivity.this, ScheduleDetailActivity.class);
                    intent.putExtra("schedule", item);
                    startActivity(intent);
                });
                holder.itemView.setOnLongClickListener(view -> {
                    showSchedulePopWindow(item);
                    return true;
                });
            }
        }
    };

    //系统日程长按操作
    private void showSystemEventPopWindow(final ScheduleV2 scheduleV2) {
        // Shows a delete menu for a system event. The dialog is shown before its window content is
        // replaced, and the buttons are looked up afterwards.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new AlertDialog.Builder(this).create();
        popupWindow.show();
        popupWindow.getWindow().setContentView(R.layout.view_system_event_long_click_menu);
        TextView deleteSchedule = popupWindow.findViewById(R.id.deleteSchedule);
        deleteSchedule.setOnClickListener(view -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, scheduleV2.scheduleId);
            // Only the provider row is deleted here; the registered content observer then triggers
            // the reload.
            getContentResolver().delete(deleteUri, null, null);
        });
    }

    /**
     * Shows the modify and delete menu for an app schedule; delete needs a network connection
     * because it goes through the server first.
     */
    private void showSchedulePopWindow(final ScheduleV2 schedule) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new AlertDialog.Builder(this).create();
        popupWindow.show();
        popupWindow.getWindow().setContentView(R.layout.view_schedule_long_click_menu);
        TextView modifySchedule = popupWindow.findViewById(R.id.modifySchedule);
        modifySchedule.setOnClickListener(view -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            ScheduleHelper.editScheduleForResult(ScheduleActivity.this, schedule, false);
        });
        TextView deleteSchedule = (TextView) popupWindow.findViewById(R.id.deleteSchedule);
        deleteSchedule.setOnClickListener(view -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
                ToastUtil.showToastDefault(R.string.no_net);
                return;
            }
            // A non-repeating schedule deletes just itself; a repeating one asks which occurrences
            // to remove and passes that choice on.
            if (schedule.repeatType == RepeatType.NONE.value()) {
                deleteSchedule(schedule, DeleteType.THIS.ordinal());
            } else {
                ScheduleHelper.showRepeatScheduleDeleteDialog(ScheduleActivity.this, popupWindow, deleteType -> deleteSchedule(schedule, deleteType));
            }
        });
    }

    /**
     * Deletes on the server first, then removes the local rows on a new thread so the database
     * work stays off the callback's thread; a failure leaves local rows untouched and shows a
     * toast.
     */
    private void deleteSchedule(ScheduleV2 schedule, int deleteType) {
        showProgressDialog();
        ScheduleHttpService.deleteSchedule(ScheduleActivity.this, schedule, deleteType, (isSuccess, response, scheduleV2, resultDeleteType) -> {
            if (isSuccess) {
                new Thread(() -> {
                    ScheduleHelper.deleteScheduleLocal(scheduleV2, resultDeleteType);
                    hideProgressDialog();
                }).start();
            } else {
                hideProgressDialog();
                ToastUtil.showToastDefault(R.string.sc_delete_fail);
            }
        });
    }

    /**
     * Updates the month label and the back-to-today button, reloads the day, and starts a year
     * sync when the year has changed.
     */
    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        monthView.setText(calendar.getYear() + "-" + calendar.getMonth());
        java.util.Calendar calendarToday = java.util.Calendar.getInstance();
        String format = ScheduleHelper.format1.format(calendarToday.getTime());
        // Dates compare as strings: a selected day before today shows the right-pointing icon, a
        // later day the left-pointing one, and today hides the button.
        if (getSelectDate().compareTo(format) < 0) {
            backToday.setVisibility(View.VISIBLE);
            backToday.setBackgroundResource(R.drawable.icon_right_back_today);
        } else if (getSelectDate().compareTo(format) > 0) {
            backToday.setVisibility(View.VISIBLE);
            backToday.setBackgroundResource(R.drawable.icon_left_back_today);
        } else {
            backToday.setVisibility(View.INVISIBLE);
        }
        onScheduleChanged();
        checkYearChange(calendar.getYear() + "");
    }

    /**
     * 判断年份变化时,拉取服务端数据,并更新本地
     *  @param year
     */
    private void checkYearChange(String year) {
        // The year comparison and update happen under the lock on a pool thread, so only the first
        // selection in a new year starts a sync, and the sync does not overlap a reload.
        executorService.execute(() -> {
            synchronized (searchLocalLock) {
                if (!year.equalsIgnoreCase(currentYear)) {
                    currentYear = year;
                    getAllScheduleSyncFromServer(year);
                }
            }
        });
    }

    /**
     * 同步一年的数据
     *
     * @param year
     */
    private void getAllScheduleSyncFromServer(String year) {
        // Covers the whole year: the server receives the bounds with seconds appended, while the
        // local deletes use the minute-precision strings.
        String start = year + "-01-01 00:00";
        String end = year + "-12-31 23:59";
        // The network call blocks the pool thread, which also holds searchLocalLock, so reloads
        // wait until it returns.
        List<ScheduleV2> scheduleV2List = ScheduleHttpService.getAllScheduleSync(ScheduleActivity.this, start + ":00", end + ":59", yearChangeDeleteType);
        // A failed fetch keeps the local rows.
        if (scheduleV2List == null) {
            return;
        }
        String user_id = (String) SpfUtil.getValue("wzs_user_id", "");
        // The first successful sync clears every row for the user and moves to range mode, so a
        // failed first fetch keeps mode ALL for the next attempt.
        if (yearChangeDeleteType == DeleteType.ALL.ordinal()) {
            yearChangeDeleteType = DeleteType.RANGE_ALL.ordinal();
            ScheduleV2.deleteAll(ScheduleV2.class, "WZS_USER_ID=?", user_id);
        } else {
            // Non-repeating rows overlapping the year are those starting at or before its start
            // and ending at or after it, or starting inside it; repeating rows are matched by the
            // year in the first four characters of their start time.
            ScheduleV2.deleteAll(ScheduleV2.class, "((START_TIME<=? AND END_TIME>=? ) OR (START_TIME>=? AND START_TIME<=?)) AND REPEAT_TYPE=0 AND WZS_USER_ID=?", start, start, start, end, user_id);//范围拉取模式：先删除非重复事件
            ScheduleV2.deleteAll(ScheduleV2.class, "substr(START_TIME,1,4)=? AND REPEAT_TYPE!=0 AND WZS_USER_ID=?", year, user_id);//范围拉取模式：再删除重复事件
        }
        // Rows are saved only when the server returned some; the reload runs either way, since
        // local rows may have been deleted.
        if (!ListUtil.isEmpty(scheduleV2List)) {
            SugarRecord.saveInTx(scheduleV2List);
        }
        mHandler.sendEmptyMessage(SYNC_SERVER_SCHEDULE_FINISH);
    }

    /**
     * Merging system events requires both the preference and the granted permissions.
     */
    private boolean enableMergeSystemEvent() {
        return (boolean) SpfUtil.getValue("sync_calendar", false) && isGranted;
    }

    /**
     * Called by ScheduleHelper listeners, the content observer and permission grants; each call
     * queues one reload of the selected day.
     */
    @Override
    public void onScheduleChanged() {
        getScheduleFromLocalDb();
    }

    /**
     * 获取本地指定日期的日程、年历
     */
    private void getScheduleFromLocalDb() {
        // Captures the selected date once, then loads local rows, appends system events when
        // merging is enabled, and sorts them with CalenderComparator. Each result is posted only
        // if the selection has not moved on during the work.
        executorService.execute(() -> {
            synchronized (searchLocalLock) {
                String selectCalendar = getSelectDate();
                List<ScheduleV2> loaded = ScheduleHelper.getScheduleFromLocalDb(selectCalendar);
                if (enableMergeSystemEvent()) {
                    List<ScheduleV2> calenderEvents = CalenderUtil.INSTANCE.getCalendarEvent(selectCalendar);
                    if (!ListUtil.isEmpty(calenderEvents)) {
                        loaded.addAll(calenderEvents);
                    }
                }
                Collections.sort(loaded, new CalenderComparator());
                schedules = loaded;
                if (selectCalendar.equalsIgnoreCase(getSelectDate())) {
                    mHandler.sendEmptyMessage(LOAD_SCHEDULE_FINISH);
                }
                // Local marks come first, so system marks with the same date key replace them
                // through putAll.
                schemeDate = ScheduleHelper.getRangeScheme(selectCalendar);
                if (enableMergeSystemEvent()) {
                    Map<String, Calendar> systemSchemeDate = CalenderUtil.INSTANCE.getRangeScheme(selectCalendar);
                    if (!systemSchemeDate.isEmpty()) {
                        schemeDate.putAll(systemSchemeDate);
                    }
                }
                if (selectCalendar.equalsIgnoreCase(getSelectDate())) {
                    mHandler.sendEmptyMessage(LOAD_SCHEME_FINISH);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases everything the screen started: the permission subscription, pool tasks (shutdownNow
     * interrupts running ones), the listener, the menu and the observer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (executorService != null) {
            executorService.shutdownNow();
        }
        ScheduleHelper.unregisterScheduleListener(this);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (systemCalenderObserver != null) {
            getContentResolver().unregisterContentObserver(systemCalenderObserver);
            systemCalenderObserver = null;
        }
    }

    /**
     * 系统日历观察者
     */
    class SystemCalenderObserver extends ContentObserver {

        /**
         * Passing mHandler makes onChange run on the handler's thread; any change under the events
         * URI triggers a reload.
         */
        public SystemCalenderObserver() {
            super(ScheduleActivity.this.mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onScheduleChanged();
        }
    }
}
