/*
 * Queue side of HttpThread: it supplies requests, receives completion notices, and is where an
 * idle thread waits.
 */
package com.pingan.frame.http;

/**
 * HttpThread 从这里取请求、报告完成、在没有请求时等待
 */
public interface HttpThreadListener {

    /**
     * @return 下一个待处理的请求，没有时返回 null
     */
    HttpRequest getHttpRequest();

    void finishHttpRequest(HttpRequest request);

    void requestWait(HttpThread thread);
}
