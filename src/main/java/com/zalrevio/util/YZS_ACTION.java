/*
 * Each constant holds one fixed action URI, set by the constructor and read back through value().
 */
package com.zalrevio.util;

/**
 * 消息中可执行的应用内动作（scheme://authority/path，参数在 query 中）
 */
public enum YZS_ACTION {
    /** 日程详情：id、begin_time、end_time（秒） */
    SCHEDULE_DETAIL("weizhushou://action/schedule/detail"),
    /** 写汇报 */
    WRITE_REPORT("weizhushou://action/report/write"),
    /** 汇报详情：report_id */
    REPORT_DETAIL("weizhushou://action/report/detail");

    private final String value;

    YZS_ACTION(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
