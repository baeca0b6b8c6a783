package com.zalrevio.mobileplatform.schedule.entity;

/**
 * @desc 重复事件结束方式，按 ordinal 存取（repeat_limit_type）
 */
public enum RepeatLimitType {
    ALWAYS//一直重复
}
