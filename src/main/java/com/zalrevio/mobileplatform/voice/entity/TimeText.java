/*
 * Relative time phrases, each holding the Chinese text returned by value(), such as TODAY giving
 * 今天.
 */
package com.zalrevio.mobileplatform.voice.entity;

/**
 * 时间文本
 */

public enum  TimeText {
    THE_DAY_BEFORE_YESTERDAY("前天"), YESTERDAY("昨天"), TODAY("今天"), THIS_WEEK("本周"), LAST_WEEK("上周"), THIS_MONTH("本月");

    private String value = "";

    TimeText(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }
}
