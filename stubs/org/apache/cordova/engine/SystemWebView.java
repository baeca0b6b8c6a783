/*
 * Stand-in for Apache Cordova's SystemWebView: the Android WebView that shows Cordova pages. It
 * keeps its SystemWebViewClient and reports scrolling to the Cordova host ("onScrollChanged" with
 * the vertical offset).
 */
package org.apache.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;

public class SystemWebView extends WebView {
    private CordovaWebView parent;
    private SystemWebViewClient systemWebViewClient;

    public SystemWebView(Context context) {
        super(context);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void init(CordovaWebView parent, SystemWebViewClient client) {
        this.parent = parent;
        this.systemWebViewClient = client;
        setWebViewClient(client);
    }

    public SystemWebViewClient getSystemWebViewClient() {
        return systemWebViewClient;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parent != null) {
            parent.postMessage("onScrollChanged", t);
        }
    }
}
