/*
 * Setup calls for services the app needs at start-up: crash reporting, StrictMode logging, the
 * push channel and the IM options, plus two device checks. initPushChannel picks one push SDK from
 * the manufacturer string and records the choice in the shared static Constants.pushChannel.
 * isHwEM8Later and isHMS253Later read the ROM version and the installed HMS version. Several
 * methods have empty bodies and do nothing.
 */
package com.zalrevio.mobileplatform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.heytap.msp.push.HeytapPushManager;
import com.hyphenate.chat.EMOptions;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.mobileplatform.receiver.OPPOPushCallBack;
import com.zalrevio.mobileplatform.service.MyHmsMessageService;
import com.zalrevio.util.CrashUtil;
import com.zalrevio.util.OSUtil;

import org.apache.cordova.DeviceInfo.DeviceInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 第三方服务初始化：崩溃上报、推送通道、IM选项等
 */
public class ThirdPartyServicesUtil {

    private static final String TAG = "ThirdPartyServicesUtil";

    private static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    private static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
    private static final String HMS_APP_ID = "YOUR_HMS_APP_ID";
    private static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    private static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";

    /**
     * 崩溃上报
     */
    public static void initCrashReport(Context appContext) {
        CrashUtil.initCrashReport(appContext);
    }

    /**
     * 非正式环境下，主线程磁盘、网络操作和资源泄漏记录到日志
     */
    public static void initStrictMode() {
        // This applies in every mode except PRODUCT, and violations are only logged, never fatal.
        if (Constants.productMode != Constants.PRODUCT_MODE.PRODUCT) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }

    /**
     * 内存泄漏检测：LeakCanary不在本构建中，不做任何事
     */
    public static void initLeakCanary(Application application) {
    }

    /**
     * 语音识别服务：语音识别在SpeechRecognizer创建时就绪，这里无需初始化
     */
    public static void initSpeechUtility() {
    }

    /**
     * 按手机厂商选择推送通道并注册：华为HMS、OPPO、vivo，其余用小米推送。
     * 注册结果（推送token）由各通道的回调保存并上传
     */
    public static void initPushChannel(Activity activity) {
        final Context context = activity.getApplicationContext();
        // The manufacturer string is null-safe and lower-cased, so uppercase and mixed-case
        // manufacturer names match the same way.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        // The checks run top to bottom and the first match wins; any manufacturer not matched here
        // falls through to MiPush.
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            // The channel is recorded even if registration later fails.
            Constants.pushChannel = Constants.PUSH_CHANNEL.HW.value();
            // getToken may block, so it runs off the main thread.
            new Thread(() -> {
                String token = HmsInstanceId.getInstance(context).getToken(HMS_APP_ID, "HCM");
                if (!TextUtils.isEmpty(token)) {
                    MyHmsMessageService.sendHwPushTokenToServer(context, token);
                }
            }).start();
        } else if (manufacturer.contains("oppo") || manufacturer.contains("realme") || manufacturer.contains("oneplus")) {
            Constants.pushChannel = Constants.PUSH_CHANNEL.OPPO.value();
            // The register result arrives through OPPOPushCallBack.
            HeytapPushManager.register(context, OPPO_APP_KEY, OPPO_APP_SECRET, new OPPOPushCallBack());
        } else if (manufacturer.contains("vivo")) {
            Constants.pushChannel = Constants.PUSH_CHANNEL.VIVO.value();
            PushClient.getInstance(context).turnOnPush();
        } else {
            Constants.pushChannel = Constants.PUSH_CHANNEL.XM.value();
            MiPushClient.registerPush(context, XIAOMI_APP_ID, XIAOMI_APP_KEY);
        }
        LogUtil.i(TAG, "push channel:" + Constants.pushChannel);
    }

    /**
     * 推送token交给IM服务：IM服务不做离线推送，不需要token
     */
    public static void sendTokenToHx() {
    }

    /**
     * IM SDK 初始化选项
     */
    public static EMOptions initEMOptions() {
        // Returns default options; no setting is changed here.
        return new EMOptions();
    }

    /**
     * IM appkey更新：IM服务没有appkey，不需要更新
     */
    public static void updateHuanXinAppkey() {
    }

    /**
     * 是否为EMUI 8及以上的华为手机
     */
    public static boolean isHwEM8Later() {
        // Only the two listed manufacturer strings can pass; any other device returns false
        // without reading the ROM version.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (!manufacturer.contains("huawei") && !manufacturer.contains("honor")) {
            return false;
        }
        // The EMUI version reads like "EmotionUI_8.0.0".
        Matcher matcher = Pattern.compile("EmotionUI_(\\d+)").matcher(String.valueOf(OSUtil.getRomVersion()));
        // With "EmotionUI_8.0.0" the group is "8", so the result is true, while "EmotionUI_5.1"
        // gives false. A null or unmatched version also gives false, because String.valueOf turns
        // null into "null".
        return matcher.find() && Integer.parseInt(matcher.group(1)) >= 8;
    }

    /**
     * 华为移动服务（HMS）是否为2.5.3及以上版本
     */
    public static boolean isHMS253Later() {
        // A missing package or version name counts as not new enough.
        PackageInfo info = DeviceInfo.getPackageInfo("com.huawei.hwid");
        if (info == null || TextUtils.isEmpty(info.versionName)) {
            return false;
        }
        String[] parts = info.versionName.split("\\.");
        int[] target = {2, 5, 3};
        for (int i = 0; i < target.length; i++) {
            int part = 0;
            if (i < parts.length) {
                Matcher matcher = Pattern.compile("^\\d+").matcher(parts[i]);
                // Only leading digits count, so "3a" reads as 3 and a part with no leading digit
                // reads as 0.
                part = matcher.find() ? Integer.parseInt(matcher.group()) : 0;
            }
            if (part != target[i]) {
                return part > target[i];
            }
        }
        return true;
    }
}
