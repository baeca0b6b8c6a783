/*
 * Shows a web page on top of WebAppActivity and opens GuideActivity when the user leaves it.
 * Callers open it through jumpToWebPage, which sends the title, the url and the appendQueryParam
 * flag as intent extras. The back key and the left header button both run launchApp, which starts
 * GuideActivity and finishes this activity.
 */
package com.zalrevio.mobileplatform.webapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrevio.mobileplatform.activity.GuideActivity;

public class LaunchDetailWebActivity extends WebAppActivity {


    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
    }

    /**
     * 跳wap列表页面
     * 
     * 
     * @param context 上下文
     * @param title 页面标题
     * @param url 加载的url
     */
    public static void jumpToWebPage(Context context, String title, String url) {
        // Defaults appendQueryParam to true.
        jumpToWebPage(context, title, url, true);

    }

    public static void jumpToWebPage(Context context, String title, String url, boolean appendQueryParam) {

        Intent intent = new Intent(context, LaunchDetailWebActivity.class);
        // NEW_TASK lets this start from a Context that is not an Activity, such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("appendQueryParam", appendQueryParam);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onLeftButtonClick() {
        launchApp();
    };

    @Override
    public void onBackPressed() {
        // Sends the back key down the same path as the header button, so back opens GuideActivity
        // instead of only closing this page.
        this.onLeftButtonClick();
    };

    private void launchApp() {
        Intent intent = new Intent();
        intent.setClass((Context) this.getApplicationContext(), GuideActivity.class);
        startActivity(intent);
        finish();
    }
}
