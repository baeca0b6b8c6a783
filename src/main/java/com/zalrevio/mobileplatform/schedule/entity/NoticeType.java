/*
 * Reminder choices; value() gives the int stored in NoticeItem.noticeType, where NONE (0) is the
 * default.
 */
package com.zalrevio.mobileplatform.schedule.entity;

/**
 * @desc 提醒类型
 */

public enum NoticeType {
    NONE(0),//无提醒
    START(1),//准时提醒
    PRE_FIVE(2),//提前多分钟提醒
    PRE_FIFTEEN(3),
    PRE_HALF_HOUR(4),
    PRE_HOUR(5),
    PRE_DAY(6),
    ONE_DAY_AGO(7),//提前多天提醒
    TWO_DAYS_AGO(8),
    ONE_WEEK_AGO(9);

    NoticeType(int arg){
        this.value = arg;
    }

    private int value;

    public int value(){
        return value;
    }
}
