/*
 * Content kinds that a share conversation can carry, each paired with the integer sent for it.
 */
package com.zalrevio.mobileplatform.share.util;

public enum YzsContentType {
    WEB_AND_IMAGE(0),//即有图片又有网页
    WEB(1),//网页
    IMAGE(2),//图片
    ;
    int value = 0;

    private YzsContentType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
