/*
 * Answers four JavaScript actions, matched by name without regard to case: a snapshot of device
 * and app properties, a one-shot location fix, a filter of package names down to those installed,
 * and label and version details for installed packages. The two package actions both go through
 * getPackageInfo, which treats any lookup failure as "not installed". The location action is the
 * only asynchronous one: it hops to the UI thread, asks for location permission, starts a
 * single-fix client and answers from the client's listener. Each recognised action returns true at
 * once, whatever it later reports.
 */
package org.apache.cordova.DeviceInfo;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.zalrevio.common.util.APICompatibleUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.DeviceUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.PermissionUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.weizhushou.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each branch of execute reports through the given callbackContext; returning false for an unknown
 * action leaves Cordova to report that the action is not supported.
 */
public class DeviceInfo extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        if (action.equalsIgnoreCase("getDeviceInfo")) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("deviceId", DeviceUtil.getDeviceIdWithMD5());
                obj.put("appId", "com.zalrevio.weizhushou");
                obj.put("osVersion", Build.VERSION.RELEASE);
                obj.put("phoneType", "android");
                obj.put("deviceName", Build.MODEL);
                obj.put("brand", Build.BRAND);
                obj.put("manufacturer", Build.MANUFACTURER);
                // Screen size is sent as width, an asterisk, then height, so a 1080 by 2340 screen
                // gives "1080*2340".
                obj.put("resolution", DensityUtils.getScreenWidth() + "*" + DensityUtils.getScreenHeight());
                obj.put("appVersion", MyAppUtil.getVersionName());
                callbackContext.success(obj);
            } catch (JSONException e) {
                LogUtil.i(getClass(), e);
            }
            return true;
        } else if (action.equalsIgnoreCase("getDeviceLocation")) {
            // Declared final so the permission and location lambdas can fill it in after execute
            // has already returned.
            final JSONObject obj = new JSONObject();

            // RxPermissions is built on the UI thread from the host activity, which this cast
            // requires to be a FragmentActivity.
            cordova.getActivity().runOnUiThread(() -> {
                RxPermissions rxPermissions = new RxPermissions((FragmentActivity) cordova.getActivity());
                rxPermissions
                        .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(granted -> {
                            if (granted) {
                                // location
                                AMapLocationClient locationClient = new AMapLocationClient(MySoftDataManager.getInstance().getContext());

                                AMapLocationClientOption locationOption = new AMapLocationClientOption();
                                // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
                                locationOption.setOnceLocation(true);
                                AMapLocationClientOption.AMapLocationMode locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
                                locationOption.setLocationMode(locationMode);
                                locationClient.setLocationOption(locationOption);

                                // The listener fills obj with -1 placeholders (or an empty
                                // provider) when the fix is null, then decides success or error
                                // from the error code alone.
                                locationClient.setLocationListener(aMapLocation -> {
                                    try {
                                        obj.put("longitude", aMapLocation == null ? -1 : aMapLocation.getLongitude());
                                        obj.put("latitude", aMapLocation == null ? -1 : aMapLocation.getLatitude());
                                        obj.put("accuracy", aMapLocation == null ? -1 : aMapLocation.getAccuracy());
                                        obj.put("isFromMock", APICompatibleUtil.isFromMockProvider(aMapLocation));
                                        obj.put("provider", aMapLocation == null ? "" : aMapLocation.getProvider());

                                        int errorCode = aMapLocation == null ? -1 : aMapLocation.getErrorCode();
                                        // A null fix falls back to error code -1 and the localised
                                        // locate-failure text, so it takes the error branch, for
                                        // example "errorCode=-1 errorMessage=<localised text>".
                                        String errorInfo = aMapLocation == null ? cordova.getActivity().getString(R.string.plugin_locate_fail) : aMapLocation.getErrorInfo();
                                        if (errorCode == AMapLocation.LOCATION_SUCCESS) {
                                            callbackContext.success(obj);
                                        } else {
                                            callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, String.format("errorCode=%1$d errorMessage=%2$s", errorCode, errorInfo)));
                                        }
                                    } catch (JSONException e) {
                                        callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_locate_fail)));
                                    }
                                    // A new client is created for every request, so it is
                                    // destroyed here after its one callback, on both the success
                                    // and the error path.
                                    if (locationClient != null) {
                                        locationClient.onDestroy();
                                    }
                                });


                                // Starts the fix only after the listener is attached, so the first
                                // result is not missed.
                                locationClient.startLocation();
                            } else {
                                // On refusal the user is shown a permission tip before the
                                // JavaScript side gets the no-permission error.
                                PermissionUtil.showPermissionTip(cordova.getActivity(), R.string.p_locate, true);
                                // error
                                callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_locate_no_permission)));
                            }
                        });
            });
            // Returns before the permission prompt or fix completes; the outcome arrives later
            // through callbackContext.
            return true;
        } else if (action.equalsIgnoreCase("checkInstalledApps")) {
            int resultCode = 0;
            JSONObject jsonObject = new JSONObject();
            JSONArray installed = new JSONArray();
            try {
                JSONObject optJSONObject = args.optJSONObject(0);
                JSONArray apps;
                // The first argument must be an object whose "apps" array is non-empty; anything
                // else sets resultCode to 1 and yields the parameter-error reply.
                if (optJSONObject != null && !PluginUtils.isJsonArrayEmpty((apps = optJSONObject.optJSONArray("apps")))) {
                    for (int i = 0; i < apps.length(); i++) {
                        String optStringEle = StringUtils.optString(apps, i);

                        // For {"apps":["com.a.b","com.c.d"]} with only com.a.b installed, the
                        // reply is data ["com.a.b"], code 0, message "".
                        if (isInstalled(optStringEle)) {
                            installed.put(optStringEle);
                        }
                    }
                } else {
                    resultCode = 1;
                }

                if (resultCode != 0) {
                    //错误
                    if (callbackContext != null) {
                        callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
                    }
                } else {
                    // Success here is built by hand with data, code and message keys.
                    jsonObject.put("data", installed);
                    jsonObject.put("code", 0);
                    jsonObject.put("message", "");
                    if (callbackContext != null) {
                        callbackContext.success(jsonObject);
                    }
                }
            } catch (JSONException e) {
                LogUtil.i(getClass(), e);
            }
            return true;
        } else if (action.equalsIgnoreCase("getAppsInfo")) {
            //{"apps":["com.a.b","com.c.d"]}
            try {
                int errorCode = 0;
                JSONArray installArray = new JSONArray();

                JSONObject optJSONObject = args.optJSONObject(0);
                JSONArray jsonArray;
                // Uses the same argument rule as checkInstalledApps: a missing object or an empty
                // "apps" array leads to the parameter error rather than an empty list.
                if (optJSONObject != null && !PluginUtils.isJsonArrayEmpty((jsonArray = optJSONObject.optJSONArray("apps")))) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String packName = StringUtils.optString(jsonArray, i);

                        PackageManager pm = MySoftDataManager.getInstance().getContext().getPackageManager();
                        // Packages that are not installed give null and are skipped, so the result
                        // can hold fewer entries than were asked for.
                        PackageInfo packageInfo = getPackageInfo(packName);
                        if (packageInfo != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("packageName", packName);
                            // The label is loaded through the PackageManager because
                            // applicationInfo stores only a reference to it, not the display text.
                            jsonObject.put("appName", packageInfo.applicationInfo.loadLabel(pm).toString());
                            jsonObject.put("version", packageInfo.versionName);
                            installArray.put(jsonObject);
                        }
                    }
                } else {
                    errorCode = 1;
                }

                if (errorCode != 0) {
                    //错误
                    if (callbackContext != null) {
                        callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
                    }
                } else {
                    if (callbackContext != null) {
                        // Unlike checkInstalledApps, the success wrapper here comes from a
                        // PluginUtils helper, with code 0, an empty message and the collected
                        // array.
                        callbackContext.success(PluginUtils.jsonObectWithCodeAndMessageAndDataArr(0, "", installArray));
                    }
                }
            } catch (JSONException e) {
                if (callbackContext != null) {
                    // A JSON failure while building entries is sent to JavaScript as the exception
                    // text, not the coded error object.
                    callbackContext.error(e.toString());
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Looks up a package with flags 0 through the app context's PackageManager and returns null if
     * there is no PackageManager or the name is not found, so callers use null as "not installed".
     */
    public static PackageInfo getPackageInfo(String packName) {
        PackageManager pm = MySoftDataManager.getInstance().getContext().getPackageManager();
        if (pm != null) {
            try {
                return pm.getPackageInfo(StringUtils.getNoneNullString(packName), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 判断指定包名的应用是否安装
     */
    public static boolean isInstalled(String packName) {
        // True only when getPackageInfo found the package.
        return getPackageInfo(packName) != null;
    }
}
