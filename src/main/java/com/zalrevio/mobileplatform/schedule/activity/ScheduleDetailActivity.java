/*
 * Shows one schedule passed in the launching Intent, refreshes it from the server, and lets its
 * owner edit or delete it. onCreateView runs initData, initView and getScheduleDetail in that
 * order: initData must set schedule and editable before initView decides whether to show the menu
 * button and renders the passed copy at once. The network callback then overwrites fields on that
 * same schedule object and redraws. The drop menu leads either to the edit screen, whose
 * request-code-1 result onActivityResult loads back in, or to deletion, which asks the server to
 * delete the schedule, removes the local copy on a worker thread and closes the screen.
 */
package com.zalrevio.mobileplatform.schedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.db.entity.ScheduleV2;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.schedule.entity.DeleteType;
import com.zalrevio.mobileplatform.schedule.entity.RepeatType;
import com.zalrevio.mobileplatform.schedule.http.ScheduleHttpService;
import com.zalrevio.mobileplatform.schedule.util.ScheduleHelper;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

/**
 * 日程详情界面
 */

public class ScheduleDetailActivity extends SoftBaseActivity {
    /**
     * Shared by every method here: rendered by loadScheduleView, patched in place by the detail
     * callback, replaced wholesale by onActivityResult, and passed to the edit and delete calls.
     */
    private ScheduleV2 schedule;
    private TextView content;
    private TextView time;
    private TextView noticeType;
    private View repeatDivider;
    private LinearLayout repeatLayout;
    private TextView repeatType;
    private LinearLayout businessLayout;
    private TextView businessLabel;
    private View noticeDivider;
    private ScrollView rootView;
    private View popView;
    private PopupWindow dropMenu;
    private AlertDialog popupWindow;

