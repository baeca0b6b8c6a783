/*
 * Static helpers for FIDO verification. They work out which verification methods the device
 * offers, keep each user's default method and per-method open flags in SpfUtil preferences, and
 * send registration, authentication and deregistration requests through FidoHttpService.
 * Preference keys end with the current user id, so each user has separate settings. checkPolicy
 * chains an authReq with the FIDO SDK's policy check and turns its bit-packed result into a
 * support map, while initSupportAuthList merges device support with stored flags into FidoSetting
 * rows. The rest shows error dialogs that answer a Cordova callback, schedules the gesture lock
 * alarm and configures the gesture pattern screen.
 */
package com.zalrevio.mobileplatform.fido.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import cn.com.union.fido.FidoSDK;
import cn.com.union.fido.bean.uafclient.UAFMessage;
import cn.com.union.fido.ui.FIDOUISDK;
import cn.com.union.fido.ui.pattern.PatternParameters;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.DeviceUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.fido.entity.FidoSetting;
import com.zalrevio.mobileplatform.fido.entity.StatusTag;
import com.zalrevio.mobileplatform.fido.entity.UserVerify;
import com.zalrevio.util.OSUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MySoftPop;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.MFido.FidoApi;
import org.apache.cordova.MFido.FidoHttpService;
import org.json.JSONException;
import org.json.JSONObject;

public class FidoSettingUtil {
    public static final String TAG = "FidoSettingUtil";
    public static final int GET_SETTING_FINISH = 1;
    /**
     * 5 * 60 * 1000 = 300,000 ms, the wait after the stored gesture lock time before the alarm
     * fires.
     */
    public static final long POLLING_INTERVAL = 5 * 60 * 1000;
    /**
     * Default read back when no gesture lock time is stored; startGestureLockCountDowService then
     * schedules nothing.
     */
    public static final long INVALID_TIME = -1L;
    public static final int GESTURE_LOCK_COUNT_DOWN = 14168;

    public static String currentWzsUserId() {
        return (String) SpfUtil.getValue("wzs_user_id", "");
    }

    /**
     * Returns 0, which is not a valid resource id, for NONE or any other unrecognised code.
     */
    public static int userVerificationToLabelResId(int userVerification) {
        if (UserVerify.FINGERPRINT.value() == userVerification) {
            return R.string.fido_fingerprint_pw;
        } else if (UserVerify.GESTURE.value() == userVerification) {
            return R.string.fido_gesture_pw;
        } else {
            return 0;
        }
    }

    /**
     * @return 当前设备支持的验证方式
     */
    public static ArrayList<Integer> deviceSupportAuthWays() {
        // Fingerprint is listed first, and only when the app context is available and fingerprint
        // hardware is detected; enrolment is not checked. Gesture is always added last, so the
        // list holds one or two codes and rows built from it keep this order.
        ArrayList<Integer> result = new ArrayList<>();
        Context context = MySoftDataManager.getInstance().getContext();
        if (null != context) {
            FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
            if (fingerprintManagerCompat.isHardwareDetected()) {
                result.add(UserVerify.FINGERPRINT.value());
            }
        }
        // 一定需要的一个验证方法
        result.add(UserVerify.GESTURE.value());

        return result;
    }

    // 初始化list - 设备支持的认证方式
    public static ArrayList<FidoSetting> initSupportAuthList() {
        ArrayList<Integer> supported = deviceSupportAuthWays();
        ArrayList<FidoSetting> result = new ArrayList<>();
        int localVerify = getLocalUserVerify();

        for (int i = 0; i < supported.size(); i++) {
            int userVerification = supported.get(i);
            FidoSetting item = new FidoSetting();
            item.setUserVerification(userVerification);
            item.setLabelResId(userVerificationToLabelResId(userVerification));
            item.setSupport(StatusTag.ONE.ordinal());  // 设备支持
            item.setOpen(getLocalUserVerifyOpenStatus(item.getUserVerification())); // 初始化开关状态
            // At most one row is marked default: the one whose code equals the stored default
            // method and whose stored open flag is ONE. Example: a stored default of FINGERPRINT
            // with fingerprint's flag still ZERO gives no default row at all.
            if (localVerify != UserVerify.NONE.value() && localVerify == item.getUserVerification() && item.isOpen() == StatusTag.ONE.ordinal()) {
                item.setDefault(StatusTag.ONE.ordinal());
            } else {
                item.setDefault(StatusTag.ZERO.ordinal());
            }
            result.add(item);
        }

        return result;
    }

