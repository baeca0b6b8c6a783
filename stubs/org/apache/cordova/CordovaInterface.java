/* Stand-in for Apache Cordova's CordovaInterface: what the hosting activity offers the plug-ins (see CordovaWebView). */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
    /** Starts an activity whose result goes to the plug-in's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    Activity getActivity();

    ExecutorService getThreadPool();

    /** Page events from the web view: "onPageStarted", "onPageFinished", "onReceivedError", ... */
    Object onMessage(String id, Object data);
}
