/*
 * Sends analytics to two server endpoints: pv reports the current user and device, and
 * uploadEvents serializes stored events into an "events" array. Both build NewHttpUtil's default
 * post JSON, add their fields, encrypt the text with MysoftAesCrypt and send it as a UTF-8 body
 * with the access token as a request parameter. uploadEvents reports success through a one-element
 * array written by the response handler, and AnalysisService deletes a batch's rows only when that
 * value is true.
 */
package com.zalrevio.mobileplatform.analysis;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DeviceUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.entity.EventEntityV2;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.ListUtil;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class WzsAnalysisHttpService {
    public static final String TAG = "WzsAnalysisHttpService";

    /**
     * 上报用户及设备信息的pv统计接口
     */
    public static Boolean pv(Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject object = NewHttpUtil.defaultPost();

            JSONObject userInfo = new JSONObject();
            userInfo.put("tenant_id", SpfUtil.getValue("tenant_id", ""));
            // user_id is stored as a string but sent as an int; a non-numeric value throws, the
            // empty catch swallows it, and the request goes out with a null entity.
            userInfo.put("user_id", Integer.parseInt((String) SpfUtil.getValue("user_id", "")));
            userInfo.put("user_name", SpfUtil.getValue("name", ""));
            userInfo.put("wzs_user_id", SpfUtil.getValue("wzs_user_id", ""));
            object.put("user_info", userInfo);

            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("os", 2);
            deviceInfo.put("os_version", Build.VERSION.RELEASE);
            deviceInfo.put("device_id", DeviceUtil.getDeviceIdWithMD5());
            deviceInfo.put("version_name", MyAppUtil.getVersionName());
            deviceInfo.put("build_no", MyAppUtil.getBuildNo());
            deviceInfo.put("device_model", Build.MODEL);
            deviceInfo.put("device_brand", Build.BRAND);
            object.put("device_info", deviceInfo);

            object.put("from", "wzs");
            String httpStr = object.toString();
            httpStr = MysoftAesCrypt.encrypt(httpStr);
            entity = new StringEntity(httpStr, "utf-8");
        } catch (Exception e) {}
        // The returned Boolean comes from post itself; both handler callbacks are empty.
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL(true, "/api/wzs/pv"), requestParams, entity, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
            }
        });
    }

    /**
     * 上传分析数据
     */
    public static Boolean uploadEvents(List<EventEntityV2> list) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());

        StringEntity entity = null;
        try {
            JSONObject object = NewHttpUtil.defaultPost();

            JSONArray array = new JSONArray();
            // A null or empty list still produces a request whose events array is empty.
            if (!ListUtil.isEmpty(list)) {

                for (EventEntityV2 entity1 : list) {
                    if (null != entity1) {
                        JSONObject object1 = new JSONObject();
                        object1.put("wzs_user_id", entity1.wzsUserId);
                        object1.put("user_id", entity1.userId);
                        object1.put("tenant_id", entity1.tenantId);
                        object1.put("device_id", entity1.deviceId);
                        object1.put("event_id", entity1.eventId);
                        object1.put("event_type", entity1.eventType);
                        // eventValue is stored as JSON text and parsed back into an object; empty
                        // text becomes {}, and text that fails to parse throws, leaving entity
                        // null for the whole batch.
                        if (TextUtils.isEmpty(entity1.eventValue)) {
                            object1.put("event_value", new JSONObject());
                        } else {
                            object1.put("event_value", new JSONObject(entity1.eventValue));
                        }
                        object1.put("start_time", entity1.startTime);
                        // Instant events omit end_time; paired events send it.
                        if (AnalysisUtil.DEFAULT_TIME != entity1.endTime) {
                            object1.put("end_time", entity1.endTime);
                        }
                        array.put(object1);
                    }
                }
            }
            object.put("events", array);
            String httpStr = object.toString();
            httpStr = MysoftAesCrypt.encrypt(httpStr);
            entity = new StringEntity(httpStr, "utf-8");
            LogUtil.i(TAG, "分析数据:" + object.toString());
        } catch (Exception e) {
        }

        // A one-element array, because the anonymous handler can only capture effectively final
        // locals yet must set the result. It starts false, and this method returns whatever the
        // handler has written by the time post returns.
        final boolean[] result = {false};
        NewHttpUtil.getInstance().post(MySoftDataManager.getInstance().getContext(), Constant.getV3AddressURL(true, "/api/wzs/upload-events"), requestParams, entity, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                result[0] = false;
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // True only for status 200, a non-null body and a preprocessed type of
                // HTTP_ERROR_OK; anything else, including onFailure, gives false.
                if ((i == 200) && !StringUtils.isNull(s)) {
                    NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(s);
                    if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        result[0] = true;
                    } else {
                        result[0] = false;
                    }
                } else {
                    result[0] = false;
                }
            }
        });
        return result[0];
    }
}
