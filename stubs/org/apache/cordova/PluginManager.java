/*
 * Stand-in for Apache Cordova's PluginManager: knows the plug-ins of config.xml by service name,
 * creates each on first use, and routes each bridge call of the page to its execute (on the main
 * thread), answering unknown services, unknown actions and bad arguments itself.
 */
package org.apache.cordova;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    private static final String TAG = "PluginManager";

    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, String> pluginClasses;
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();

    PluginManager(CordovaWebView webView, CordovaInterface cordova, Map<String, String> pluginClasses) {
        this.webView = webView;
        this.cordova = cordova;
        this.pluginClasses = pluginClasses;
    }

    /** The plug-in for a service name, created on first use; null when config.xml has none. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && pluginClasses.containsKey(service)) {
            try {
                plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(TAG, "cannot create plug-in " + service, e);
                return null;
            }
            plugins.put(service, plugin);
            plugin.privateInitialize(cordova, webView);
        }
        return plugin;
    }

    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(rawArgs), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        }
    }

    synchronized void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }
}
