/*
 * Tags the kind of entry in a contact-selection list, each constant carrying a fixed int code from
 * 0 to 4.
 */
package com.zalrevio.mobileplatform.im.entity;

public enum DataType {
    PERSON(0),//个人
    ALL_SELECT(1),//选择联系人界面的全体标签
    HISTORY_DISCUSS(2),//讨论组的标签
    HISTORY_DISCUSS_CATEGORY(3),//讨论组分类的标签
    CONTACT(4);//通讯录模式下的选定项目

    private int value = 0;

    DataType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
