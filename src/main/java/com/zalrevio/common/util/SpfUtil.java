/*
 * Wraps private-mode SharedPreferences opened from the context held by MySoftCommonDataManager.
 * Reads choose the typed getter from the runtime type of the default value. Writes choose the
 * typed put from the value and commit synchronously.
 */
package com.zalrevio.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrevio.common.MySoftCommonDataManager;

/**
 * SharedPreferences 存取。值的类型由默认值（读）或值本身（写）决定：String、Integer、Boolean、Long、Float，
 * 其他类型按 toString() 存为 String。不指定文件名时存在默认文件中。
 */
public class SpfUtil {
    private static final String DEFAULT_SP_NAME = "wzs_spf";

    private static SharedPreferences getSharedPreferences(String spName) {
        return MySoftCommonDataManager.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static Object getValue(String key, Object defaultValue) {
        return getValue(DEFAULT_SP_NAME, key, defaultValue);
    }

    public static Object getValue(String spName, String key, Object defaultValue) {
        SharedPreferences sp = getSharedPreferences(spName);
        // A key must be read with a default of the type it was written with, because the typed
        // getters throw ClassCastException on a mismatch. Example: a key written with 5 must be
        // read with an Integer default, not with "5".
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else {
            return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
        }
    }

    public static boolean setValue(String key, Object value) {
        return setValue(DEFAULT_SP_NAME, key, value);
    }

    public static boolean setValue(String spName, String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences(spName).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit blocks until the write is done and returns whether it succeeded, and setValue
        // returns that result.
        return editor.commit();
    }

    public static void removeKey(String key) {
        // Only removes the key from the default file.
        getSharedPreferences(DEFAULT_SP_NAME).edit().remove(key).commit();
    }
}
