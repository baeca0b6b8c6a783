package com.zalrevio.mobileplatform.schedule.entity;

/**
 * @desc 是否全天日程，按 ordinal 存取（is_select_all_day）
 */
public enum ALL_DAY_STATUS {
    CLOSE,//非全天
    OPEN//全天
}
