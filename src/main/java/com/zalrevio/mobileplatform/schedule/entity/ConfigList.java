/*
 * Names the schedule configuration keys; getValue returns the request string each constant
 * carries.
 */
package com.zalrevio.mobileplatform.schedule.entity;

/**
 * @desc 日程配置项（get-schedule-config 的 config_list）
 */
public enum ConfigList {
    ALL_DAY_TIME_RANGES("all_day_time_ranges");//全天日程的时间范围

    ConfigList(String arg) {
        this.value = arg;
    }

    /**
     * Set once per constant by the constructor; no setter changes it.
     */
    private String value;

    public String getValue() {
        return value;
    }
}
