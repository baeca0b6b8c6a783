/*
 * WebView set up for previewing files. Every constructor runs init, which enables JavaScript, DOM
 * storage, and file and content access. It also turns on zooming without on-screen controls and
 * keeps navigation inside the view.
 */
package com.zalrevio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 文件预览用的WebView：本地文件、content地址和assets中的pdf.js页面都在本控件内打开
 */
public class MySoftWebView extends WebView {

    public MySoftWebView(Context context) {
        super(context);
        init();
    }

    public MySoftWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySoftWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // pdf.js reads the file given in its "file" parameter from the file system.
        settings.setAllowFileAccessFromFileURLs(true);
        // File pages may read other files but may not load content from other origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Wide viewport with overview mode fits the page width to the screen when the page first
        // loads.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // A plain WebViewClient keeps link navigation in this view instead of handing URLs to
        // another app.
        setWebViewClient(new WebViewClient());
    }
}
