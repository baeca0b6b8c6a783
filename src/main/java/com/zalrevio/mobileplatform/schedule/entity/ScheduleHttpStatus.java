package com.zalrevio.mobileplatform.schedule.entity;

/**
 * @desc 按年份拉取日程的请求状态
 */
public enum ScheduleHttpStatus {
    NONE,//未请求
    FINISH//已完成
}
