package com.zalrevio.mobileplatform.im.util;

/**
 * IM连接状态
 */
public enum ConnectState {
    CONNECTED,
    DISCONNECTED
}
