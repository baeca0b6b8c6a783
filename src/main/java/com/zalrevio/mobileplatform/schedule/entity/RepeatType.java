package com.zalrevio.mobileplatform.schedule.entity;

/**
 * @desc 重复类型
 */

public enum RepeatType {
    /**
     * Items store these as ints, so renumbering changes their meaning. NONE (0) is RepeatItem's
     * default.
     */
    NONE(0),//无
    WEEKDAY(1),//每个工作日
    EVERY_DAY(2),//每天
    EVERY_WEEK(3),//每周
    EVERY_TWO_WEEKS(4),//每两周
    EVERY_MONTH(5),//每月
    EVERY_YEAR(6),//每年
    CUSTOM(7);//自定义

    RepeatType(int arg){
        this.value = arg;
    }

    private int value;

    public int value(){
        return value;
    }
}
