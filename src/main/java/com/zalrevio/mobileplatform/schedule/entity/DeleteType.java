package com.zalrevio.mobileplatform.schedule.entity;

/**
 * @desc 删除/缓存清理方式，按 ordinal 使用，重复日程删除时作为 type 发给服务端
 */
public enum DeleteType {
    THIS,//仅此日程
    THIS_NEXT,//此日程及以后
    ALL,//全部
    RANGE_ALL//截止日期所在年份的全部
}
