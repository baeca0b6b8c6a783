/* Stand-in for Apache Cordova's PluginResult: a status and a JSON-encoded message for the page (see CordovaWebView). */
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {
    public enum Status {
        OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
    }

    private final Status status;
    private final String encodedMessage;
    private boolean keepCallback;

    public PluginResult(Status status) {
        this(status, status.name(), true);
    }

    public PluginResult(Status status, String message) {
        this(status, message, true);
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, String.valueOf(message), false);
    }

    private PluginResult(Status status, String message, boolean quote) {
        this.status = status;
        this.encodedMessage = quote ? (message == null ? "null" : JSONObject.quote(message)) : message;
    }

    public Status getStatus() {
        return status;
    }

    /** The message as JSON, ready for the page. */
    public String getMessage() {
        return encodedMessage;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }
}
