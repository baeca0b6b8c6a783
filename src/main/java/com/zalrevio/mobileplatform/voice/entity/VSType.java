/*
 * Result group types as lowercase strings, matched case-insensitively by VSAdapter.
 */
package com.zalrevio.mobileplatform.voice.entity;

/**
 * 语音搜索的所有类型
 */

public enum VSType {
    CONTACT("contact"), APP("app"), MSG("msg");

    private String value = "";

    VSType(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }

}
