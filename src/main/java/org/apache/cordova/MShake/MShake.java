/*
 * Cordova plugin that owns one ShakeHelper, created in initialize. "watchShake" reads
 * callbackDelay and vibrating, raises the delay to at least 3000 ms, reconfigures and restarts the
 * helper, then replies code 0 with the callback kept open. Later shake events (code 1) reach that
 * same callback. "clearShake" stops listening and sends a final success that closes the callback,
 * and onDestroy stops the helper and drops it.
 */
package org.apache.cordova.MShake;

import com.zalrevio.common.util.LogUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 摇一摇插件
 */
public class MShake extends CordovaPlugin {
    /**
     * 摇一摇帮助类
     */
    private ShakeHelper shakeHelper = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        shakeHelper = new ShakeHelper();
        LogUtil.i(getClass(),"MShake initialize...... shakeHelper:" + shakeHelper.toString());
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equalsIgnoreCase("watchShake")) {
            try {
                JSONObject object = args.optJSONObject(0);
                int callbackDelay = ShakeHelper.CALL_BACK_DELAY;
                boolean vibrating = true;
                if (object != null) {
                    callbackDelay = object.optInt("callbackDelay", callbackDelay);
                    vibrating = object.optBoolean("vibrating", vibrating);
                }
                // Example: a callbackDelay of 1000 becomes 3000, while 5000 is kept.
                if (callbackDelay < ShakeHelper.CALL_BACK_DELAY) {
                    callbackDelay = ShakeHelper.CALL_BACK_DELAY;
                }
                if (shakeHelper != null) {
                    // Stopping first removes the earlier listener registration before the new
                    // callback and settings replace the old ones.
                    shakeHelper.clearWatchShake();
                    shakeHelper.init(cordova.getActivity(), callbackContext, callbackDelay, vibrating);
                    shakeHelper.startWatchShake();
                }
                // keepCallback true leaves the JS callback registered, so shake results sent later
                // still arrive.
                ShakeHelper.sendSuccessCallBack(callbackContext, 0, "", true);
            } catch (Exception e) {
                if (null != callbackContext) {
                    callbackContext.error(e.getMessage());
                }
            }
            return true;
        } else if (action.equalsIgnoreCase("clearShake")) {
            try {
                if (shakeHelper != null) {
                    shakeHelper.clearWatchShake();
                }
                // keepCallback false ends the JS callback; the helper has already stopped
                // listening, so no shake results follow.
                ShakeHelper.sendSuccessCallBack(callbackContext, 0, "", false);
            } catch (Exception e) {
                if (null != callbackContext) {
                    callbackContext.error(e.getMessage());
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(getClass(), "MShake onDestroy...... shakeHelper:" + shakeHelper.toString());
        if (shakeHelper != null) {
            shakeHelper.clearWatchShake();
            shakeHelper = null;
        }
    }
}
