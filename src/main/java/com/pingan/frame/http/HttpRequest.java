/*
 * One queued HTTP request: a request type, an optional listener, and a list of further requests
 * that share this request's response. Subclasses decide completeness, do the work in execute and
 * build error responses. The list is guarded by its own monitor, so other threads may attach
 * requests while a worker delivers results.
 */
package com.pingan.frame.http;

import com.pingan.frame.http.listener.HttpSimpleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个 HTTP 请求。请求类型：1 动作请求，2 下载，3 上传，4 图片快速加载。
 * equals 相等的请求视为相同请求：排队中已有相同请求时，新请求只挂在它上面，一起收到结果。
 */
public abstract class HttpRequest {

    private final int requestType;
    private final HttpSimpleListener listener;
    /**
     * Every accessor below synchronizes on this list itself.
     */
    private final List<HttpRequest> sameRequests = new ArrayList<HttpRequest>();

    protected HttpRequest(int requestType, HttpSimpleListener listener) {
        this.requestType = requestType;
        this.listener = listener;
    }

    public int getRequestType() {
        return requestType;
    }

    public HttpSimpleListener getHttpListener() {
        return listener;
    }

    /**
     * 请求参数是否齐全，不齐全的请求不进入队列
     */
    public abstract boolean isComplete();

    /**
     * 在 HttpThread 中执行请求
     *
     * @return 响应
     */
    protected abstract Object execute() throws HttpOperateException;

    /**
     * 生成给监听的错误响应
     *
     * @param errorCode 错误码（5：请求不完整）
     */
    public abstract Object createErrorResponse(int errorCode, HttpRequest request);

    public void addSameRequest(HttpRequest request) {
        synchronized (sameRequests) {
            sameRequests.add(request);
        }
    }

    List<HttpRequest> getSameRequests() {
        synchronized (sameRequests) {
            // Returns a copy, so HttpThread.postHttpFinish calls listeners without holding the
            // lock, and requests attached during delivery do not disturb its loop.
            return new ArrayList<HttpRequest>(sameRequests);
        }
    }

    /**
     * 同一个请求对象是否已经提交过（本身或已挂在本请求上）
     */
    public boolean isRepeatRequest(HttpRequest request) {
        // Compares by identity, not equals: it catches the very same object submitted again, while
        // equal but distinct objects are the ones attached through addSameRequest.
        if (request == this) {
            return true;
        }
        synchronized (sameRequests) {
            for (HttpRequest same : sameRequests) {
                if (same == request) {
                    return true;
                }
            }
        }
        return false;
    }
}