    /**
     * regReq
     *
     * @param userverification 指定userVerification注册fido用户标识
     * @return 服务返回注册请求标识
     */
    public static JSONObject regReq(int userverification) {
        Context context = MySoftDataManager.getInstance().getContext();

        // Without a secure lock screen no request is sent. The local reply uses the same
        // statusCode and description keys as a service reply, so callers read both alike.
        if (!OSUtil.isKeyguardSecure(context)) {
            // 未设置密码或者指纹、无法使用fido
            JSONObject errorObj = new JSONObject();
            try {
                errorObj.put("statusCode", -100035);
                errorObj.put("description", context.getString(R.string.fido_no_keyguard_secure));
            } catch (Exception e) {
            }
            return errorObj;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("userName", SpfUtil.getValue("erp_user_code", ""));
            param.put("userverification", userverification);
            param.put("deviceID", DeviceUtil.getDeviceIdWithMD5());
            if (userverification == UserVerify.GESTURE.value()) {
                // 手势认证时指定认证类型
                param.put("authType", "transaction");
            }
        } catch (Exception e) {
        }

        return FidoHttpService.INSTANCE.fidoApiSync(FidoApi.regReq.value(), param);
    }

    public static JSONObject regResp(String uafResponse) {
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("uafResponse", StringUtils.getNoneNullString(uafResponse));
        } catch (Exception e) {
        }

