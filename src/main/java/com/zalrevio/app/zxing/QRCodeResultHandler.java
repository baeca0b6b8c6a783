/*
 * Routes a scanned text to one of three QRCodeUtil handlers, picked by checkResultType.
 */
package com.zalrevio.app.zxing;

import android.app.Activity;

/**
 * 扫码结果分发：扫码登录码到QRCodeLogin确认，网址和文本到QRSacnnerResultActivity显示
 */
public class QRCodeResultHandler {

    public enum QRType {
        /** 扫码登录其他系统的网址 */
        LOGIN,
        /** 普通网址 */
        URL,
        /** 其他文本 */
        TEXT
    }

    public static void handleResult(Activity activity, String result) {
        switch (QRCodeUtil.checkResultType(result)) {
            case LOGIN:
                QRCodeUtil.handleLogin(activity, result);
                break;
            case URL:
                QRCodeUtil.handleUrl(activity, result);
                break;
            // TEXT and any type not matched above fall here, which shows the text as is.
            default:
                QRCodeUtil.handleText(activity, result);
                break;
        }
    }
}