    //日程权限
    private boolean editable = true;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_schedule_detail);
        initData();
        initView();
        getScheduleDetail();
    }

    /**
     * editable ends up true only when the schedule exists, carries a non-empty wzsUserId and that
     * id equals the stored "wzs_user_id" ignoring case. For example, a stored "AB12" and a
     * schedule id "ab12" still count as the owner.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            schedule = intent.getParcelableExtra("schedule");

            // The empty default can never match, because the check below rejects an empty schedule
            // id before comparing.
            String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");
            if (schedule == null || TextUtils.isEmpty(schedule.wzsUserId) || !wzsUserId.equalsIgnoreCase(schedule.wzsUserId)) {
                editable = false;
            } else {
                editable = true;
            }

        }
    }

    private void initView() {
        setDividerVisibility(View.VISIBLE);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.schedule);
        setRightTwoVisibility(View.GONE);


        // Only the owner gets the menu button, so non-owners have no way to reach editing or
        // deletion from this screen.
        if (editable) {
            setRightOneVisibility(View.VISIBLE);
            setRightOneBackground(R.drawable.btn_contact_detail);
            setRightOneLayoutClickListener(view -> toggleDropMenu());
        } else {
            setRightOneVisibility(View.GONE);
        }

        content = findViewById(R.id.content);
        time = findViewById(R.id.time);
        noticeType = findViewById(R.id.noticeType);
        repeatDivider = findViewById(R.id.repeatDivider);
        repeatLayout = findViewById(R.id.repeatLayout);
        repeatType = findViewById(R.id.repeatType);
        businessLayout = findViewById(R.id.businessLayout);
        businessLabel = findViewById(R.id.businessLabel);
        noticeDivider = findViewById(R.id.noticeDivider);
        rootView = findViewById(R.id.rootView);
        // Draws the passed-in copy straight away, so the screen has content before the server
        // reply arrives.
        loadScheduleView();
    }

    /**
     * With no network it only shows a toast, and the locally passed copy stays on screen. The
     * callback's view changes are posted with runOnUiThread.
     */
    private void getScheduleDetail() {
        NetWorkUtil.NetType netType = NewHttpUtil.getInstance().getNetStatus();
        if (netType == NetWorkUtil.NetType.noneNet) {
            ToastUtil.showToastDefault(R.string.no_net);
        } else {
            // On success, server fields are copied into the existing object instead of replacing
            // it, so fields not listed here, such as wzsUserId, keep their passed-in values.
            ScheduleHttpService.getScheduleDetail(this, schedule, (isSuccess, baseHttpResponse, newSchedule) -> {
                if (isSuccess) {
                    if (newSchedule != null && schedule != null) {
                        schedule.content = newSchedule.content;
                        schedule.noticeType = newSchedule.noticeType;
                        schedule.appCode = newSchedule.appCode;
                        schedule.repeatType = newSchedule.repeatType;
                        // repeatType is copied before the time checks below, so those checks test
                        // the server's repeat type. A schedule passed in as repeating that the
                        // server now reports as non-repeating has its start and end replaced.
                        schedule.repeatLimitType = newSchedule.repeatLimitType;
                        //不重复日程或本地时间为空时，用新数据的时间覆盖
                        if (schedule.repeatType == RepeatType.NONE.value() || TextUtils.isEmpty(schedule.startTime))
                            schedule.startTime = newSchedule.startTime;
                        if (schedule.repeatType == RepeatType.NONE.value() || TextUtils.isEmpty(schedule.endTime))
                            schedule.endTime = newSchedule.endTime;
                        schedule.originalStartTime = newSchedule.originalStartTime;
                        schedule.originalEndTime = newSchedule.originalEndTime;
                        schedule.repeatFreq = newSchedule.repeatFreq;
                        schedule.repeatInterval = newSchedule.repeatInterval;
                        schedule.openUrl = newSchedule.openUrl;
                        schedule.allDay = newSchedule.allDay;
                        schedule.repeatDelete = newSchedule.repeatDelete;
                        schedule.repeatUntilTime = newSchedule.repeatUntilTime;
                        schedule.repeatCount = newSchedule.repeatCount;
                        runOnUiThread(() -> loadScheduleView());
                    }
                } else {
                    if (baseHttpResponse != null) {
                        // A failed reply with code 0 is shown as a schedule that no longer exists.
                        // The menu is hidden and the whole scroll content is replaced by one
                        // centred message, either the server's text or the default deleted tip.
                        if (baseHttpResponse.code == 0) {
                            runOnUiThread(() -> {
                                setRightOneVisibility(View.GONE);
                                rootView.removeAllViews();
                                TextView textView = new TextView(this);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.gravity = Gravity.CENTER;
                                textView.setLayoutParams(params);
                                if (TextUtils.isEmpty(baseHttpResponse.message)) {
                                    textView.setText(R.string.sc_deleted_tip);
                                } else {
                                    textView.setText(baseHttpResponse.message);
                                }
                                textView.setTextColor(ContextCompat.getColor(ScheduleDetailActivity.this, R.color.main_text_right_color));
                                textView.setTextSize(15f);
                                Drawable drawable = ContextCompat.getDrawable(ScheduleDetailActivity.this, R.drawable.icon_report_none);
                                // setCompoundDrawables draws using the drawable's existing bounds,
                                // so they must be set first or the icon would have zero size.
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                textView.setCompoundDrawables(null, drawable, null, null);
                                textView.setCompoundDrawablePadding(DensityUtils.dip2px(20));
                                textView.setGravity(Gravity.CENTER);
                                rootView.addView(textView);
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing when schedule is null. It is called again after each refresh or edit result, so
     * it sets every view on each call instead of only filling empty ones.
     */
    private void loadScheduleView() {
        if (schedule != null) {
            content.setText(schedule.content);

            String start = getString(R.string.start);
            String startTime = schedule.startTime;
            String end = getString(R.string.end);
            String endTime = schedule.endTime;
            // With labels "Start" and "End" and times "09:00" and "10:00", this produces
            // "Start:09:00" and "End:10:00" on two lines.
            time.setText(start + ":" + startTime + "\n" + end + ":" + endTime);

            ScheduleHelper.setNoticeTypeLabel(getBaseContext(), noticeType, schedule);

            repeatType.setText(ScheduleHelper.repeatTypeMap.get(schedule.repeatType));

            // The business row appears only for an appCode other than "20005" that also has a
            // non-empty openUrl. When it shows, the notice divider is hidden. Otherwise the
            // divider shows and the business row is hidden.
            if (!schedule.appCode.equalsIgnoreCase("20005") && !TextUtils.isEmpty(schedule.openUrl)) {
                noticeDivider.setVisibility(View.GONE);
                businessLayout.setVisibility(View.VISIBLE);
                // The lambda reads schedule.openUrl when it is clicked, not when it is bound, so
                // it follows later changes to the field. The source passed to the web page is the
                // business-detail label and the schedule label joined by "|".
                businessLabel.setOnClickListener(view -> {
                    String source = getString(R.string.sc_business_detail) + "|" + getString(R.string.schedule);
                    JumpParam jumpParam = new JumpParam(this, schedule.openUrl);
                    jumpParam.setSource(source);
                    WebAppActivity.jumpToWebPage(jumpParam);
                });
            } else {
                noticeDivider.setVisibility(View.VISIBLE);
                businessLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * The popup view and window are built once and reused. The fourth constructor argument makes
     * the window focusable, and setting a background together with outside-touchable lets taps
     * outside dismiss it.
     */
    private void toggleDropMenu() {
        if (popView == null) {
            popView = LayoutInflater.from(this).inflate(R.layout.view_contact_detail_drop_menu, null);
        }
        if (dropMenu == null) {
            dropMenu = new PopupWindow(popView, DensityUtils.dip2px(230), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        dropMenu.setBackgroundDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_contact_detail_drop_menu));
        dropMenu.setOutsideTouchable(true);
        // Listeners are attached only while the menu is closed, just before it is opened below.
        // Calling the method while it is open only dismisses it.
        if (!dropMenu.isShowing()) {
            TextView editScheduleMenu = popView.findViewById(R.id.first);
            editScheduleMenu.setText(R.string.modify_schedule);
            editScheduleMenu.setOnClickListener(view -> {
                if (dropMenu != null && dropMenu.isShowing()) {
                    dropMenu.dismiss();
                }
                ScheduleHelper.editScheduleForResult(ScheduleDetailActivity.this, schedule, true);
            });
            TextView deleteScheduleMenu = popView.findViewById(R.id.third);
            deleteScheduleMenu.setText(R.string.delete_schedule);
            deleteScheduleMenu.setOnClickListener(view -> {
                if (dropMenu != null && dropMenu.isShowing()) {
                    dropMenu.dismiss();
                }
                NetWorkUtil.NetType netType = NewHttpUtil.getInstance().getNetStatus();
                if (netType == NetWorkUtil.NetType.noneNet) {
                    ToastUtil.showToastDefault(R.string.no_net);
                } else {
                    // A non-repeating schedule is deleted straight away with the THIS type. A
                    // repeating one first opens a dialog, and the type chosen there is passed on
                    // to deleteSchedule.
                    if (schedule.repeatType == RepeatType.NONE.value()) {
                        deleteSchedule(DeleteType.THIS.ordinal());
                    } else {
                        ScheduleHelper.showRepeatScheduleDeleteDialog(ScheduleDetailActivity.this, popupWindow, type -> deleteSchedule(type));
                    }
                }
            });
        }
        if (dropMenu.isShowing()) {
            dropMenu.dismiss();
        } else {
            // Shifts the menu right by the screen width minus its 230dp width. For example, on a
            // 1080px screen at density 3 that is 1080 - 690 = 390px. The small negative y offset
            // pulls it up over the header's bottom edge.
            dropMenu.showAsDropDown(mHeadView, DensityUtils.screenWidth - DensityUtils.dip2px(230), DensityUtils.dip2px(-0.7f));
        }
    }

    /**
     * The progress dialog stays up until the server answers. The callback's own schedule and
     * deleteType parameters shadow the field and are what the local removal uses. On failure the
     * screen stays open with a toast.
     */
    private void deleteSchedule(int type) {
        showProgressDialog();
        ScheduleHttpService.deleteSchedule(ScheduleDetailActivity.this, schedule, type, (isSuccess, baseHttpResponse, schedule, deleteType) -> {
            if (isSuccess) {
                // Local removal runs on a new thread, and finish is posted to the UI thread only
                // after that removal returns.
                new Thread(() -> {
                    ScheduleHelper.deleteScheduleLocal(schedule, deleteType);
                    hideProgressDialog();
                    runOnUiThread(() -> finish());
                }).start();
            } else {
                hideProgressDialog();
                ToastUtil.showToastDefault(R.string.sc_delete_fail);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and non-null data is handled. The returned schedule
        // replaces the field entirely and the view is redrawn from it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                schedule = data.getParcelableExtra("schedule");
                loadScheduleView();
            }
        }
    }
}
