/*
 * Opens another app from this one. jumpNativeApp builds a view intent from the scheme when one is
 * given, and otherwise uses the package's launch intent. If neither gives an intent, it opens
 * appStoreUrl in the browser, and if that is empty it shows a toast. BasicInfo carries the values
 * passed to the other app.
 */
package com.zalrevio.mobileplatform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.util.IntentUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

/**
 * 打开第三方原生应用
 */
public class NativeAppUtil {

    /**
     * 打开原生应用时带给它的信息
     */
    public static class BasicInfo {
        /** 应用的scheme，如 "demoapp" 或 "demoapp://open" */
        public String scheme;
        public String appCode;
        /** 与第三方应用约定的密码 */
        public String appSecret;
        public String msgId;
        public String openUrl;

        public BasicInfo(String scheme, String appCode, String appSecret, String msgId, String openUrl) {
            this.scheme = scheme;
            this.appCode = appCode;
            this.appSecret = appSecret;
            this.msgId = msgId;
            this.openUrl = openUrl;
        }
    }

    /**
     * 已安装时按scheme（带上app_code、app_secret、msg_id、open_url参数）打开应用，没有scheme时按包名启动；
     * 未安装时用浏览器打开应用下载地址，没有下载地址时提示打开失败
     *
     * @param bundleId    应用包名，可为空
     * @param appStoreUrl 应用下载地址，可为空
     */
    public static void jumpNativeApp(Activity activity, BasicInfo basicInfo, String bundleId, String appStoreUrl) {
        // Without an activity or info there is nothing to start or show, so the call does nothing.
        if (activity == null || basicInfo == null) {
            return;
        }
        Intent intent = null;
        if (!TextUtils.isEmpty(basicInfo.scheme)) {
            String scheme = basicInfo.scheme.contains("://") ? basicInfo.scheme : basicInfo.scheme + "://";
            Uri uri = Uri.parse(scheme).buildUpon()
                    .appendQueryParameter("app_code", StringUtils.getNoneNullString(basicInfo.appCode))
                    .appendQueryParameter("app_secret", StringUtils.getNoneNullString(basicInfo.appSecret))
                    .appendQueryParameter("msg_id", StringUtils.getNoneNullString(basicInfo.msgId))
                    .appendQueryParameter("open_url", StringUtils.getNoneNullString(basicInfo.openUrl))
                    .build();
            intent = new Intent(Intent.ACTION_VIEW, uri);
            // This limits the intent to that package, so another app registered for the same
            // scheme cannot receive it.
            if (!TextUtils.isEmpty(bundleId)) {
                intent.setPackage(bundleId);
            }
            // If no activity handles the URI, the package launch intent is not tried; the flow
            // goes straight to the store URL or the toast.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent = null;
            }
        } else if (!TextUtils.isEmpty(bundleId)) {
            // This returns null when the package is not installed or has no launcher activity,
            // which leads to the same fallback.
            intent = activity.getPackageManager().getLaunchIntentForPackage(bundleId);
        }

        if (intent != null) {
            LogUtil.i(NativeAppUtil.class, "jumpNativeApp:" + intent.getData());
            activity.startActivity(intent);
        } else if (!TextUtils.isEmpty(appStoreUrl)) {
            IntentUtil.openBrowser(activity, appStoreUrl);
        } else {
            ToastUtil.showToastDefault(R.string.plugin_open_app_fail);
        }
    }
}
