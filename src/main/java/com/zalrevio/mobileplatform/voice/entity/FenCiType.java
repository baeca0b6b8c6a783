/*
 * Word-segmentation categories, each holding its tag string; V maps to lowercase "v".
 */
package com.zalrevio.mobileplatform.voice.entity;

/**
 * 分词类型
 */

public enum  FenCiType {
    PER("PER"), V("v");

    private String value = "";

    FenCiType(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }
}