        return FidoHttpService.INSTANCE.fidoApiSync(FidoApi.regResp.value(), bodyObj);
    }

    /**
     * authReq
     *
     * @param userVerification 为NONE时不传递userverification参数
     * @param checkKeySecure 是否检查设备已设置锁屏密码
     * @return 服务返回认证请求标识
     */
    public static JSONObject authReq(int userVerification, boolean checkKeySecure) {
        // checkKeySecure false skips the lock-screen test. checkPolicy calls it that way with
        // NONE, so the request is sent without the userverification field.
        Context context = MySoftDataManager.getInstance().getContext();
        if (checkKeySecure && !OSUtil.isKeyguardSecure(context)) {
            JSONObject errorObj = new JSONObject();
            try {
                errorObj.put("statusCode", -100035);
                errorObj.put("description", context.getString(R.string.fido_no_keyguard_secure));
            } catch (Exception e) {
            }
            return errorObj;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("userName", SpfUtil.getValue("erp_user_code", ""));
            if (userVerification != UserVerify.NONE.value()) {
                params.put("userverification", userVerification);
            }
            if (userVerification == UserVerify.GESTURE.value()) {
                // 手势认证时指定认证类型
                params.put("authType", "transaction");
            }
            params.put("deviceID", DeviceUtil.getDeviceIdWithMD5());
        } catch (Exception e) {
        }

        return FidoHttpService.INSTANCE.fidoApiSync(FidoApi.authReq.value(), params);
    }

    public static JSONObject authResp(String uafResponse) {
        JSONObject params = new JSONObject();
        try {
            params.put("uafResponse", StringUtils.getNoneNullString(uafResponse));
        } catch (Exception e) {
        }

        return FidoHttpService.INSTANCE.fidoApiSync(FidoApi.authResp.value(), params);
    }

    /**
     * Unlike regReq, and authReq with checkKeySecure true, no lock-screen test is made before the
     * request is sent.
     */
    public static JSONObject deregReq(int userVerification) {
        JSONObject params = new JSONObject();
        try{
            params.put("userName", SpfUtil.getValue("erp_user_code",""));
            params.put("userverification", userVerification);
            params.put("deviceID", DeviceUtil.getDeviceIdWithMD5());
            if (userVerification == UserVerify.GESTURE.value()) {
                // 手势认证时指定认证类型
                params.put("authType", "transaction");
            }
        } catch (Exception e) {
        }

        return FidoHttpService.INSTANCE.fidoApiSync(FidoApi.deregReq.value(), params);
    }

    /**
     * 检测手机支持的fido认证类型，比如指纹
     * 返回：{ 指纹： 0/1  手势：0/1 }
     */
    public static HashMap<Integer, Integer> checkPolicy(Activity activity) {

        // checkPolicy blocks the calling thread until the SDK answers. A Looper is prepared on
        // this thread, the SDK gets a Handler bound to it, and Looper.loop() runs until
        // handleMessage quits it; Looper.prepare throws if the thread already has one. The SDK
        // check runs only when authReq returns statusCode 1200 and activity is non-null; otherwise
        // both methods stay ZERO. The one-element array lets the anonymous Handler swap in a new
        // map, since a captured local must be effectively final.
        final HashMap[] result = {new HashMap < Integer, Integer > () {{
            put(UserVerify.FINGERPRINT.value(), StatusTag.ZERO.ordinal());   // 默认不支持
            put(UserVerify.GESTURE.value(), StatusTag.ZERO.ordinal());
        }}};
        JSONObject respObject = authReq(UserVerify.NONE.value(), false);
        if (respObject.optInt("statusCode", 0) == 1200 && activity != null) {
            Looper.prepare();
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle;
                    if (null != msg && null != msg.getData()) {
                        bundle = msg.getData();
                        LogUtil.i(TAG, "handleMessage end bundle=" + bundle.toString());
                        short errorCode = bundle.getShort("ERROR");
                        result[0] = processCheckPolicyErrorCode(errorCode);
                    }
                    // Quitting ends Looper.loop() below so checkPolicy can return; this runs
                    // whether or not the message carries data.
                    this.getLooper().quit();
                }
            };
            FidoSDK fido = FidoSDK.getInstance(activity);
            UAFMessage msgRequest = new UAFMessage();
            msgRequest.uafProtocolMessage = respObject.optString("uafRequest", "");
            fido.checkPolicy(msgRequest, handler);
            Looper.loop();
        }

        return result[0];
    }

    /**
     * CheckPolicy回调错误码解析
     * 4,5比特位为手势验证错误码
     * 8,9比特位为指纹验证错误码
     * 默认都是0
     */
    private static HashMap < Integer, Integer > processCheckPolicyErrorCode(short errorCode) {
        // 所有支持的验证方式都默认为0不支持状态
        HashMap<Integer, Integer> result = new HashMap < Integer, Integer > () {{
            // Every method the device offers starts at ZERO. Fingerprint is absent when no
            // hardware is detected, unless bits 8-9 are 0 or 3, which add it.
            ArrayList<Integer> list = deviceSupportAuthWays();
            for (int i = 0; i < list.size(); i ++) {
                put(list.get(i), StatusTag.ZERO.ordinal());
            }
        }};

        // Reads the code two bits at a time from bit 0 upward; only bits 4-5 (gesture) and 8-9
        // (fingerprint) are used. Gesture becomes ONE only for the value 2 and fingerprint only
        // for 3; 0 sets ZERO, and any other value keeps the starting entry. Example: errorCode
        // 0x320 gives (0x320>>4)&3 = 2 and (0x320>>8)&3 = 3, so both become ONE.
        for (int i = 0; i <= 16; i += 2) {// 每次取两个比特位
            short two_bit = (short)((errorCode >> i) & 0x3);

            if (i == 0 || i == 2) {// 不需要处理
            } else if (i == 4) {// 手势密码是否支持
                switch (two_bit) {
                    case 0:
                        result.put(UserVerify.GESTURE.value(), StatusTag.ZERO.ordinal());
                        break;
                    case 2:
                        result.put(UserVerify.GESTURE.value(), StatusTag.ONE.ordinal());
                        break;
                    default:
                }
            } else if (i == 6) { // 不需要处理
            } else if (i == 8) // 是否支持指纹
            {
                switch (two_bit) {
                    case 0:
                        result.put(UserVerify.FINGERPRINT.value(), StatusTag.ZERO.ordinal());
                        break;
                    case 3:
                        result.put(UserVerify.FINGERPRINT.value(), StatusTag.ONE.ordinal());
                        break;
                    default:
                }
            }
        }

        return result;
    }

    private static String getLocalUserVerifyCacheKey() {
        return "user_verify_" + currentWzsUserId();
    }

    /**
     * Per-method open-flag key, kept apart from the default-method key by its middle part. For
     * user id u1, fingerprint gives user_verify_32770_u1, while the default key is user_verify_u1.
     */
    private static String getLocalUserVerifyOpenStatusCacheKey(int userVerification) {
        return "user_verify_" + userVerification + "_" + currentWzsUserId();
    }

    public static int getLocalUserVerify() {
       // Returns NONE's code when nothing is stored; the cast requires an Integer under this key.
       return (Integer)SpfUtil.getValue(getLocalUserVerifyCacheKey(), UserVerify.NONE.value());
    }

    public static void setLocalUserVerify(int userVerification){
        SpfUtil.setValue(getLocalUserVerifyCacheKey(), userVerification);
    }

    // 每个fido认证类型是否已开启
    public static int getLocalUserVerifyOpenStatus(int userVerification) {
        // Unset methods read as StatusTag.ZERO's ordinal; initSupportAuthList treats only ONE's
        // ordinal as open.
        return (Integer) SpfUtil.getValue(getLocalUserVerifyOpenStatusCacheKey(userVerification), StatusTag.ZERO.ordinal());
    }

    public static void setLocalUserVerifyOpenStatus(int userVerification, int status) {
        SpfUtil.setValue(getLocalUserVerifyOpenStatusCacheKey(userVerification), status);
    }

    /**
     * Resets only the methods the device reports now, for the current user; the stored default
     * method is left as it was.
     */
    public static  void clearLocalUserVerifyOpenStatus() {
        ArrayList<Integer> list = deviceSupportAuthWays();
        for (int i = 0; i < list.size(); i++) {
            setLocalUserVerifyOpenStatus(
                list.get(i),
                StatusTag.ZERO.ordinal()
            );
        }
    }

    /**
     * The one-button dialog cannot be dismissed by tapping outside, so the Cordova callback is
     * answered only when the button is pressed. The failure goes through success() as code and
     * message, so the web side receives it in its success handler. With a null callbackContext
     * nothing is reported.
     */
    public static void showFidoErrorPop(Activity activity,
                                        CallbackContext callbackContext,
                                        int statusCode,
                                        String message)
    {
        MySoftPop.Config cfg = new MySoftPop.Config();
        cfg.setOutSideCancel(false);
        cfg.setContentStr(message);
        cfg.setOneClick(() -> {
            if (null != callbackContext) {
                JSONObject respObject = new JSONObject();
                try {
                    respObject.put("code", statusCode);
                    respObject.put("message", message);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                // 将当前fido行为失败结果回调
                callbackContext.success(respObject);
            }
            return null;
        });
        MySoftPop.INSTANCE.showOneBtnDialog(activity, cfg);
    }

    // 获取当前用户锁定手势的时间
    public static String getFidoGestureLockTimeCacheKey() {
        // Returns the preference key, not a time; the value stored under it is read as lastTime
        // below.
        return "fido_gesture_lock_time_" + currentWzsUserId();
    }

    // 设置手势锁定倒计时结束的闹钟
    public static void startGestureLockCountDowService(Context context, long nowTime) {
        // A Long must be stored under the key for this cast. INVALID_TIME means no lock, and then
        // no alarm is set.
        long lastTime = (Long) SpfUtil.getValue(FidoSettingUtil.getFidoGestureLockTimeCacheKey(), INVALID_TIME);
        if (!(INVALID_TIME == lastTime)) {
            LogUtil.i("GestureLockReceiver", "startGestureLockCountDowService...");

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent it = new Intent(context, GestureLockReceiver.class);
            PendingIntent pi;
            // The fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each
            // time, so a later call replaces the earlier alarm.
            pi = PendingIntent.getBroadcast(context, GESTURE_LOCK_COUNT_DOWN, it, PendingIntent.FLAG_UPDATE_CURRENT);

            // 距离可以解锁的时间
            long delta = POLLING_INTERVAL;
            // The alarm fires POLLING_INTERVAL after lastTime, or 1 s from now if that moment has
            // passed. Example: lastTime 1,000,000 and nowTime 1,120,000 give delta 300,000 -
            // 120,000 = 180,000 ms, while 400,000 ms elapsed gives 1,000 ms.
            if (!(lastTime == nowTime)) {
                delta = (nowTime - lastTime) >= POLLING_INTERVAL ? 1000L : POLLING_INTERVAL - (nowTime - lastTime);
            }

            // RTC_WAKEUP takes wall-clock milliseconds, so nowTime and the stored time need to be
            // on that clock.
            alarmManager.set(AlarmManager.RTC_WAKEUP, nowTime + delta, pi);
        }
    }

    /**
     * Hands the gesture pattern settings to FIDOUISDK through a static call; gesture screens shown
     * after this call use these values.
     */
    public static void initGesture(Activity activity) {
        //新建PatternParameters对象，初始化各种参数。
        PatternParameters parameter = new PatternParameters();
        parameter.setActivity(activity);
        parameter.setbCircleColor(Color.parseColor("#22BBA6"));
        parameter.setHighlightColor(Color.parseColor("#22BBA6"));
        parameter.setBackgroundColor(Color.WHITE);
        parameter.setAlpha(0);
        parameter.setShowArrows(true);
        parameter.setTruePathDuration(500);
        parameter.setErrorPathDuration(500);
        parameter.setSetVibrator(50);
        parameter.setInputLength(4);
        parameter.setBreakpoint(1);
        parameter.setSetBCircleSize(0);
        parameter.setPathMode(4);
        parameter.setThumbnailsWH(90);
        parameter.setThumbunUncheckedColor(Color.BLACK);
        parameter.setThumbuncheckedColor(Color.parseColor("#22BBA6"));
        int screenHeight = DensityUtils.getScreenHeight();
        parameter.setLocation(new int[]{0, 0, screenHeight, screenHeight});
        FIDOUISDK.setParameters(parameter);
    }
}
