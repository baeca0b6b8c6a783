/*
 * Fetches the launch configuration from the server, stores the raw JSON in a per-tenant file, and
 * warms the image cache with the pictures it names. getLaunchConfig posts an AES-encrypted default
 * body with the access token as a request parameter. On a good response it writes the JSON on a
 * background thread while parsing it with parseLaunchConfig and prefetching tenant and
 * launch-screen images through the application image loader. parseLaunchConfig does no I/O and
 * only maps a JSON object of this shape to a LaunchConfig.
 */
package com.zalrevio.mobileplatform.activity;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.share.util.ShareType;
import com.zalrevio.mobileplatform.splash.LaunchConfig;
import com.zalrevio.mobileplatform.splash.TenantConfig;
import com.zalrevio.mobileplatform.splash.YzsConfig;
import com.zalrevio.util.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class YzsLaunchConfigService {

    public static final String TAG = "YzsLaunchConfigService";

    /**
     * Path passed to FileUtil.writeFileInStorage, prefixed by the stored tenant id so each tenant
     * keeps its own file; tenant "t1" gives "t1/launch-config.json".
     */
    public static String launchConfigPath() {
        return SpfUtil.getValue("tenant_id", "") + "/launch-config.json";
    }

    /**
     * 获取云中书客户端启动配置
     */
    public static Boolean getLaunchConfig() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject object = NewHttpUtil.defaultPost();
            String httpStr = object.toString();
            // The body is the defaultPost JSON encrypted with MysoftAesCrypt; if building or
            // encrypting throws, the stack trace is printed, entity stays null and the post below
            // is still sent.
            httpStr = MysoftAesCrypt.encrypt(httpStr);
            entity = new StringEntity(httpStr, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The returned Boolean comes from NewHttpUtil.post itself, not from the handler, and
        // onFailure is empty, so a failed request leaves any previously stored file and cached
        // images as they were.
        return NewHttpUtil.getInstance().post(MySoftDataManager.getInstance().getContext(), Constant.getV3AddressURL("/api/wzs/get-yzs-launch-config"), requestParams, entity, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Only a 200 with a non-null body whose preprocessed type is HTTP_ERROR_OK is
                // used; every other response is dropped.
                if ((i == 200) && !StringUtils.isNull(s)) {
                    NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(s);
                    if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        // The file write runs on its own thread, so the callback does no disk I/O;
                        // parsing and image prefetch below go ahead without waiting for it, and a
                        // write failure is only printed.
                        new Thread(() -> {
                            String value = response.jsonObject.toString();
                            try {
                                FileUtil.writeFileInStorage(MySoftDataManager.getInstance().getContext(), launchConfigPath(), value.getBytes("utf-8"));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }).start();
                        LaunchConfig config = parseLaunchConfig(response.jsonObject);
                        if (null != config) {
                            // Caching both in memory and on disk lets later displays of these URLs
                            // be served from cache; loadImage gets no listener, so it only
                            // fetches.
                            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
                            if (null != config.getTenantConfig()) {
                                if (!TextUtils.isEmpty(config.getTenantConfig().getPic_url())) {
                                    MyApplication.getInstance().imageLoader.loadImage(config.getTenantConfig().getPic_url(), options, null);
                                }
                                if (!TextUtils.isEmpty(config.getTenantConfig().getTenant_logo_url())) {
                                    MyApplication.getInstance().imageLoader.loadImage(config.getTenantConfig().getTenant_logo_url(), options, null);
                                }
                            }
                            if (null != config.getYzsConfig()) {
                                if (!TextUtils.isEmpty(config.getYzsConfig().getPic_url())) {
                                    MyApplication.getInstance().imageLoader.loadImage(config.getYzsConfig().getPic_url(), options, null);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null only for a null argument; otherwise a LaunchConfig always comes back, but its
     * YzsConfig and TenantConfig stay unset when "config" or "tenant_config" is missing, which is
     * why getLaunchConfig checks each for null.
     */
    public static LaunchConfig parseLaunchConfig(JSONObject jsonObject) {
        LaunchConfig config = null;
        if (null != jsonObject) {
            config = new LaunchConfig();
            JSONObject configJson = jsonObject.optJSONObject("config");
            if (null != configJson) {
                YzsConfig yzsConfig = new YzsConfig();
                yzsConfig.setPic_url(StringUtils.optString(configJson, "pic_url"));
                yzsConfig.setOpen_url(StringUtils.optString(configJson, "open_url"));
                yzsConfig.setTitle(StringUtils.optString(configJson, "title"));
                yzsConfig.setDescription(StringUtils.optString(configJson, "description"));
                // Missing numbers fall back to defaults: share_type to ShareType.LIMIT's value,
                // active_time and deadline to 0.
                yzsConfig.setShare_type(configJson.optInt("share_type", ShareType.LIMIT.value()));
                yzsConfig.setActive_time(configJson.optLong("active_time", 0l));
                yzsConfig.setDeadline(configJson.optLong("deadline", 0l));
                config.setYzsConfig(yzsConfig);
            }
            JSONObject tenantConfigJson = jsonObject.optJSONObject("tenant_config");
            if (null != tenantConfigJson) {
                TenantConfig tenantConfig = new TenantConfig();
                tenantConfig.setPic_url(StringUtils.optString(tenantConfigJson, "pic_url"));
                tenantConfig.setOpen_url(StringUtils.optString(tenantConfigJson, "open_url"));
                tenantConfig.setTenant_logo_url(StringUtils.optString(tenantConfigJson, "tenant_logo_url"));
                config.setTenantConfig(tenantConfig);
            }
        }
        return config;
    }
}
