/*
 * Stand-in for Apache Cordova's CordovaPlugin, the base of the app's plug-ins. The PluginManager
 * creates a plug-in on its first use, initializes it, and calls execute for each bridge call
 * from the page (see CordovaWebView).
 */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaWebView webView;
    public CordovaInterface cordova;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        pluginInitialize();
    }

    /** Called from initialize, once cordova and webView are set. */
    protected void pluginInitialize() {
    }

    /** Returns false for an action the plug-in does not know. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onDestroy() {
    }

    final void privateInitialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
        initialize(cordova, webView);
    }
}
