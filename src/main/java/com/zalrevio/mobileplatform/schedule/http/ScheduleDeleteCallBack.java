/*
 * Reports a schedule delete request's outcome, with the server response, the schedule and the
 * deletion mode chosen.
 */
package com.zalrevio.mobileplatform.schedule.http;

import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.db.entity.ScheduleV2;

/**
 * 日程删除接口回调，deleteType 为 DeleteType 的 ordinal
 */
public interface ScheduleDeleteCallBack {
    void onResult(boolean isSuccess, NewHttpUtil.BASE_RESPONSE response, ScheduleV2 schedule, int deleteType);
}
