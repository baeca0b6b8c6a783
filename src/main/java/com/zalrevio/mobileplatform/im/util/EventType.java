package com.zalrevio.mobileplatform.im.util;

/**
 * 讨论组提示消息(TIP_TYPE)及群事件类型
 */
public enum EventType {
    GROUP_NAME_CHANGE(1),//群名称修改
    TOPIC_CHANGE(2),//话题变更
    CHANGE_OWNER(3),//群主变更
    MEMBER_CHANGE(4);//成员变更

    private int value = 0;

    EventType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
