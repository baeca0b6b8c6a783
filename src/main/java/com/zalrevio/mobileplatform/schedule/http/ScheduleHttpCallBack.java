/*
 * Receives a save or detail request's success flag, the server response and the schedule involved.
 */
package com.zalrevio.mobileplatform.schedule.http;

import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.db.entity.ScheduleV2;

/**
 * 日程保存、详情接口回调
 */
public interface ScheduleHttpCallBack {
    void onResult(boolean isSuccess, NewHttpUtil.BASE_RESPONSE response, ScheduleV2 schedule);
}
