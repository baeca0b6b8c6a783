/*
 * Derives a device identifier and looks up the stored push registration ID. getDeviceIdWithMD5
 * hashes ANDROID_ID through MD5Util. getPushRegistrationId picks the SpfUtil key that matches
 * Constants.pushChannel and reads it with an empty-string default.
 */
package com.zalrevio.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.zalrevio.common.MySoftCommonDataManager;

/**
 * 设备标识与推送注册 ID
 */
public class DeviceUtil {

    /**
     * 各推送通道的注册 ID 在 SpfUtil 中的键
     */
    public static final String XIAOMI_REGISTRATION_ID = "XIAOMI_REGISTRATION_ID";
    public static final String HW_REGISTRATION_ID = "HW_REGISTRATION_ID";
    public static final String OPPO_REGISTRATION_ID = "OPPO_REGISTRATION_ID";
    public static final String VIVO_REGISTRATION_ID = "VIVO_REGISTRATION_ID";

    /**
     * 设备 ID（ANDROID_ID）的 MD5
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceIdWithMD5() {
        Context context = MySoftCommonDataManager.getInstance().getContext();
        // Without a context the ID is null, and getNoneNullString turns it into an empty string.
        // The method therefore still returns a hash, never null.
        String deviceId = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Util.getMD5String(StringUtils.getNoneNullString(deviceId));
    }

    /**
     * 当前推送通道（Constants.pushChannel）的注册 ID，尚未注册时为空串
     */
    public static String getPushRegistrationId(Context context) {
        String key;
        if (Constants.pushChannel == Constants.PUSH_CHANNEL.HW.value()) {
            key = HW_REGISTRATION_ID;
        } else if (Constants.pushChannel == Constants.PUSH_CHANNEL.OPPO.value()) {
            key = OPPO_REGISTRATION_ID;
        } else if (Constants.pushChannel == Constants.PUSH_CHANNEL.VIVO.value()) {
            key = VIVO_REGISTRATION_ID;
        } else {
            // Any channel other than HW, OPPO or VIVO falls back to the Xiaomi key.
            key = XIAOMI_REGISTRATION_ID;
        }
        return (String) SpfUtil.getValue(key, "");
    }
}
