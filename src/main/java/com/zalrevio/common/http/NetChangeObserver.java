/*
 * Callback pair that NetworkStateReceiver calls on each connectivity broadcast.
 */
package com.zalrevio.common.http;

/**
 * 网络连接变化的观察者
 */
public interface NetChangeObserver {

    void onNetworkConnect(NetWorkUtil.NetType netType);

    void onNetworkDisConnect();
}
