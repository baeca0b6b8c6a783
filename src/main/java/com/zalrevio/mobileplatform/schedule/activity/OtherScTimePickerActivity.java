/*
 * Lets the user pick a date and either all-day or a start and end time, and returns them as an
 * activity result. All handlers share the startTime and endTime strings. In all-day mode they are
 * re-formatted through format2 and format13; in timed mode they have the form date, space, HH:mm.
 * The date picker rewrites the date part of both strings and keeps each one's time. Each time
 * picker replaces only the time part of one string. The finish button refuses a start string that
 * sorts after the end string; otherwise it returns startTime, endTime and allDay with RESULT_OK.
 */
package com.zalrevio.mobileplatform.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.schedule.util.ScheduleHelper;
import com.zalrevio.pickview.DatePicker;
import com.zalrevio.pickview.TimePicker;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Decription 时间选择器
 */

public class OtherScTimePickerActivity extends SoftBaseActivity {

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_other_sc_time_picker);

        // initData must run first, because initView parses startTime and endTime to set up the
        // toggle and the date label.
        initData();
        initView();
    }

    private TextView date;
    private String[] weekDayArr;//星期字符串数组
    private String startTime = "";//开始时间
    private String endTime = "";//结束时间
    private boolean allDay = true;//是否全天日程
    private TextView startTimeView;//开始时间控件
    private TextView endTimeView;//结束时间控件

    private void initData() {
        // formatDateLabel indexes this array with DAY_OF_WEEK minus 1. Calendar.SUNDAY is 1, so
        // index 0 holds Sunday's label.
        weekDayArr = getResources().getStringArray(R.array.week_string_array01);

        Intent intent = getIntent();
        if (intent != null) {
            // Intent extras replace the field defaults; allDay stays true when its extra is
            // absent.
            startTime = intent.getStringExtra("startTime");
            endTime = intent.getStringExtra("endTime");
            allDay = intent.getBooleanExtra("allDay", true);
        }
    }

    private void initView() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.sc_choose_date);
        setRightOneVisibility(View.GONE);
        setRightTwoVisibility(View.VISIBLE);
        setRightTwoContent(R.string.finish);
        // The right title button is 20dp tall with a 12dp right margin, both converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(20));
        params.rightMargin = DensityUtils.dip2px(12);
        setRightTwoLayoutParams(params);
        setRightTwoLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is a plain string comparison, which matches time order only when both
                // strings share one zero-padded pattern. For example, "09:30" sorts before "18:00"
                // because '0' < '1'. Equal strings pass.
                if (startTime.compareTo(endTime) > 0) {//开始时间晚于结束时间的时候
                    ToastUtil.showToastDefault(R.string.sc_time_tip);
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("allDay", allDay);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        date = findViewById(R.id.date);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Seeds the date picker with the current start date. One is added because
                    // Calendar.MONTH counts from 0, so a start in March opens the picker at 3. If
                    // parsing fails, the picker silently does not open.
                    Date date = ScheduleHelper.format4.parse(startTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    datePicker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                    datePicker.show();
                } catch (Exception e) {

                }
            }
        });

        allDayToggle = (ImageView) findViewById(R.id.allDayToggle);
        allDayToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing reset=true means that switching into timed mode replaces both times, as
                // described in toggleTimeLayout.
                allDay = !allDay;
                toggleTimeLayout(true);
            }
        });

        divider2 = findViewById(R.id.divider2);
        layout3 = (LinearLayout) findViewById(R.id.layout3);

        startTimeView = (TextView) findViewById(R.id.startTimeView);
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new picker is built on each tap. timeType is set before show() so the
                    // shared callback writes the start field.
                    TimePicker timePicker = initTimePicker();
                    timeType = TIME_TYPE.START;
                    Date date = ScheduleHelper.format4.parse(startTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    timePicker.setSelectedItem(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                    timePicker.show();
                } catch (Exception e) {
                }
            }
        });
        endTimeView = (TextView) findViewById(R.id.endTimeView);
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TimePicker timePicker = initTimePicker();
                    timeType = TIME_TYPE.END;
                    // Same as the start view, but timeType END routes the pick into endTime.
                    Date date = ScheduleHelper.format4.parse(endTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    timePicker.setSelectedItem(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                    timePicker.show();
                } catch (Exception e) {
                }
            }
        });

        initDatePicker();//初始化日期选择器
        // reset=false keeps the incoming times when opening in timed mode. In all-day mode both
        // strings are still re-formatted.
        toggleTimeLayout(false);//初始化开关

        String showDate = formatDateLabel(startTime);
        date.setText(showDate);
    }

    private ImageView allDayToggle;//开关

    private LinearLayout layout3;
    private View divider2;

    /**
     * 切换时间布局
     */
    private void toggleTimeLayout(boolean reset) {
        try {
            // All-day: hide the time row and its divider, then re-format both strings by parsing
            // with format4. If the first parse fails, the end string is left unchanged, and the
            // exception is swallowed.
            if (allDay) {
                allDayToggle.setBackgroundResource(R.drawable.pw_open);
                divider2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);

                startTime = ScheduleHelper.format2.format(ScheduleHelper.format4.parse(startTime));
                endTime = ScheduleHelper.format13.format(ScheduleHelper.format4.parse(endTime));
            } else {
                allDayToggle.setBackgroundResource(R.drawable.pw_close);
                divider2.setVisibility(View.VISIBLE);
                layout3.setVisibility(View.VISIBLE);
                // Turning all-day off with the toggle resets the range to 00:00 to 23:59 on the
                // current dates, discarding earlier time picks; on opening, the given times stay.
                if (reset) {
                    startTime = ScheduleHelper.getTimeDate(startTime) + " " + "00:00";
                    endTime = ScheduleHelper.getTimeDate(endTime) + " " + "23:59";
                }
                // Shows only the HH:mm part of each string in the time views.
                startTimeView.setText(ScheduleHelper.getTimeHHmm(startTime));
                endTimeView.setText(ScheduleHelper.getTimeHHmm(endTime));
            }
        } catch (Exception e) {
        }
    }

    private DatePicker datePicker;

    /**
     * 初始化日期选择器
     */
    private void initDatePicker() {
        datePicker = new DatePicker(this);
        datePicker.setCanceledOnTouchOutside(true);
        datePicker.setUseWeight(true);
        datePicker.setTopPadding(DensityUtils.dip2px(10));
        // The wheel covers the years 2000 through 2050.
        datePicker.setRangeStart(2000, 1, 1);
        datePicker.setRangeEnd(2050, 12, 31);
        datePicker.setResetWhileWheel(false);
        datePicker.setTopLineColor(ContextCompat.getColor(this, R.color.default_divider));
        datePicker.setLabelTextColor(ContextCompat.getColor(this, R.color.bg_dark));
        datePicker.setDividerColor(ContextCompat.getColor(this, R.color.bg_login_normal));
        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(int requestCode, String year, String month, String day) {
                // Both strings move to the picked day and keep their own times. For example, start
                // at 09:00 and end at 18:00 on any days become the picked day at 09:00 and at
                // 18:00.
                String date = year + "-" + month + "-" + day;
                startTime = date + " " + ScheduleHelper.getTimeHHmm(startTime);
                endTime = date + " " + ScheduleHelper.getTimeHHmm(endTime);
                String showDate = formatDateLabel(startTime);
                OtherScTimePickerActivity.this.date.setText(showDate);
            }
        });
    }

    /**
     * 时间类型
     */
    private enum TIME_TYPE {INVALID, START, END}

    /**
     * Stays INVALID until a time view is tapped; while it is INVALID the time callback changes
     * nothing.
     */
    private TIME_TYPE timeType = TIME_TYPE.INVALID;

    /**
     * 初始化时间选择器
     */
    private TimePicker initTimePicker() {
        TimePicker timePicker = new TimePicker(OtherScTimePickerActivity.this, 3);
        timePicker.setUseWeight(false);
        timePicker.setCycleDisable(false);
        timePicker.setResetWhileWheel(false);
        timePicker.setRangeStart(00, 00);
        timePicker.setRangeEnd(23, 59);
        timePicker.setTopLineColor(ContextCompat.getColor(OtherScTimePickerActivity.this, R.color.default_divider));
        timePicker.setLabelTextColor(ContextCompat.getColor(OtherScTimePickerActivity.this, R.color.bg_dark));
        timePicker.setDividerColor(ContextCompat.getColor(OtherScTimePickerActivity.this, R.color.bg_login_normal));
        timePicker.setTextPadding(DensityUtils.dip2px(15));
        timePicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                // Keeps the date part through getTimeDate and swaps in the picked hour and minute.
                String time = hour + ":" + minute;
                if (timeType == TIME_TYPE.START) {
                    startTime = ScheduleHelper.getTimeDate(startTime) + " " + time;
                    startTimeView.setText(time);
                } else if (timeType == TIME_TYPE.END) {
                    endTime = ScheduleHelper.getTimeDate(endTime) + " " + time;
                    endTimeView.setText(time);
                }
            }
        });
        return timePicker;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * 格式化日期标题
     *
     * @param time 时间字符串
     * @return 日期标题
     */
    private String formatDateLabel(String time) {
        StringBuilder sb = new StringBuilder();
        try {
            // The label is the date from format1 plus the weekday name. On a parse failure the
            // builder stays empty, so an empty string is returned.
            Date date = ScheduleHelper.format4.parse(time);
            String d = ScheduleHelper.format1.format(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            int tag = week - 1;
            // DAY_OF_WEEK runs from 1 to 7, so tag runs from 0 to 6. A null or shorter array
            // leaves the weekday blank.
            String weekDay = weekDayArr != null && tag < weekDayArr.length ? weekDayArr[tag] : "";

            sb.append(d).append(" ").append(weekDay);
        } catch (Exception e) {

        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // datePicker is created in initView, so this relies on onCreateView having completed.
        if (datePicker.isShowing()) {
            datePicker.dismiss();
        }
    }
}
