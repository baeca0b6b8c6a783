/*
 * Decides whether the gesture-password lock screen should be shown, keeping its state in SpfUtil
 * storage. The gesture cypher and its open flag are stored per user, under a file name prefixed
 * with the stored "wzs_user_id", while the interval start time uses one shared name. needShowLock
 * combines these with the in-memory enable switch, the login result from AppProcessControlUtil
 * and, when "isDelayLock" is on, whether the interval has passed since setGestureTimePoint last
 * ran.
 */
package com.zalrevio.mobileplatform.app;

import android.text.TextUtils;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.AppProcessControlUtil;

public class LockUtil {

    /**
     * 手势密码间隔计时起点的存储键
     */
    private static final String GESTURE_INTERVAL_START = "gesture_interval_start";
    /**
     * Cache of the interval start; getGestureTimePoint reloads it from storage on every call, so
     * the stored value is what counts.
     */
    public static long gestureTimePoint = 0L;
    public static final int DEFAULT_INTERVAL_TIME = 30;

    /**
     * Interval in milliseconds, read once when the class loads; updateGestureIntervalTime keeps it
     * in step with the stored seconds.
     */
    public static int GESTURE_INTERVAL_TIME = getGestureIntervalTime();

    /**
     * Held only in memory, so it starts as true each time the class is loaded.
     */
    private static boolean controlEnableLock = true;

    public static boolean isControlEnableLock() {
        return controlEnableLock;
    }

    public static void setControlEnableLock(boolean enableLock) {
        controlEnableLock = enableLock;
    }

    public static void setGestureTimePoint() {
        gestureTimePoint = System.currentTimeMillis();
        setLockIntervalStart(gestureTimePoint);
    }

    public static long getGestureTimePoint () {
        gestureTimePoint = getLockIntervalStart();

        // Zero means no start was ever stored; returning the current time makes isOverTime report
        // false rather than expired.
        if (gestureTimePoint == 0) {
            return System.currentTimeMillis();
        }
        return gestureTimePoint;
    }

    public static boolean isOverTime () {
        // Example: with the default 30000 ms, a start stored 31 s ago gives 31000 > 30000, so the
        // lock is due.
        return System.currentTimeMillis() - getGestureTimePoint() > GESTURE_INTERVAL_TIME;
    }

    public static long getLockIntervalStart() {
        return (long) SpfUtil.getValue("_" + KEY_STR_SPNAME_GESTURE, GESTURE_INTERVAL_START, 0L);
    }

    public static void setLockIntervalStart(long millisecond) {
         SpfUtil.setValue("_" + KEY_STR_SPNAME_GESTURE, GESTURE_INTERVAL_START, millisecond);
    }

    //-----------------------------------手势密码保存和获取密文------------------------------------
    private static final String KEY_STR_SPNAME_GESTURE = "key_name_pwgesure";// 手势密码存储文件名
    private static final String KEY_STR_GESTURE_CYPHER = "key_pwgesure_cypher";// 手势密码密文
    private static final String KEY_INT_GESTURE_IS_OPEN = "key_pwgesure_is_open";// 手势界面是否打开

    /**
     * 保存手势密码的密文
     */
    public static Boolean saveGesturePwCypher(String gestureCypher) {
        String KEY_STR_SPNAME_GESTURE_WITH_ID = SpfUtil.getValue("wzs_user_id", "") + "_" + KEY_STR_SPNAME_GESTURE;
        return SpfUtil.setValue(KEY_STR_SPNAME_GESTURE_WITH_ID, KEY_STR_GESTURE_CYPHER, gestureCypher);
    }

    /**
     * 保存手势密码打开状态
     */
    public static void saveGesturePwOpenState(boolean isOpen) {
        String KEY_STR_SPNAME_GESTURE_WITH_ID = SpfUtil.getValue("wzs_user_id", "") + "_" + KEY_STR_SPNAME_GESTURE;
        SpfUtil.setValue(KEY_STR_SPNAME_GESTURE_WITH_ID, KEY_INT_GESTURE_IS_OPEN, isOpen);
    }

    /**
     * 获取手势密码的密文
     */
    public static String getGesturePwCypher() {
        String KEY_STR_SPNAME_GESTURE_WITH_ID = SpfUtil.getValue("wzs_user_id", "") + "_" + KEY_STR_SPNAME_GESTURE;
        return (String) SpfUtil.getValue(KEY_STR_SPNAME_GESTURE_WITH_ID, KEY_STR_GESTURE_CYPHER, "");
    }

    /**
     * 获取手势密码是否打开
     */
    public static boolean getGesturePwOpenState() {
        String KEY_STR_SPNAME_GESTURE_WITH_ID = SpfUtil.getValue("wzs_user_id", "") + "_" + KEY_STR_SPNAME_GESTURE;
        return (boolean) SpfUtil.getValue(KEY_STR_SPNAME_GESTURE_WITH_ID, KEY_INT_GESTURE_IS_OPEN, false);
    }

    /**
     * With the cypher empty, needShowLock then returns false for this user.
     */
    public static void clearGesturePw() {
        saveGesturePwCypher("");
        saveGesturePwOpenState(false);
    }

    private static final String DELAY_LOCK = "isDelayLock";

    public static boolean needShowLock() {

        // The delay flag defaults to true; when it is off, the elapsed-time check is dropped and
        // the lock shows whenever a gesture is set and open, locking is enabled and the last login
        // succeeded.
        if ((Boolean) SpfUtil.getValue(DELAY_LOCK, true)) {
            return !TextUtils.isEmpty(getGesturePwCypher()) && controlEnableLock
                    && getGesturePwOpenState() && isOverTime()
                    && AppProcessControlUtil.isLoginSuccessLast();
        } else {
            return !TextUtils.isEmpty(getGesturePwCypher()) && controlEnableLock
                    && getGesturePwOpenState()
                    && AppProcessControlUtil.isLoginSuccessLast();
        }
    }


    public static int getGestureIntervalTime() {
        // The stored value is in seconds, so 45 becomes 45000 ms; non-positive values fall back to
        // 30 s.
        int delayUnLockTime = (int) SpfUtil.getValue("gesture_time_interval", DEFAULT_INTERVAL_TIME) * 1000;
        if (delayUnLockTime <= 0) {
            return DEFAULT_INTERVAL_TIME * 1000;
        } else {
            return delayUnLockTime;
        }
    }

    public static void updateGestureIntervalTime(int second) {
        // Non-positive input resets both the cached milliseconds and the stored seconds to the 30
        // s default.
        if (second <= 0) {
            GESTURE_INTERVAL_TIME = DEFAULT_INTERVAL_TIME * 1000;
            SpfUtil.setValue("gesture_time_interval", DEFAULT_INTERVAL_TIME);
        } else {
            GESTURE_INTERVAL_TIME = second * 1000;
            SpfUtil.setValue("gesture_time_interval", second);
        }
    }
}
