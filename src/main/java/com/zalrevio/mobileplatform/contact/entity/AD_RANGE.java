/*
 * Lists where ads may be shown, each constant carrying the int code that CHParam stores as
 * adRange.
 */
package com.zalrevio.mobileplatform.contact.entity;

/**
 * @Description 广告选择范围
 */
public enum AD_RANGE {
    /**
     * 不做任何限制
     */
    NORMAL(0),

    /**
     * 通讯录主目录
     */
    MAIN_AD(1);

    private int value = 0;

    private AD_RANGE(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
