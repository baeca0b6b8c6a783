/*
 * Posts an encrypted get-user-info request and, when the reply is OK and holds a user_info object,
 * stores its fields in SpfUtil preferences. It also updates the gesture lock, the address-book
 * switch, the local database and the OSS settings. getUserInfo builds the parameters and the body,
 * and its response handler sends each reply either to parseUserInfo or to onFailed. On success the
 * result is reported twice: first through the caller's Handler, then through a local
 * USER_INFO_CHANGE broadcast. Values written here, such as tenant_code and host, are read back by
 * the next request.
 */
package com.zalrevio.mobileplatform.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DeviceUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.UserInfoUtil;
import com.zalrevio.mobileplatform.app.LockUtil;
import com.zalrevio.mobileplatform.contact.util.AddressUtil;
import com.zalrevio.util.UriCodecUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the current user's profile and caches it in preferences. The handler receives
 * GET_USER_INFO_SUCCESS on success, or GET_USER_INFO_FAIL carrying a BASE_RESPONSE on failure.
 */
public class GetUserInfoService {

    /**
     * Returns the value of NewHttpUtil.post; the outcome of the request itself arrives later
     * through the handler.
     */
    public static Boolean getUserInfo(final Context context, final Handler handler) {
        RequestParams headerParams = new RequestParams();
        // The access token goes in the parameters object passed as headerParams, apart from the
        // encrypted body.
        headerParams.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());

