/*
 * Records analytics events in the local database and decides when to start AnalysisService to
 * upload them. The eventTriggered overloads save an event at once, defaulting start time to now
 * and end time to DEFAULT_TIME. Paired events are built by eventTriggeredStart, held in a static
 * map under a caller's request code, and saved by eventTriggeredEnd with the end time filled in.
 * eventReport starts the service only from a top activity, after the main page has shown, and
 * while the uploading flag that AnalysisService maintains is false.
 */
package com.zalrevio.mobileplatform.analysis;

import android.app.Activity;
import android.content.Intent;

import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.util.DeviceUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.entity.EventEntityV2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalysisUtil {

    /**
     * End-time sentinel for events without an end; uploadEvents leaves out end_time when it sees
     * this value.
     */
    public static final int DEFAULT_TIME = -1;

    // 统计事件类型
    public enum EventType {
        // 计数类型
        EVENT_TYPE_COUNT(0),
        // 计时类型
        EVENT_TYPE_VALUE(1);
        private int value;

        public int getValue() {
            return value;
        }

        EventType(int value) {
            this.value = value;
        }
    }

    private static AnalysisUtil instance;

    private AnalysisUtil() {

    }

    public static void init() {
        AnalysisUtil.getInstance();
    }

    public static AnalysisUtil getInstance() {
        // Synchronizing on the class makes concurrent first calls share one instance.
        synchronized (AnalysisUtil.class) {
            if (null == instance) {
                instance = new AnalysisUtil();
            }
            return instance;
        }
    }

    // 用于暂存开始时间和结束时间均有的计数/计时类型事件
    private static Map<Integer, EventEntityV2> continuedEventMap = new HashMap<>();

    // 上传数据标记
    private boolean uploading = false;

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    private static void saveData(String eventId, EventType eventType, JSONObject eventValue, long startTime, long endTime) {
        buildData(eventId, eventType, eventValue, startTime, endTime).save();
    }

    /**
     * User, tenant and device ids are read when the entity is built, so a paired event carries the
     * ids current at its start. A null eventValue leaves the field unset, and uploadEvents then
     * sends an empty JSON object.
     */
    private static EventEntityV2 buildData(String eventId, EventType eventType, JSONObject eventValue, long startTime, long endTime) {
        EventEntityV2 entity = new EventEntityV2();
        entity.wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");
        entity.userId = (String) SpfUtil.getValue("user_id", "");
        entity.tenantId = (String) SpfUtil.getValue("tenant_id", "");
        entity.deviceId = DeviceUtil.getDeviceIdWithMD5();
        entity.eventId = eventId;
        entity.eventType = eventType.getValue();
        if (null != eventValue) {
            entity.eventValue = StringUtils.getNoneNullString(eventValue.toString());
        }
        entity.startTime = startTime;
        entity.endTime = endTime;
        return entity;
    }

    public static void eventTriggered(String eventId, EventType eventType, JSONObject eventValue, long startTime, long endTime) {
        // getInstance always returns an instance, so this check always passes.
        if (null != AnalysisUtil.getInstance()) {
            AnalysisUtil.getInstance();
            saveData(eventId, eventType, eventValue, startTime, endTime);
        }
    }

    public static void eventTriggered(String eventId, EventType eventType, long startTime, long endTime) {
        eventTriggered(eventId, eventType, null, startTime, endTime);
    }

    public static void eventTriggered(String eventId, EventType eventType, JSONObject object) {
        eventTriggered(eventId, eventType, object, System.currentTimeMillis(), DEFAULT_TIME);
    }

    public static void eventTriggered(String eventId, EventType eventType) {
        eventTriggered(eventId, eventType, null, System.currentTimeMillis(), DEFAULT_TIME);
    }

    /**
     * 用于暂存开始时间和结束时间均有的计数/计时类型事件, 使用eventTriggeredEnd后清空Map中的事件
     *
     * @param eventId     事件id
     * @param eventType   事件类型
     * @param requestCode 请求码
     */
    public static void eventTriggeredStart(String eventId, EventType eventType, int requestCode) {
        EventEntityV2 entity = buildData(eventId, eventType, null, System.currentTimeMillis(), DEFAULT_TIME);
        continuedEventMap.put(requestCode, entity);
    }

    /**
     * 记录暂存事件的结束时间并保存, 然后从Map中移除此事件
     *
     * @param requestCode 请求码
     */
    public static void eventTriggeredEnd(int requestCode) {
        // An end with no matching start does nothing. For example, starting with
        // MIC_APP_USE_TIME_REQUEST_CODE at time t and ending with the same code at t+8000 saves an
        // event spanning 8000 ms.
        if (continuedEventMap.containsKey(requestCode)) {
            EventEntityV2 entity = continuedEventMap.get(requestCode);
            if (null != entity) {
                entity.endTime = System.currentTimeMillis();
                entity.save();
                continuedEventMap.remove(requestCode);
            }
        }
    }

    /**
     * The parameter shadows the field; the public overload passes the current flag value. Any
     * exception from finding the activity or starting the service is printed and ignored.
     */
    private void eventReport(boolean uploading) {
        try {
            Activity activity = MyActivityManager.getActivityManager().getTopActivity();
            if ((null != activity)
                    // 在主页显示后再进行埋点分析
                    && MySoftCommonDataManager.getInstance().isMainPageShowed()
                    // 正在上传分析数据时不再启动 service 上传分析数据
                    && !uploading) {
                activity.startService(new Intent(activity, AnalysisService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void eventReport() {
        if (null != AnalysisUtil.getInstance()) {
            AnalysisUtil.getInstance().eventReport(AnalysisUtil.getInstance().isUploading());
        }
    }
}
