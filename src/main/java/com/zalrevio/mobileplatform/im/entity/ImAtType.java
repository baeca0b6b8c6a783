/*
 * Lists the kinds of @ list entries, each mapped to the int kept in ImAtBean.type.
 */
package com.zalrevio.mobileplatform.im.entity;

public enum ImAtType {
    PERSON(0),//个人
    ALL(1),//全体
    DIVIDER(2),//分割条
    SEARCH(3);//搜索项

    private int value = 0;

    ImAtType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
