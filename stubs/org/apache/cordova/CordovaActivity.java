/*
 * Stand-in for Apache Cordova's CordovaActivity, in the form the app uses it: a SoftBaseActivity
 * (title bar, swipe-back) whose content is the Cordova page host (appView, a CordovaWebView) with a
 * loading bar over its top. It reads config.xml (plug-ins and launchUrl), is the plug-ins'
 * CordovaInterface, keeps the page state for the share menu (PAGE_STATE), and hands an activity
 * result to the plug-in that asked for it.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalrevio.mobileplatform.activity.SoftBaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaActivity extends SoftBaseActivity implements CordovaInterface {
    public enum PAGE_STATE {
        ON_PAGE_STARTED(0), ON_PAGE_FINISHED(1), ON_RECEIVED_ERROR(2);

        private final int value;

        PAGE_STATE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    protected CordovaWebView appView;
    protected String launchUrl;
    protected ProgressBar progressBar;

    private int pageState = PAGE_STATE.ON_PAGE_STARTED.value();
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private CordovaPlugin activityResultCallback;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        launchUrl = parser.getLaunchUrl();
        appView = new CordovaWebView(this, parser.getPluginClasses());
        setContentView(appView.getView());

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        mFyContent.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    }

    @Override
    public void handleMessage(Message msg) {
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    public void reload() {
        appView.reload();
    }

    public void loadUrl(String url, byte[] postData) {
        appView.loadUrl(url, postData);
    }

    /** A PAGE_STATE value: the current page is loading, loaded, or failed to load. */
    public int getPageState() {
        return pageState;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Any other id is ignored here, including "exit", on which Cordova's CordovaActivity
        // finishes the activity.
        if ("onPageStarted".equals(id)) {
            pageState = PAGE_STATE.ON_PAGE_STARTED.value();
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        } else if ("onPageFinished".equals(id)) {
            if (pageState != PAGE_STATE.ON_RECEIVED_ERROR.value()) {
                pageState = PAGE_STATE.ON_PAGE_FINISHED.value();
            }
            progressBar.setVisibility(View.GONE);
        } else if ("onReceivedError".equals(id)) {
            // A main-frame load error here only records the page state, and onPageFinished keeps
            // that record. Cordova's CordovaActivity instead loads the configured error URL or
            // shows an alert dialog.
            pageState = PAGE_STATE.ON_RECEIVED_ERROR.value();
        } else if ("onProgressChanged".equals(id)) {
            int progress = (Integer) data;
            progressBar.setProgress(progress);
            progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        if (callback != null) {
            activityResultCallback = null;
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (appView != null) {
            appView.handleDestroy();
        }
        super.onDestroy();
    }
}
