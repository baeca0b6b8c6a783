/*
 * Single callback that receives each finished request together with its response or error
 * response.
 */
package com.pingan.frame.http.listener;

import com.pingan.frame.http.HttpRequest;

/**
 * 请求结束的回调：请求自身的监听，以及 HttpConnector.init 设置的过滤监听（先于请求自身的监听收到每个结果）
 */
public interface HttpSimpleListener {

    void onHttpFinish(HttpRequest request, Object response);
}
