/*
 * Search scopes paired with integer codes; ALL is 0, while the specific scopes use 1 to 4.
 */
package com.zalrevio.mobileplatform.voice.entity;

/**
 * 搜索类型
 */

public enum SearchType {

     LOCAL_CONTACT(1), SERVER_CONTACT(2), MSG(3), APP(4), ALL(0);

    private int value = 0;

    SearchType( int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

}
