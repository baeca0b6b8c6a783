/*
 * Maps the active network reported by ConnectivityManager to a three-value NetType. A null
 * context, a missing service, no active network or an unconnected network all give noneNet.
 */
package com.zalrevio.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtil {

    public enum NetType {
        wifi, mobile, noneNet
    }

    /**
     * 当前连接的网络类型，没有连接时为 noneNet
     */
    public static NetType getAPNType(Context context) {
        if (context == null) {
            return NetType.noneNet;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.noneNet;
        }
        // Ethernet is reported as wifi, and every other connected type is reported as mobile.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetType.wifi;
        }
        return NetType.mobile;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getAPNType(context) != NetType.noneNet;
    }
}
