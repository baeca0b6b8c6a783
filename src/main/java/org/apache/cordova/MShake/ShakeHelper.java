/*
 * Accelerometer listener that detects shakes. start lazily gets the sensor manager, accelerometer
 * and vibrator from the activity, then registers at UI rate; stop unregisters. onSensorChanged
 * samples at most every 150 ms and removes 9.8 from z. A value above 19 on any axis counts as a
 * shake, handled at most once per callbackDelay. It calls the optional ResultCallBack, and when
 * the activity is visible it sends code 1 with the callback kept open and vibrates. An init call
 * must come before startWatchShake, because start does nothing without an activity.
 */
package org.apache.cordova.MShake;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.zalrevio.mobileplatform.activity.SoftBaseActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/**
 * 摇一摇实现类
 */
public class ShakeHelper implements SensorEventListener {

    /**
     * 传感器管理者
     */
    private SensorManager mSensorManager;
    /**
     * 传感器
     */
    private Sensor mSensor;
    /**
     * 传感器检测间隔（毫秒）
     */
    public static final int FREQUENCY = 150;
    /**
     * 震动器
     */
    private Vibrator vibrator;
    /**
     * Compared against the absolute value of each axis: x = 20 counts as a shake, 18 does not.
     */
    private static final int SENSITIVITY = 19;
    /**
     * 当前页面
     */
    private Activity activity;
    /**
     * 上一次感应事件传感器，时间戳
     */
    private long lastSensorChangeTime = 0;
    /**
     * 保持本地回调
     */
    private CallbackContext callbackContext;
    /**
     * 是否震动
     */
    private boolean vibrating = true;
    /**
     * 上一次回调的时间
     */
    private long lastSendCallBackTime;
    /**
     * 延迟回调时间
     */
    private int callbackDelay = CALL_BACK_DELAY;
    /**
     * 默认回调时间
     */
    public static final int CALL_BACK_DELAY = 3000;
    /**
     * 回调的接口文件
     */
    private ResultCallBack resultCallBack;

    /**
     * 摇一摇触发时的回调
     */
    public interface ResultCallBack {
        void shake();
    }

    /**
     * Sets only activity, vibrating and resultCallBack; callbackContext and callbackDelay keep
     * their earlier values (3000 if never set).
     */
    public void init(Activity activity, boolean vibrating, ResultCallBack resultCallBack) {
        this.activity = activity;
        this.vibrating = vibrating;
        this.resultCallBack = resultCallBack;
    }

    public void init(Activity activity, CallbackContext callbackContext, int callbackDelay, boolean vibrating) {
        initData(activity, callbackContext, callbackDelay, vibrating);
    }

    private void initData(Activity activity, CallbackContext callbackContext, int callbackDelay, boolean vibrating) {
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.callbackDelay = callbackDelay;
        this.vibrating = vibrating;
    }

    public void startWatchShake() {
        start();
    }

    private void start() {
        if (null != activity) {
            if (null == mSensorManager) {
                mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            }
            if (null == mSensor) {
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            if (null == vibrator) {
                vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
            }
            // Unregistering first keeps repeated start calls from registering the listener twice.
            mSensorManager.unregisterListener(this);
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void clearWatchShake() {
        stop();
    }

    private void stop() {
        if (null != mSensorManager) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent Event) {
        // 获取传感器类型
        int sensorType = Event.sensor.getType();
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {//加速度传感器
            //现在检测时间
            long currentUpdateTime = System.currentTimeMillis();
            //两次检测的时间间隔
            long timeInterval = currentUpdateTime - lastSensorChangeTime;
            //判断是否达到了检测时间间隔
            if (timeInterval < FREQUENCY) return;
            // 现在的时间变成last时间
            lastSensorChangeTime = currentUpdateTime;
            //x轴方向的重力加速度，向右为正
            float x = Event.values[0];
            //y轴方向的重力加速度，向前为正
            float y = Event.values[1];
            //z轴方向的重力加速度，向上为正
            float z = Event.values[2] - 9.8f;
            if (Math.abs(x) > SENSITIVITY || Math.abs(y) > SENSITIVITY || Math.abs(z) > SENSITIVITY) {
                //达到物理加速度
                try {
                    // Example with delay 3000: after a reply at 3000 ms, a shake at 5000 is
                    // ignored (2000 < 3000) and one at 6000 is handled.
                    if (currentUpdateTime - lastSendCallBackTime >= callbackDelay) {
                        if (null != resultCallBack) {
                            resultCallBack.shake();
                        }
                        //此时认为是摇动手机，并不是自带的程序在用，如手机时钟等
                        if (null != activity && ((SoftBaseActivity) activity).isActivityVisible()) {
                            sendSuccessCallBack(callbackContext, 1, "", true);
                            //时间时长1s
                            if (vibrating && null != vibrator) {
                                // Off 100 ms, on 400, off 100, on 400 (1 s in total); -1 means no
                                // repeat.
                                long[] pattern = {100, 400, 100, 400};
                                vibrator.vibrate(pattern, -1);
                            }
                        }
                        // Updated even when the activity is hidden, so the delay window applies
                        // either way.
                        lastSendCallBackTime = currentUpdateTime;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 提供统一的发送成功callBack接口
     */
    public static void sendSuccessCallBack(CallbackContext callbackContext, int code, String data, boolean KeepCallback) throws Exception {
        // The KeepCallback argument decides whether the JS callback stays registered after this
        // result; a null callback is ignored.
        if (null != callbackContext) {
            JSONObject success = new JSONObject();
            success.put("code", code);
            success.put("message", data);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, success);
            //一直成功回调
            pluginResult.setKeepCallback(KeepCallback);
            callbackContext.sendPluginResult(pluginResult);
        }
    }

}
