/*
 * Two kinds of entry in the "mine" list, each carrying a fixed int code.
 */
package com.zalrevio.mobileplatform.mine.entity;

/**
 * 我的 Item类型
 */
public enum MineItemType {
    HEAD(0), MENU(1);

    public int value = 0;

    MineItemType(int value) {
        this.value = value;
    }

    /**
     * Overloads the built-in valueOf(String); any code other than 0 or 1 maps to HEAD.
     */
    public static MineItemType valueOf(int value) {
        switch (value) {
            case 0:
                return HEAD;
            case 1:
                return MENU;
            default:
                return HEAD;
        }
    }

    public int value() {
        return this.value;
    }
}
