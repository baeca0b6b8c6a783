/*
 * Cordova plugin with two actions: "screenShot" and "graffiti". "screenShot" records an analytics
 * event, captures the screen through GraffitiUtil, and answers the same call with a
 * localResourceId derived from the saved path. "graffiti" validates the url, turns a non-http
 * value into a file path and checks that it exists, then opens GraffitiActivity with request code
 * 1. Its result comes back in onActivityResult, which replies through the static
 * screenShotCallBack and then clears it. The two static helpers build the {code, message} replies
 * used for errors and cancellations.
 */
package org.apache.cordova.MScreenShot;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.graffiti.activity.GraffitiActivity;
import com.zalrevio.mobileplatform.graffiti.util.GraffitiUtil;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.util.FileUtil;
import com.zalrevio.weizhushou.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.camera.CameraLauncher;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 截屏
 */
public class MScreenShot extends CordovaPlugin {

    /**
     * 截屏标志
     */
    public static final int SCREEN_SHOT_CODE = 1;
    /**
     * Static, so it is shared by every instance; only "graffiti" sets it, and onActivityResult
     * always resets it to null.
     */
    public static CallbackContext screenShotCallBack;

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) {
        if (action.equalsIgnoreCase("screenShot")) {
            try {
                // Posts the analytics event before the capture starts.
                screenEventTriggered();
                boolean noWatermarks = false;
                JSONObject options = args.optJSONObject(0);
                if (options != null) {
                    // The "watermark" option is stored in noWatermarks, which is false when
                    // options are absent, and is passed as the third argument to
                    // GraffitiUtil.screenShot.
                    noWatermarks = options.optBoolean("watermark", noWatermarks);
                }
                // The lambda gets a success flag and the result path; success replies code 0 with
                // the localResourceId, failure replies -1 with the crop-failure text.
                GraffitiUtil.screenShot(cordova.getActivity(), GraffitiUtil.relativePath(), noWatermarks, (onSuccess, resultPath) -> {
                    try {
                        if (onSuccess) {
                            String localResourceId = CameraLauncher.pathToLocalId(resultPath);
                            JSONObject returnJson = new JSONObject();
                            returnJson.put("code", 0);
                            returnJson.put("message", "");
                            returnJson.put("localResourceId", localResourceId);
                            if (null != callbackContext) {
                                callbackContext.success(returnJson);
                            }
                        } else {
                            sendErrCallBack(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_crop_fail));
                        }
                    } catch (Exception e) {
                        if (null != callbackContext) {
                            callbackContext.error(e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                if (null != callbackContext) {
                    callbackContext.error(e.toString());
                }
            }
            return true;
        } else if (action.equalsIgnoreCase("graffiti")) {
            // Stored before validation, so it stays set after a parameter error here until the
            // next onActivityResult clears it.
            screenShotCallBack = callbackContext;
            try {
                graffitiEventTriggered();
                JSONObject options = args.optJSONObject(0);
                String url = "", rightBtn = "";
                if (options != null) {
                    url = StringUtils.optString(options, "url");
                    url = StringUtils.getNoneNullString(url);
                    rightBtn = StringUtils.optString(options, "rightBtn");
                    rightBtn = StringUtils.getNoneNullString(rightBtn);
                }
                // A missing options object or an empty url gives error -1.
                if (TextUtils.isEmpty(url)) {
                    sendErrCallBack(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                } else {
                    boolean errStatus = false;
                    // Any value starting with "https" also starts with "http", so only the "http"
                    // prefix decides; other values are treated as local ids and converted to
                    // paths.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        url = CameraLauncher.localIdToPath(url);
                        // A missing file gives error -2, and errStatus stops the activity from
                        // launching.
                        if (!FileUtil.isFileExists(url)) {
                            sendErrCallBack(callbackContext, -2, cordova.getActivity().getString(R.string.plugin_not_find_image));
                            errStatus = true;
                        }
                    }
                    if (!errStatus) {
                        Intent intent = new Intent(cordova.getActivity(), GraffitiActivity.class);
                        intent.putExtra("graffitiPath", url);
                        intent.putExtra("rightBtnText", rightBtn);
                        // Uses SCREEN_SHOT_CODE (1), which onActivityResult matches as the literal
                        // 1.
                        cordova.startActivityForResult(this, intent, SCREEN_SHOT_CODE);
                    }
                }
            } catch (Exception e) {
                if (null != callbackContext) {
                    callbackContext.error(e.toString());
                }
            }
            return true;
        }
        return false;
    }


    /**
     * 涂鸦
     * */
    private void graffitiEventTriggered() {
        // When the host is a WebAppActivity, the page title and url are read on the UI thread and
        // sent with the event; otherwise the event is sent with an empty object.
        JSONObject jsonObject = new JSONObject();
        Activity activity = cordova.getActivity();
        if (activity != null && activity instanceof WebAppActivity) {
            WebAppActivity mActivity = (WebAppActivity) activity;
            mActivity.runOnUiThread(() -> {
                String title = mActivity.getLeftLableText();
                String url = mActivity.getCurrentUrl();
                try {
                    jsonObject.put("title", title);
                    jsonObject.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.eventTriggered("20000_05_03", AnalysisUtil.EventType.EVENT_TYPE_COUNT,jsonObject);
            });
        } else {
            AnalysisUtil.eventTriggered("20000_05_03", AnalysisUtil.EventType.EVENT_TYPE_COUNT,jsonObject);
        }
    }

    /**
     * 截屏
     * */
    private void screenEventTriggered() {
        // Same as graffitiEventTriggered, but sends the screenshot event id.
        JSONObject jsonObject = new JSONObject();
        Activity activity = cordova.getActivity();
        if (activity != null && activity instanceof WebAppActivity) {
            WebAppActivity mActivity = (WebAppActivity) activity;
            mActivity.runOnUiThread(() -> {
                String title = mActivity.getLeftLableText();
                String url = mActivity.getCurrentUrl();
                try {
                    jsonObject.put("title", title);
                    jsonObject.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.eventTriggered("20000_05_04", AnalysisUtil.EventType.EVENT_TYPE_COUNT,jsonObject);
            });
        } else {
            AnalysisUtil.eventTriggered("20000_05_04", AnalysisUtil.EventType.EVENT_TYPE_COUNT,jsonObject);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (1 == requestCode) {
            try {
                // OK returns the "path" extra as a localResourceId; CANCELED replies success with
                // code 0 and an empty message; any other result code gets no reply.
                if (resultCode == Activity.RESULT_OK) {
                    JSONObject returnJson = new JSONObject();
                    returnJson.put("code", 0);
                    String filePath = intent.getStringExtra("path");
                    String localResourceId = CameraLauncher.pathToLocalId(filePath);
                    returnJson.put("message", "");
                    returnJson.put("localResourceId", localResourceId);
                    if (null != screenShotCallBack) {
                        screenShotCallBack.success(returnJson);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    sendSuccessCallBack(screenShotCallBack, 0, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every request code, so any activity result routed to this plugin drops the
        // stored callback.
        screenShotCallBack = null;
    }

    /**
     * 提供统一的发送失败callBack接口
     */
    public static void sendErrCallBack(CallbackContext callbackContext, int code, String hint) throws Exception {
        // Does nothing on a null callback; the throws clause covers JSONObject.put.
        if (null != callbackContext) {
            JSONObject err = new JSONObject();
            err.put("code", code);
            err.put("message", hint);
            callbackContext.error(err);
        }
    }

    /**
     * 提供统一的发送成功callBack接口
     */
    public static void sendSuccessCallBack(CallbackContext callbackContext, int code, String data) throws Exception {
        // The data argument is stored under "message", not "data".
        if (null != callbackContext) {
            JSONObject success = new JSONObject();
            success.put("code", code);
            success.put("message", data);
            callbackContext.success(success);
        }
    }

}
