/*
 * Reads the vendor ROM version and whether the screen lock is secured.
 */
package com.zalrevio.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 系统（ROM）信息
 */
public class OSUtil {

    /**
     * 厂商 ROM 的版本属性，依次查找
     */
    private static final String[] ROM_VERSION_KEYS = {
            "ro.miui.ui.version.name",
            "ro.build.version.emui",
            "ro.build.version.opporom",
            "ro.vivo.os.version",
            "ro.build.version.incremental"
    };

    /**
     * ROM 版本，如 MIUI 的 V12、EMUI 的 EmotionUI_10.0.0；都没有时为 Build.DISPLAY
     */
    public static String getRomVersion() {
        // Order matters: the first key with a non-empty value wins. The last key is the platform's
        // standard incremental build property, so Build.DISPLAY is used only when every lookup
        // gives an empty value or the reflective call fails.
        for (String key : ROM_VERSION_KEYS) {
            String value = getSystemProperty(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return Build.DISPLAY;
    }

    /**
     * SystemProperties is a hidden platform class, so it is reached by reflection. It returns an
     * empty string for an unset key, and any reflective failure gives null; isEmpty covers both
     * cases.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 设备是否设置了锁屏密码（图案、PIN 或密码）
     */
    public static boolean isKeyguardSecure(Context context) {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return manager != null && manager.isKeyguardSecure();
    }
}
