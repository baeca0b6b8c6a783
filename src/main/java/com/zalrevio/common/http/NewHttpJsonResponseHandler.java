/*
 * Turns an async HTTP text response into one of two outcomes. A successful business response goes
 * to the subclass through parseData, and everything else becomes a message to the handler.
 * onSuccess runs the body through NewHttpUtil.preProcessResponse. Both onSuccess and onFailure
 * pass failures to sendFail, which sets the message what to the server business code for a
 * business error and to HTTP_FAIL otherwise.
 */
package com.zalrevio.common.http;

import android.os.Handler;

import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.util.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 接口响应处理：业务成功时把业务数据交给 parseData；业务错误给 handler 发服务端的业务码，其他情况（HTTP 失败、
 * 框架错误、JSON 不正常）发 {@link #HTTP_FAIL}；obj 为 BASE_RESPONSE。
 */
public abstract class NewHttpJsonResponseHandler extends TextHttpResponseHandler {

    public static final int HTTP_FAIL = -1;

    private final Handler handler;
    private final Object obj;

    /**
     * @param obj 原样交给 parseData；为 null 时交给 parseData 的是这次的 BASE_RESPONSE
     */
    public NewHttpJsonResponseHandler(Handler handler, Object obj) {
        this.handler = handler;
        this.obj = obj;
    }

    /**
     * @param data 响应中的 data（业务数据）
     */
    public abstract void parseData(Handler handler, JSONObject data, Object obj, Header[] headers);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        NewHttpUtil.BASE_RESPONSE response;
        // A 200 with a blank body is not parsed. Instead, a fresh BASE_RESPONSE that carries only
        // the status code is sent as a failure.
        if (statusCode == 200 && !StringUtils.isNull(responseString)) {
            response = NewHttpUtil.preProcessResponse(responseString);
            if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                // The caller's obj takes priority, and the parsed response is passed only when obj
                // was null.
                parseData(handler, response.jsonObject, obj != null ? obj : response, headers);
                return;
            }
        } else {
            response = new NewHttpUtil.BASE_RESPONSE();
            response.code = statusCode;
        }
        sendFail(response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        NewHttpUtil.BASE_RESPONSE response = new NewHttpUtil.BASE_RESPONSE();
        response.code = statusCode;
        sendFail(response);
    }

    private void sendFail(NewHttpUtil.BASE_RESPONSE response) {
        if (handler != null) {
            // With no handler the failure is dropped. Example: a business error whose code is 1003
            // arrives as what 1003, with the BASE_RESPONSE as obj.
            handler.sendMessage(handler.obtainMessage(response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_BUSSINESS ? response.code : HTTP_FAIL, response));
        }
    }
}
