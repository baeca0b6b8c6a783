/*
 * Keeps a static observer list and, between init() and destroy(), one ConnectivityManager
 * callback. When a network becomes available or is lost, checkNet() reads the current connection
 * type. It then posts to the main thread, where each registered observer gets onNetworkDisConnect
 * or onNetworkConnect. The observer list has its own lock, so observers can be added or removed
 * from any thread. checkNet() can also be called directly to push the current state.
 */
package com.zalrevio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.http.NetChangeObserver;
import com.zalrevio.common.http.NetWorkUtil;

import java.util.ArrayList;

/**
 * 监听网络可用性（init 到 destroy 之间），变化时在主线程通知登记的观察者
 */
public class NetWorkListener {
    private static final ArrayList<NetChangeObserver> observers = new ArrayList<NetChangeObserver>();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static ConnectivityManager.NetworkCallback networkCallback;

    public static void init() {
        Context context = MySoftCommonDataManager.getInstance().getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-null callback means init already ran, so a second call does not register a second
        // callback.
        if (manager == null || networkCallback != null) {
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Both events re-read the overall connection type instead of using the network
                // passed in, because losing one network can leave another connected.
                checkNet();
            }

            @Override
            public void onLost(Network network) {
                checkNet();
            }
        };
        // The request is built with no added criteria.
        manager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
    }

    public static void destroy() {
        Context context = MySoftCommonDataManager.getInstance().getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null && networkCallback != null) {
            try {
                // Unregistering a callback the system no longer holds throws
                // IllegalArgumentException, which is ignored.
                manager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                // 已经注销
            }
        }
        // Resetting the field lets a later init() register again.
        networkCallback = null;
        synchronized (observers) {
            observers.clear();
        }
    }

    public static void addNetObserver(NetChangeObserver observer) {
        synchronized (observers) {
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public static void removeNetObserver(NetChangeObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * 按当前网络状态通知所有观察者
     */
    public static void checkNet() {
        // The type is read on the calling thread, such as the connectivity callback thread; only
        // the notification moves to the main thread.
        final NetWorkUtil.NetType netType = NetWorkUtil.getAPNType(MySoftCommonDataManager.getInstance().getContext());
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<NetChangeObserver> copy;
                synchronized (observers) {
                    // Observers are called on a snapshot taken outside the lock, so an observer
                    // can add or remove observers during notification without changing the list
                    // being iterated.
                    copy = new ArrayList<NetChangeObserver>(observers);
                }
                for (NetChangeObserver observer : copy) {
                    if (netType == NetWorkUtil.NetType.noneNet) {
                        observer.onNetworkDisConnect();
                    } else {
                        observer.onNetworkConnect(netType);
                    }
                }
            }
        });
    }
}
