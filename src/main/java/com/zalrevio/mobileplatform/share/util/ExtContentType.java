/*
 * Kinds of third-party share content; QQShareHandler compares ShareContent.contentType with
 * value() to pick the request type.
 */
package com.zalrevio.mobileplatform.share.util;

/**
 * 三方分享的类型。
 */
public enum ExtContentType {
    //分享web网址
    WEB(0),
    //分享本地图片
    IMAGE(1);

    int value = 0;

    ExtContentType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
