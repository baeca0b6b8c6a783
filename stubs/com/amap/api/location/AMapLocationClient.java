/*
 * Stand-in for the AMap (Gaode) location client (com.amap.api.location.AMapLocationClient), a
 * network location service. startLocation answers once, on the main thread, with the newest last
 * known location among Android's enabled location providers (LocationManager), or with an error
 * location when there is none or location access is not permitted.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final int ERROR_NO_LOCATION = 1;
    private static final int ERROR_NO_PERMISSION = 2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.post(() -> {
            AMapLocationListener target = listener;
            if (target != null) {
                target.onLocationChanged(locate());
            }
        });
    }

    public void onDestroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return new AMapLocation(ERROR_NO_LOCATION, "定位服务不可用");
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(ERROR_NO_PERMISSION, "没有定位权限");
        }
        return best != null ? new AMapLocation(best) : new AMapLocation(ERROR_NO_LOCATION, "没有可用的位置");
    }
}
