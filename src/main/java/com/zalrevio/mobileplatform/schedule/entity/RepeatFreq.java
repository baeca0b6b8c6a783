/*
 * value() returns the string sent for each frequency, which matches the constant's name, e.g.
 * WEEKDAY gives "WEEKDAY".
 */
package com.zalrevio.mobileplatform.schedule.entity;

/**
 * @desc 重复频率（repeat_freq）
 */
public enum RepeatFreq {
    DAILY("DAILY"),//每日
    WEEKLY("WEEKLY"),//每周
    MONTHLY("MONTHLY"),//每月
    YEARLY("YEARLY"),//每年
    WEEKDAY("WEEKDAY");//工作日

    RepeatFreq(String arg) {
        this.value = arg;
    }

    private String value;

    public String value() {
        return value;
    }
}
