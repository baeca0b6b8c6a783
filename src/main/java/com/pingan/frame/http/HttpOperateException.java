/*
 * Checked exception that HttpRequest.execute and HttpThread.postHttpFinish throw; HttpThread
 * catches and logs each one.
 */
package com.pingan.frame.http;

/**
 * 请求处理过程中的异常（执行请求或回传结果失败）
 */
public class HttpOperateException extends Exception {

    public HttpOperateException(String message) {
        super(message);
    }

    public HttpOperateException(String message, Throwable cause) {
        super(message, cause);
    }
}
