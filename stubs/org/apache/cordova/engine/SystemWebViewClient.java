/*
 * Stand-in for Apache Cordova's SystemWebViewClient: reports page events to the Cordova host
 * ("onPageStarted", "onPageFinished" with the URL, "onReceivedError" with a JSON object), gives
 * each loaded page the bridge, opens non-web links (tel:, mailto:, ...) with the system, and tells
 * the registered callback when the page history changes.
 */
package org.apache.cordova.engine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemWebViewClient extends WebViewClient {
    public interface SystemWebViewClientCallBack {
        void onHistoryChanged(WebView view, String url);
    }

    private final CordovaWebView parent;
    private SystemWebViewClientCallBack callBack;

    SystemWebViewClient(CordovaWebView parent) {
        this.parent = parent;
    }

    public void setSystemWebViewClientCallBack(SystemWebViewClientCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        parent.postMessage("onPageStarted", url == null ? "" : url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Cordova's SystemWebViewClient injects no script here, because a Cordova page gets exec
        // and deviceready from its own cordova.js. This stub adds its small bridge after each page
        // load.
        view.evaluateJavascript(SystemWebViewEngine.BRIDGE_SCRIPT, null);
        parent.postMessage("onPageFinished", url == null ? "" : url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("errorCode", error.getErrorCode());
            data.put("description", String.valueOf(error.getDescription()));
            data.put("url", String.valueOf(request.getUrl()));
        } catch (JSONException ignored) {
        }
        parent.postMessage("onReceivedError", data);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        // Every other scheme is handed to the system here without a check, whereas Cordova first
        // asks its allow-intent rules.
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript")) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (callBack != null) {
            callBack.onHistoryChanged(view, url);
        }
    }
}
