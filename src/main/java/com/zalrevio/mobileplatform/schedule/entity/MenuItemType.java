/*
 * Row kinds for the menu adapters; value() becomes the RecyclerView view type.
 */
package com.zalrevio.mobileplatform.schedule.entity;

/**
 * @desc: 点击菜单项类型
 */
public enum MenuItemType {
    NORMAL(0),
    DIVIDER(1);

    MenuItemType(int arg) {
        this.value = arg;
    }

    private int value;

    public int value() {
        return value;
    }
}
