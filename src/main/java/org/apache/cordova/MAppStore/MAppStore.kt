/*
 * Cordova plugin that opens the device's app store page for the appId passed from JavaScript.
 * Results go back through the callback as a JSON code and message: 0 for success, -1 for a missing
 * appId or a thrown exception. execute returns true for every action, so an action it does not
 * handle gets no callback.
 */
package org.apache.cordova.MAppStore

import android.content.Intent
import android.net.Uri

import com.zalrevio.common.util.StringUtils
import com.zalrevio.weizhushou.R

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginUtils
import org.json.JSONArray

/**
 * 调起到应用商店
 */
class MAppStore : CordovaPlugin() {

    private var callbackContext: CallbackContext? = null

    override fun pluginInitialize() {
        super.pluginInitialize()
    }


    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext?): Boolean {
        this.callbackContext = callbackContext

        if (action.equals("openAppStore", ignoreCase = true)) {
            try {
                // optJSONObject gives null when the first argument is missing or not an object,
                // and the safe call then passes null on.
                val params = args.optJSONObject(0)
                val appId = StringUtils.getNoneNullString(params?.optString("appId"))
                if (appId.isNotEmpty()) {
                    val uri = Uri.parse("market://details?id=$appId")
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = uri
                    // NEW_TASK lets the store app open in its own task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    this.cordova.activity.startActivity(intent)
                    callbackContext?.success(PluginUtils.jsonObectWithCodeAndMessage(0, "success"))
                } else {
                    callbackContext?.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.activity.getString(R.string.plugin_param_err)))
                }

            } catch (e: Exception) {
                // Catches failures such as startActivity finding no activity for the market
                // scheme, and reports the exception message with code -1.
                callbackContext?.error(PluginUtils.jsonObectWithCodeAndMessage(-1, e.message))
            }

        }
        return true
    }
}
