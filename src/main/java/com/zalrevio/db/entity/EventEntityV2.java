/*
 * A queued statistics event as a Sugar ORM row; no field has an initializer, so strings start null
 * and numbers start at zero until the caller fills them.
 */
package com.zalrevio.db.entity;

import com.orm.SugarRecord;

/**
 * 待上传的统计事件
 */
public class EventEntityV2 extends SugarRecord<EventEntityV2> {

    public String wzsUserId;

    public String userId;

    public String tenantId;

    public String deviceId;

    public String eventId;

    /**
     * 见 AnalysisUtil.EventType
     */
    public int eventType;

    /**
     * JSON 文本
     */
    public String eventValue;

    public long startTime;

    /**
     * 未结束时为 AnalysisUtil.DEFAULT_TIME
     */
    public long endTime;
}
