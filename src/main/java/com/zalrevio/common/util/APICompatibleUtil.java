/*
 * Reports whether a Location came from a mock provider. It uses isMock on API 31 and later and
 * isFromMockProvider below that, and a null location counts as not mocked.
 */
package com.zalrevio.common.util;

import android.location.Location;
import android.os.Build;

/**
 * 不同系统版本的 API 兼容
 */
public class APICompatibleUtil {

    /**
     * 位置是否来自模拟定位；API 31 起为 Location.isMock()
     */
    public static boolean isFromMockProvider(Location location) {
        if (location == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return location.isMock();
        }
        return location.isFromMockProvider();
    }
}
