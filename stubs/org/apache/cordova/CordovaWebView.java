/*
 * Stand-in for Apache Cordova's CordovaWebView: the page host of a Cordova activity. It shows pages
 * in an Android WebView (engine.SystemWebView), gives the page a small bridge
 * (window.cordova.exec(success, fail, service, action, args), with a "deviceready" event once the
 * page has loaded), routes each call to the plug-in of config.xml named by the service
 * (PluginManager), and sends each PluginResult back to the page's success or fail function.
 * Page events reach the activity through CordovaInterface.onMessage.
 */
package org.apache.cordova;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;

import java.util.Map;

public class CordovaWebView {
    private final CordovaInterface cordova;
    private final SystemWebView view;
    private final SystemWebViewEngine engine;
    private final PluginManager pluginManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** pluginClasses: service name to plug-in class, as ConfigXmlParser reads them. */
    public CordovaWebView(CordovaInterface cordova, Map<String, String> pluginClasses) {
        this.cordova = cordova;
        this.view = new SystemWebView(cordova.getActivity());
        this.engine = new SystemWebViewEngine(view);
        this.pluginManager = new PluginManager(this, cordova, pluginClasses);
        engine.init(this);
    }

    public View getView() {
        return view;
    }

    /** A "javascript:" URL runs its script in the current page. */
    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public void loadUrl(String url, byte[] postData) {
        if (postData == null) {
            view.loadUrl(url);
        } else {
            view.postUrl(url, postData);
        }
    }

    public String getUrl() {
        return view.getUrl();
    }

    public String getTitle() {
        return view.getTitle();
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public boolean backHistory() {
        if (view.canGoBack()) {
            view.goBack();
            return true;
        }
        return false;
    }

    public void reload() {
        view.reload();
    }

    public SystemWebViewEngine getEngine() {
        return engine;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Hands a page event to the activity; data is never null. */
    public Object postMessage(String id, Object data) {
        return cordova.onMessage(id, data);
    }

    public void sendPluginResult(PluginResult result, String callbackId) {
        final String script = "window.cordova && cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (result.getStatus() == PluginResult.Status.OK) + "," + result.getMessage() + ","
                + result.getKeepCallback() + ");";
        mainHandler.post(() -> view.evaluateJavascript(script, null));
    }

    public void handleDestroy() {
        pluginManager.onDestroy();
        view.destroy();
    }
}
