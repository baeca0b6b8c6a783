package com.zalrevio.mobileplatform.im.util;

/**
 * IM登录、登出结果回调
 */
public interface ResultCallback {
    void onSuccess();

    void onError();
}
