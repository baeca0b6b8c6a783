/*
 * Share-scope levels with integer codes from value(): ALL is 0, LIMIT is 1, ONLY_YZS is 2.
 */
package com.zalrevio.mobileplatform.share.util;

/**
 * 分享类型定义
 */
public enum ShareType {
    //所有分享类型
    ALL(0),
    //有限分享
    LIMIT(1),
    //只能在YZS内分享
    ONLY_YZS(2);

    int value = 0;

    ShareType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