        JSONObject body = null;
        try {
            // The default body gains the device id, the stored tenant code and the cached host.
            // parseUserInfo may overwrite those last two preferences.
            body = NewHttpUtil.defaultPost();
            body.put("device_id", DeviceUtil.getDeviceIdWithMD5());
            body.put("tenant_code", SpfUtil.getValue("tenant_code", ""));
            body.put("app_cache_host", SpfUtil.getValue("host", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON body is encrypted with MysoftAesCrypt and sent as a UTF-8 string entity.
        String encryptStr = MysoftAesCrypt.encrypt(body.toString());
        StringEntity bodyEntity = null;
        try {
            bodyEntity = new StringEntity(encryptStr, "utf-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL(true, "/api/wzs/get-user-info"),
                headerParams, bodyEntity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // HTTP 200 with a non-empty body is preprocessed; any other status or an empty
                // body fails with a blank BASE_RESPONSE.
                if (statusCode == 200 && !StringUtils.isNull(response)) {

                    // 预处理
                    NewHttpUtil.BASE_RESPONSE resultpack = NewHttpUtil.preProcessResponse(response);

                    if (resultpack.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        parseUserInfo(context, handler, resultpack);
                    } else {
                        onFailed(handler, resultpack);
                    }

                } else {
                    onFailed(handler, new NewHttpUtil.BASE_RESPONSE());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                // Transport failures also report a blank BASE_RESPONSE, so the handler sees them
                // the same way as an empty reply.
                onFailed(handler, new NewHttpUtil.BASE_RESPONSE());
            }
        });

    }

    private static void parseUserInfo(final Context context, final Handler handler, NewHttpUtil.BASE_RESPONSE baseResponse) {

        // A missing jsonObject or user_info object falls through to onFailed with the original
        // response.
        JSONObject resultJSON = baseResponse.jsonObject;
        if (resultJSON != null) {
            JSONObject userInfoJSON = resultJSON.optJSONObject("user_info");
            if (null != userInfoJSON) {
                // Strings are read with StringUtils.optString. Ints and booleans use the
                // JSONObject defaults, 0 and false, unless a default is given.
                SpfUtil.setValue("user_id", StringUtils.optString(userInfoJSON, "id")); //用户id
                SpfUtil.setValue("avatar", UriCodecUtil.dealUrl(StringUtils.optString(userInfoJSON, "avatar"))); //用户头像
                SpfUtil.setValue("name", StringUtils.optString(userInfoJSON, "name")); //用户名称
                SpfUtil.setValue("sex", userInfoJSON.optInt("sex"));
                SpfUtil.setValue("protected", userInfoJSON.optBoolean("protected")); //保护模式
                SpfUtil.setValue("setting_tel_password", userInfoJSON.optBoolean("setting_tel_password")); //手机登录密码是否初始化过
                // Unlike most flags here, often_device defaults to true when the key is absent.
                SpfUtil.setValue("often_device", userInfoJSON.optBoolean("often_device", true)); //是否是常用设备
                SpfUtil.setValue("phone", StringUtils.optString(userInfoJSON, "phone")); //绑定的手机号码
                SpfUtil.setValue("tenant_id", StringUtils.optString(userInfoJSON, "tenant_id")); //租户id
                SpfUtil.setValue("tenant_name", StringUtils.optString(userInfoJSON, "tenant_name")); //企业名称
                // Overwrites the tenant_code preference that getUserInfo sent and that the
                // enterprise-code screen prefills.
                SpfUtil.setValue("tenant_code", StringUtils.optString(userInfoJSON, "tenant_code")); //企业编码

                SpfUtil.setValue("wzs_user_id", StringUtils.optString(userInfoJSON, "wzs_user_id")); //微助手用户id
                SpfUtil.setValue("tab_index", userInfoJSON.optInt("tab_index"));
                SpfUtil.setValue("page_code", StringUtils.optString(userInfoJSON, "page_code")); //工作台页面编码
                SpfUtil.setValue("erp_user_code", StringUtils.optString(userInfoJSON, "erp_user_code")); //ERP用户编码

                SpfUtil.setValue("forced_gesture", userInfoJSON.optBoolean("forced_gesture", false)); //是否强制开启手势
                SpfUtil.setValue("forced_protected", userInfoJSON.optBoolean("forced_protected", false)); //是否强制开启保护模式

                // 更新保存手势密码(这里手势密码有可能更新)
                String gesturePWCypher = StringUtils.optString(userInfoJSON, "gesture_password"); //手势密码
                // The gesture cypher is stored as received. The interval defaults to 30 when
                // absent.
                LockUtil.saveGesturePwCypher(gesturePWCypher);
                LockUtil.saveGesturePwOpenState(userInfoJSON.optBoolean("gesture_enable", false)); //开启状态
                LockUtil.updateGestureIntervalTime(userInfoJSON.optInt("gesture_time_interval", 30)); //设置手势密码间隔时间


                JSONObject jsonIm = userInfoJSON.optJSONObject("im");
                // Without an im object these defaults, empty strings and false, are still written,
                // so earlier IM values are replaced rather than kept.
                String token = "", im_user_id = "", im_user_password = "";
                boolean useIm = false, discussionTypeEnable = false, associateWorkEnable = false;
                String associateWorkLink = "";
                if (jsonIm != null) {
                    token = StringUtils.getNoneNullString(StringUtils.optString(jsonIm, "token")); //IM的token
                    useIm = jsonIm.optBoolean("enable", false);
                    im_user_id = StringUtils.getNoneNullString(StringUtils.optString(jsonIm, "im_user_id"));
                    im_user_password = StringUtils.getNoneNullString(StringUtils.optString(jsonIm, "im_user_password"));
                    discussionTypeEnable = jsonIm.optBoolean("discussion_type_enable", false);
                    associateWorkEnable = jsonIm.optBoolean("associate_work_enable", false);
                    associateWorkLink = jsonIm.optString("associate_work_link", "");
                }
                SpfUtil.setValue("im_token", token);
                SpfUtil.setValue("im_enable", useIm);
                SpfUtil.setValue("im_user_id", im_user_id);
                SpfUtil.setValue("im_user_password", im_user_password);

                SpfUtil.setValue("discussion_type_enable", discussionTypeEnable);
                SpfUtil.setValue("associate_work_enable", associateWorkEnable);
                SpfUtil.setValue("associate_work_link", associateWorkLink);

                // Stored as JSON text, with "[]" when the key is missing, so readers get a
                // parseable array either way.
                JSONArray jsonArray = userInfoJSON.optJSONArray("belong_dept");
                if (jsonArray == null) {
                    SpfUtil.setValue("belong_dept", "[]");
                } else {
                    SpfUtil.setValue("belong_dept", jsonArray.toString());
                }
                // The address book stays enabled when the key is absent.
                AddressUtil.setEnableAddress(userInfoJSON.optBoolean("address_enable", true)); //通讯录功能是否开启中
                SpfUtil.setValue("can_change_account_password", userInfoJSON.optBoolean("can_change_account_password", false)); //是否能修改账号密码
                SpfUtil.setValue("change_account_password_tip", StringUtils.optString(userInfoJSON, "change_account_password_tip"));
                SpfUtil.setValue("change_account_password_url", StringUtils.optString(userInfoJSON, "change_account_password_url"));

                JSONObject jsonCloud = userInfoJSON.optJSONObject("cloud");
                // host and yzs_app_publish_url change only when a cloud object is present;
                // otherwise the earlier values remain.
                if (jsonCloud != null) {
                    SpfUtil.setValue("host", StringUtils.optString(jsonCloud, "host")); //域名
                    SpfUtil.setValue("yzs_app_publish_url", StringUtils.optString(jsonCloud, "yzs_app_publish_url"));
                }
                SpfUtil.setValue("tenant_logo_url", StringUtils.optString(userInfoJSON, "tenant_logo_url")); //企业logo地址
                //更新数据库
                UserInfoUtil.updateUserInfo();
                // 解析OSS。
                LoginUtil.parseOss(userInfoJSON);
                // Preferences, database and OSS are updated before the handler message and the
                // broadcast, so both listeners read the new values.
                handler.sendEmptyMessage(SoftBaseActivity.GET_USER_INFO_SUCCESS);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("USER_INFO_CHANGE"));
                return;
            }
        }
        onFailed(handler, baseResponse);
    }

    private static void onFailed(Handler handler, NewHttpUtil.BASE_RESPONSE paramBaseResponse) {
        // The response object travels in msg.obj with the GET_USER_INFO_FAIL code.
        handler.sendMessage(handler.obtainMessage(SoftBaseActivity.GET_USER_INFO_FAIL, paramBaseResponse));
    }
}
