/*
 * Builds the JSON bodies that plugin callbacks carry and delivers a result to a callback context.
 * Each body has code and message, and optionally a data array. The data variant starts from the
 * code-and-message object and adds to it. Both builders put an empty value in place of null, so
 * every key is present.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件工具：插件回调的 JSON（code、message、data）与回调发送
 */
public class PluginUtils {

    /**
     * Null and an array with no entries both count as empty.
     */
    public static boolean isJsonArrayEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static JSONObject jsonObectWithCodeAndMessage(int code, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            // A null message becomes an empty string rather than a missing key.
            jsonObject.put("message", message == null ? "" : message);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public static JSONObject jsonObectWithCodeAndMessageAndDataArr(int code, String message, JSONArray data) {
        JSONObject jsonObject = jsonObectWithCodeAndMessage(code, message);
        try {
            // A null array becomes an empty one, so (0, null, null) gives
            // {"code":0,"message":"","data":[]}.
            jsonObject.put("data", data == null ? new JSONArray() : data);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * keepCallback leaves the page's callback open for further results, such as upload progress.
     */
    public static void sendCallBack(CallbackContext callbackContext, PluginResult.Status status, JSONObject message, boolean keepCallback) {
        // With no context the result is dropped without error.
        if (callbackContext != null) {
            PluginResult pluginResult = new PluginResult(status, message);
            pluginResult.setKeepCallback(keepCallback);
            callbackContext.sendPluginResult(pluginResult);
        }
    }
}
