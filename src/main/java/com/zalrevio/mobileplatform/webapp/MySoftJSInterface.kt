/*
 * Lets WebView JavaScript report an article title, passed unchanged to the owning WebAppActivity
 * on the WebView's bridge thread.
 */
package com.zalrevio.mobileplatform.webapp

import android.webkit.JavascriptInterface

class MySoftJSInterface(val activity: WebAppActivity) {

    companion object {
        fun getName() = "web_util"
    }

    /**
     * [H5]中传递回文章标题
     * @param articleTitle 文章标题
     */
    @JavascriptInterface
    fun articleTitleCallBack(articleTitle: String) {
        activity.articleTitleCallBack(articleTitle)
    }
}
