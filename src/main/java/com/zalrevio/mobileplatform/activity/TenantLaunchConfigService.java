/*
 * Fetches the tenant's launch-page config from the server, saves the returned JSON to local
 * storage, and downloads the launch picture it names. getLaunchConfig sends the request, and its
 * success callback passes the parsed result to parseLaunchConfig. parseLaunchConfig writes the
 * config file and calls downloadPic only when no picture is yet stored under the config's
 * md5-based path. downloadPic deletes the target file whenever the download does not succeed.
 */
package com.zalrevio.mobileplatform.activity;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.UriCodecUtil;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 租户启动页配置的服务类。 
 */

public class TenantLaunchConfigService {

    public static final String TAG = "TenantLaunchConfigService";

    /**
     * 网络请求 获取启动页配置
     * 
     * @param context
     * @return
     */
    public static Boolean getLaunchConfig(final Context context) {

        // 网络请求参数信息。
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());

        // If building the body throws, the exception is only printed, se stays null, and the post
        // below is still sent with that null entity.
        StringEntity se = null;
        try {
            org.json.JSONObject jb = NewHttpUtil.defaultPost();
            String enString = MysoftAesCrypt.encrypt(jb.toString());
            se = new StringEntity(enString, "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The boolean returned is whatever NewHttpUtil's post returns; the config itself is
        // handled later in the handler callbacks.
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-launch-config"), params, se,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Only a 200 reply with a non-empty body is parsed; every other reply is
                        // dropped without a trace.
                        if (statusCode == HttpStatus.SC_OK && !StringUtils.isNull(responseString)) {
                            // 对服务器返回的 data 进行解析 和 保存
                            NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(responseString);
                            // Only a reply that preProcessResponse reports as HTTP_ERROR_OK
                            // reaches parseLaunchConfig, which receives that reply's jsonObject.
                            if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                parseLaunchConfig(context, baseResponse.jsonObject);
                            }
                        }
                    }
                });
    }

    /**
     * 解析 配置内容
     * 
     * @param context
     * @param jb
     */
    public static void parseLaunchConfig(Context context, JSONObject jb) {
        if (null != jb) {

            // 存储文件
            String content = jb.toString();
            // The whole JSON is stored before the picture is handled, so it is saved even when the
            // "config" object is absent.
            FileUtil.writeFileInStorage(context, SplashActivity.getTenantConfigFilePath(), content.getBytes());

            // 下载图片
            JSONObject configJO = jb.optJSONObject("config");
            if (null != configJO) {
                String picurl = UriCodecUtil.dealUrl(StringUtils.optString(configJO, "pic_url"));
                String md5 = StringUtils.optString(configJO, "md5");

                // The picture file is named by md5, so a config whose md5 matches an already
                // stored picture skips the download.
                byte[] picContent = FileUtil.readFileFromStorage(context, SplashActivity.getTenantPicFilePath(md5));

                if (null == picContent) {
                    try {
                        // The read above takes a path relative to the context storage, so the
                        // download target is that same relative path prefixed with
                        // FileUtil.getStoragePath and a slash.
                        String fullPicFilePath = FileUtil.getStoragePath(context) + "/" + SplashActivity.getTenantPicFilePath(md5);
                        // Exceptions and AssertionErrors are caught and ignored, so a failed
                        // download start never reaches the network callback that called
                        // parseLaunchConfig.
                        downloadPic(picurl, new File(fullPicFilePath));
                    } catch (Exception e) {

                    } catch (AssertionError e) {

                    }
                }
            }
        }
    }

    public static Boolean downloadPic(String downloadUrl, final File picFile) {
        LogUtil.i(TAG, "准备下载 图片文件" + picFile.getPath());
        // 执行下载
        return NewHttpUtil.getInstance().get(downloadUrl, new FileAsyncHttpResponseHandler(picFile, false, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                if (statusCode == HttpStatus.SC_OK && null != response) {
                    LogUtil.i("file", "fileLength=" + response.length());
                } else {
                    // The target file is removed on a non-200 status or a null file, so no file is
                    // left under the md5 name that parseLaunchConfig checks.
                    if (null != picFile && picFile.exists()) {
                        picFile.delete();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                if (null != picFile && picFile.exists()) {
                    picFile.delete();
                }
            }
        });
    }
}
