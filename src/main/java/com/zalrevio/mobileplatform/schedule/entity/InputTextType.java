/*
 * Input kinds for text entry; currently only SAVE_TAG, with value 0.
 */
package com.zalrevio.mobileplatform.schedule.entity;

/**
 * @desc: 输入类型
 */
public enum InputTextType {
    SAVE_TAG(0);

    InputTextType(int arg) {
        this.value = arg;
    }

    private int value;

    public int value() {
        return value;
    }
}
