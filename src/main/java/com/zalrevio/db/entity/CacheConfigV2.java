/*
 * One Sugar ORM row of schedule settings; each new instance takes tenantId and wzsUserId from
 * SpfUtil at construction, and the all-day times start at the CacheUtil defaults.
 */
package com.zalrevio.db.entity;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.db.CacheUtil;
import com.orm.SugarRecord;

/**
 * 当前用户在当前租户下的日程配置（每个租户和用户一行）
 */
public class CacheConfigV2 extends SugarRecord<CacheConfigV2> {

    public String tenantId = (String) SpfUtil.getValue("tenant_id", "");

    public String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");

    /**
     * 是否全天
     */
    public Integer allDay;

    /**
     * 全天日程的时间段，"HH:mm"
     */
    public String allDayStartTime = CacheUtil.DEFAULT_START_TIME;

    public String allDayEndTime = CacheUtil.DEFAULT_END_TIME;

    /**
     * 提醒方式
     */
    public Integer noticeType;
}
