/*
 * Three direct share targets, each with a fixed integer code returned by value().
 */
package com.zalrevio.mobileplatform.share.util;

public enum DirectShareWay {
    QQ(0),
    WEIXIN(1),
    PYQ(2);

    int value = 0;

    DirectShareWay(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
