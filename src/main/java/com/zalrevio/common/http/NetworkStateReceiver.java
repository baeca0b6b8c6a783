/*
 * Relays connectivity broadcasts to registered observers. Once registerNetworkStateReceiver has
 * run, each CONNECTIVITY_ACTION broadcast is resolved to a NetType through NetWorkUtil and
 * dispatched as a connect or a disconnect call. Registering the receiver with a context and
 * registering observers are separate steps, and both are needed before any callback arrives.
 */
package com.zalrevio.common.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * 网络变化广播接收器：注册后把每次连接变化通知给登记的观察者
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final ArrayList<NetChangeObserver> observers = new ArrayList<NetChangeObserver>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetWorkUtil.NetType netType = NetWorkUtil.getAPNType(context);
        // Iterates over a copy, so an observer can register or remove observers from inside its
        // callback without a ConcurrentModificationException.
        for (NetChangeObserver observer : new ArrayList<NetChangeObserver>(observers)) {
            if (netType == NetWorkUtil.NetType.noneNet) {
                observer.onNetworkDisConnect();
            } else {
                observer.onNetworkConnect(netType);
            }
        }
    }

    public void registerNetworkStateReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unRegisterNetworkStateReceiver(Context context) {
        try {
            // unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered, so unregistering a second time is ignored.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // 没有注册过
        }
    }

    public void registerObserver(NetChangeObserver observer) {
        // Null and already-present observers are skipped, so each observer gets one callback per
        // broadcast.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeRegisterObserver(NetChangeObserver observer) {
        observers.remove(observer);
    }
}
