/*
 * Acts as a Cordova plugin that turns action names sent from the web page into native work.
 * execute matches the action, reads its options from the first element of args and checks them. It
 * then replies through the CallbackContext, hands the request to the AppControlCallBack set with
 * setAppControlCallBack, or both. That callback field is the only state, and it is read on every
 * call, including from a pool thread in share2, so it must be set before the page starts calling.
 * Success replies carry code 0; errors carry a negative code and a localized message.
 */
package org.apache.cordova.AppControl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrevio.common.util.ImageUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.share.util.DirectShareWay;
import com.zalrevio.mobileplatform.share.util.ShareType;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.UriCodecUtil;
import com.zalrevio.weizhushou.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Stack;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppControl extends CordovaPlugin {
    /**
     * Implemented by the host to carry out what the page asks for. execute skips any call into it
     * while none has been set.
     */
    public interface AppControlCallBack {
        void onBusinessStatusChanged();
        void onBusinessProcessRemoved();
        void onBadgeChanged();
        //title 可为空
        //image 可为空
        void share(int type, String url, String title, String content, String image);
        // imagePath 为图片本地路径
        void share2(int way, String imagePath);
        void openWindow(String url, int openWay);
        void doUpgrade();
    }

    private AppControlCallBack appControlCallBack;

    public void setAppControlCallBack(AppControlCallBack appControlCallBack) {
        this.appControlCallBack = appControlCallBack;
    }

    /**
     * Every recognised action returns true, even when its input fails the checks, because the
     * outcome travels through callbackContext. Only an unknown name returns false, which Cordova
     * treats as an invalid action. Most names match case-insensitively, but exportDbFile and
     * upgrade must match exactly.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) {

        LogUtil.i(this.getClass(), "action="+action);

        /**
         * 通知业务状态变更
         */
        if (action.equalsIgnoreCase("onBusinessStatusChanged")) {
            // The page is acknowledged before the host reacts, so the success reply does not wait
            // for the callback.
            if (callbackContext != null) {
                callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"));
            }
            if (appControlCallBack != null) {
                appControlCallBack.onBusinessStatusChanged();
            }
            return true;
        }

        /**
         * 通知删除一条业务记录
         */
        if (action.equalsIgnoreCase("onBusinessProcessRemoved")) {
            if (callbackContext != null) {
                callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"));
            }
            if (appControlCallBack != null) {
                appControlCallBack.onBusinessProcessRemoved();
            }
            return true;
        }

        /**
         * 通知角标变更
         */
        if (action.equalsIgnoreCase("onBadgeChanged")) {
            LogUtil.i(this.getClass(), "action="+action);
            if (callbackContext != null) {
                callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"));
            }
            if (appControlCallBack != null) {
                appControlCallBack.onBadgeChanged();
            }
            return true;
        }

        /**
         * 分享
         */
        if(action.equalsIgnoreCase("share")) {
            String url = "";
            String title = "";
            String content = "";
            String image = "";
            int type = -1;
            // A missing or non-object argument leaves type at -1, which fails the check below and
            // yields error -1.
            JSONObject json = args.optJSONObject(0);
            if(json != null) {
                type = json.optInt("type", -1);
                url = UriCodecUtil.dealUrl(StringUtils.optString(json, "url"));
                title = StringUtils.optString(json, "title");
                content = StringUtils.optString(json, "content");
                image = UriCodecUtil.dealUrl(StringUtils.optString(json, "image"));
            }
            // Only the three ShareType values are accepted. For these, the host callback runs
            // first and success is sent after it returns.
            if (type != ShareType.ALL.value()
                    && type != ShareType.LIMIT.value()
                    && type != ShareType.ONLY_YZS.value()) {
                if (callbackContext != null) {
                    callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
                }
            } else {
                if (appControlCallBack != null) {
                    appControlCallBack.share(type, url, title, content, image);
                }
                if (callbackContext != null) {
                    callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"));
                }
            }
            return true;
        }
        /**
         * 二次分享，可分享到微信，qq
         */
        if (action.equalsIgnoreCase("share2")) {
            // Decoding and saving run on Cordova's thread pool, not the calling thread. execute
            // returns true at once, and the reply comes later from the worker.
            cordova.getThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    int way = -1;
                    String base64 = "";
                    JSONObject json = args.optJSONObject(0);
                    if (json != null) {
                        way = json.optInt("way", -1);
                        base64 = StringUtils.optString(json, "image");
                    }
                    // Error codes here are -1 for an unsupported way or empty image, -2 when the
                    // data gives no bitmap, and -3 when the file cannot be written.
                    if ((way == DirectShareWay.QQ.value()
                            || way == DirectShareWay.WEIXIN.value()
                            || way == DirectShareWay.PYQ.value())
                            && !StringUtils.isNull(base64)) {
                        // Accepts either bare base64 or a data URL. For
                        // "data:image/png;base64,AAAA" the split gives two parts, and only "AAAA"
                        // is decoded.
                        String[] arr = base64.split(",");
                        byte[] bs;
                        try {
                            bs = Base64.decode(arr.length > 1?arr[1]:base64, Base64.DEFAULT);
                        } catch (IllegalArgumentException e) {
                            // Malformed base64 becomes an empty array. decodeByteArray then
                            // returns null, and the request ends in error -2 instead of an
                            // exception.
                            bs = new byte[0];
                        }
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                        if (bitmap == null) {
                            if (callbackContext != null) {
                                callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-2, cordova.getActivity().getString(R.string.plugin_param_err)));
                            }
                        } else {
                            // Every call writes the same file name under the app storage path, so
                            // each share2 replaces the previous image.
                            String fileName = "/temp-share2.jpg";
                            boolean saveSuccess = ImageUtils.CopyTo(bitmap, FileUtil.getStoragePath(cordova.getActivity()) + fileName);
                            // The pixels are already on disk, so the bitmap is freed before the
                            // reply.
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            if (callbackContext != null) {
                                if (saveSuccess) {
                                    callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"));
                                    // The host receives the file path only after success is sent,
                                    // and only when a callback context exists.
                                    if (appControlCallBack != null) {
                                        appControlCallBack.share2(way, FileUtil.getStoragePath(cordova.getActivity()) + fileName);
                                    }
                                } else {
                                    callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-3, cordova.getActivity().getString(R.string.plugin_param_err)));
                                }
                            }
                        }
                    } else {
                        if (callbackContext != null) {
                            callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
                        }
                    }

                }
            });
            return true;
        }

        /**
         * 跳转web页面
         */
        if (action.equalsIgnoreCase("openWindow")) {
            String url = "";
            int openWay = 0;
            // Without an options object the url stays empty and the request is rejected. A missing
            // openWay defaults to 0.
            JSONObject json = args.optJSONObject(0);
            if (json != null) {
                url = UriCodecUtil.dealUrl(StringUtils.optString(json, "url"));
                openWay = json.optInt("openWay", 0);
            }
            if (!StringUtils.isNull(url) && (url.startsWith("http://") || url.startsWith("https://")) && (openWay == 0 || openWay == 1)) {
                if (appControlCallBack != null) {
                    appControlCallBack.openWindow(url, openWay);
                    if (callbackContext != null) {
                        callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"));
                    }
                }
            } else {
                if (callbackContext != null) {
                    callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
                }
            }
            return true;
        }

        /**
         * 拉起第三方应用
         */
        if (action.equalsIgnoreCase("launchApp")) {
            String app = "";
            String activity = "";
            JSONObject json = args.optJSONObject(0);
            if (json != null) {
                app = StringUtils.optString(json, "app");
                activity = StringUtils.optString(json, "activity");
            }

            if (StringUtils.isNull(app)) {
                if (callbackContext != null) {
                    callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
                }
                return true;
            }

            boolean hasLaunched = false;
            Intent intent = null;
            // With no activity given, the package's launch intent is used. That intent is null
            // when the package is absent or has no launcher entry, and the request then ends in
            // error -2.
            if (TextUtils.isEmpty(activity)) {
                intent = MySoftDataManager.getInstance().getContext().getPackageManager().getLaunchIntentForPackage(app);
            } else {
                intent = new Intent();
                ComponentName comp = new ComponentName(app, activity);
                intent.setComponent(comp);
                // An explicit component is kept only if it resolves to an exported activity.
                // Another app's non-exported activity cannot be started.
                ActivityInfo activityInfo = intent.resolveActivityInfo(MySoftDataManager.getInstance().getContext().getPackageManager(), 0);
                if (activityInfo == null || !activityInfo.exported) {
                    intent = null;
                }
            }
            // The intent starts from the topmost activity MyActivityManager tracks. If the stack
            // or its top is null, nothing launches and the reply is error -2.
            Stack<Activity> stack = MyActivityManager.getActivityManager().getActivities();
            if (stack != null) {
                Activity currentActivity = stack.peek();
                if (currentActivity != null && intent != null) {
                    currentActivity.startActivity(intent);
                    hasLaunched = true;
                }
            }
            if (callbackContext != null) {
                if (hasLaunched) {
                    callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"));
                } else {
                    callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-2, cordova.getActivity().getString(R.string.plugin_open_app_fail)));
                }
            }
            return true;
        }
        /**
         * bugly测试
         */
        if(action.equalsIgnoreCase("bugly")) {
            // Bugly's testJavaCrash throws on a pool thread, crashing the app so crash reporting
            // can be checked. No reply is sent.
            cordova.getThreadPool().execute(()-> CrashReport.testJavaCrash());
            return true;
        }

        /**
         * 导出数据库
         */
        if(action.equals("exportDbFile")){
            // The export runs on the calling thread and sends no reply to the page.
            FileUtil.exportDatabases(this.cordova.getActivity());
            return true;
        }

        /**
         * 更新
         */
        if(action.equals("upgrade")){
            // Success is sent only when a host callback exists to start the upgrade.
            if(this.appControlCallBack != null){
                this.appControlCallBack.doUpgrade();
                if (callbackContext != null) {
                    callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"));
                }
            }
            return true;
        }


        return false;
    }

}
