/*
 * Stand-in for Apache Cordova's SystemWebViewEngine: sets up the SystemWebView for Cordova
 * (JavaScript, DOM storage, the page bridge "_cordovaNative", the page and chrome clients).
 * Bridge calls are run on the main thread.
 */
package org.apache.cordova.engine;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;

public class SystemWebViewEngine {
    static final String BRIDGE_SCRIPT = "(function(){"
            + "if (window.cordova && window.cordova.callbackFromNative) return;"
            + "var callbacks = {}, next = 1;"
            + "window.cordova = window.cordova || {};"
            + "cordova.exec = function(success, fail, service, action, args) {"
            + "  var id = service + next++;"
            + "  if (success || fail) callbacks[id] = {success: success, fail: fail};"
            + "  _cordovaNative.exec(service, action, id, JSON.stringify(args || []));"
            + "};"
            + "cordova.callbackFromNative = function(id, ok, message, keep) {"
            + "  var callback = callbacks[id];"
            + "  if (!callback) return;"
            + "  if (!keep) delete callbacks[id];"
            + "  var f = ok ? callback.success : callback.fail;"
            + "  if (f) f(message);"
            + "};"
            + "var event = document.createEvent('Events');"
            + "event.initEvent('deviceready', false, false);"
            + "document.dispatchEvent(event);"
            + "})();";

    private final SystemWebView webView;

    public SystemWebViewEngine(SystemWebView webView) {
        this.webView = webView;
    }

    public View getView() {
        return webView;
    }

    public void init(final CordovaWebView parent) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        webView.init(parent, new SystemWebViewClient(parent));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                parent.postMessage("onProgressChanged", newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                parent.postMessage("onReceivedTitle", title == null ? "" : title);
            }
        });
        webView.addJavascriptInterface(new Bridge(parent), "_cordovaNative");
    }

    /** The page's side of cordova.exec. */
    public static class Bridge {
        private final CordovaWebView parent;
        private final Handler main = new Handler(Looper.getMainLooper());

        Bridge(CordovaWebView parent) {
            this.parent = parent;
        }

        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String arguments) {
            // This stub posts every call to the main thread, so each plug-in's execute runs there.
            // In Cordova, execute runs on the WebView's JavaScript thread. Cordova's bridge exec
            // also takes and checks a bridge secret, which this stub neither takes nor checks.
            main.post(() -> parent.getPluginManager().exec(service, action, callbackId, arguments));
        }
    }
}
