/*
 * A 24-hour hour-minute wheel dialog built on WheelPicker, working the same way as DatePicker. The
 * range and the selection are set before show(). addWheels clamps the hour and then rebuilds the
 * minutes for it. Turning the hour rebuilds the minute range. onSubmit reports both values as
 * two-digit strings.
 */
package com.zalrevio.pickview;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zalrevio.weizhushou.R;

import java.util.Calendar;

/**
 * 时分选择器（24小时制）
 */
public class TimePicker extends WheelPicker {

    /**
     * 24小时制，小时为0~23
     */
    public static final int HOUR_24 = 3;

    public interface OnTimePickListener {
        /**
         * @param hour   两位小时，如 "08"
         * @param minute 两位分钟，如 "05"
         */
        void onTimePicked(String hour, String minute);
    }

    /**
     * By default the range is the whole day, 00:00 to 23:59.
     */
    private int startHour = 0, startMinute = 0;
    private int endHour = 23, endMinute = 59;
    private int selectedHour, selectedMinute;
    private OnTimePickListener onTimePickListener;
    private NumberPicker hourWheel, minuteWheel;

    /**
     * @param mode 只支持 HOUR_24
     */
    public TimePicker(Activity activity, int mode) {
        super(activity);
        Calendar now = Calendar.getInstance();
        selectedHour = now.get(Calendar.HOUR_OF_DAY);
        selectedMinute = now.get(Calendar.MINUTE);
    }

    public void setRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    public void setSelectedItem(int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.onTimePickListener = listener;
    }

    @Override
    protected void addWheels(LinearLayout wheelLayout) {
        hourWheel = addWheel(wheelLayout, R.string.frame_picker_hour);
        minuteWheel = addWheel(wheelLayout, R.string.frame_picker_minute);
        setWheelRange(hourWheel, startHour, endHour, selectedHour);
        // The clamped hour is read back so that the minute bounds match the wheel.
        selectedHour = hourWheel.getValue();
        refreshMinutes(selectedMinute);
        hourWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            selectedHour = newVal;
            // -1 is used rather than 0 because 0 is a real minute.
            refreshMinutes(isResetWhileWheel() ? -1 : minuteWheel.getValue());
        });
        minuteWheel.setOnValueChangedListener((picker, oldVal, newVal) -> selectedMinute = newVal);
    }

    /**
     * The minutes of the selected hour that lie inside the range. A value of -1 picks the first.
     */
    private void refreshMinutes(int minute) {
        // With a range of 08:30 to 18:15, hour 8 offers minutes 30..59, hour 18 offers 0..15, and
        // every other hour offers 0..59.
        int min = selectedHour == startHour ? startMinute : 0;
        int max = selectedHour == endHour ? endMinute : 59;
        setWheelRange(minuteWheel, min, max, minute < 0 ? min : minute);
        // The clamped minute is read back, so 45 carried into hour 18 above becomes 15.
        selectedMinute = minuteWheel.getValue();
    }

    @Override
    protected void onSubmit() {
        if (onTimePickListener != null) {
            onTimePickListener.onTimePicked(DateUtils.fillZero(selectedHour), DateUtils.fillZero(selectedMinute));
        }
    }
}
