/*
 * Enumerates list kinds, each with the integer code that value() returns.
 */
package com.zalrevio.mobileplatform.report.entity;

/**
 * 列表类型
 */

public enum ListType {

    RECEIVED(1),//收到的

    SEND(2),

    SEARCH(3);//查询结果

    int value;

    ListType(int v) {
        value = v;
    }

    public int value() {
        return value;
    }
}
