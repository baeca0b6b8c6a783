/*
 * Worker loop that takes a request from its HttpThreadListener, runs it, hands the response to
 * listeners and reports completion, then repeats until interrupted. When nothing is queued it
 * waits inside the listener's monitor. An execute failure becomes an error response with code 1,
 * so each taken request still gets a response delivered and finishHttpRequest called. Delivery
 * goes to the global filter listener first, then the request's own listener, then each attached
 * same request.
 */
package com.pingan.frame.http;

import com.pingan.frame.http.listener.HttpSimpleListener;
import com.pingan.frame.util.AppLog;

/**
 * 处理一种类型请求的线程：取一个请求执行，回传结果，没有请求时等待被唤醒，线程被重用
 */
public class HttpThread extends Thread {
    private static final String TAG = "HttpThread";
    /** 执行请求出错时的错误码 */
    private static final int ERROR_EXECUTE = 1;

    private final HttpThreadListener mListener;

    public HttpThread(HttpThreadListener listener) {
        this.mListener = listener;
    }

    public HttpThreadListener getHttpThreadListener() {
        return mListener;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            HttpRequest request;
            // 取请求与等待在同一把锁下，HttpConnector 入队并唤醒时也持有这把锁，唤醒不会丢失
            synchronized (mListener) {
                request = mListener.getHttpRequest();
                if (request == null) {
                    // Called while holding the listener's monitor; when it returns, the loop
                    // continues and checks for a request again, so an early return only polls once
                    // more.
                    mListener.requestWait(this);
                    continue;
                }
            }
            Object response;
            try {
                response = request.execute();
            } catch (HttpOperateException e) {
                AppLog.e(TAG, "httpFrame execute " + request.getClass().getSimpleName() + " : " + e.getMessage());
                // Code 1 marks an execute failure, apart from code 5 for incomplete requests.
                response = request.createErrorResponse(ERROR_EXECUTE, request);
            }
            try {
                postHttpFinish(request, response);
            } catch (HttpOperateException e) {
                AppLog.e(TAG, "httpFrame postHttpFinish : " + e.getMessage());
            }
            // Reached even when delivery failed, because both failures above are caught and
            // logged.
            mListener.finishHttpRequest(request);
        }
    }

    /**
     * 把结果交给过滤监听、请求自身的监听以及挂在它上面的相同请求
     */
    public static void postHttpFinish(HttpRequest request, Object response) throws HttpOperateException {
        HttpSimpleListener filter = HttpConnector.getHttpFilterListener();
        if (filter != null) {
            filter.onHttpFinish(request, response);
        }
        HttpSimpleListener listener = request.getHttpListener();
        if (listener != null) {
            listener.onHttpFinish(request, response);
        }
        // Each attached request gets the same response object but is passed itself, so its
        // listener sees its own request.
        for (HttpRequest same : request.getSameRequests()) {
            if (same.getHttpListener() != null) {
                same.getHttpListener().onHttpFinish(same, response);
            }
        }
        // The missing-listener error is raised only after the filter and the attached requests
        // were served, so they still get the result; run logs it.
        if (listener == null) {
            throw new HttpOperateException(request.getClass().getSimpleName() + " 没有监听");
        }
    }
}
