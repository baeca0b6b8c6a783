package com.zalrevio.mobileplatform.mine.entity;

/**
 * 切换账号列表项类型，按 ordinal 存在 MultiUser.itemType
 */
public enum SwitchItemType {
    USER,//账号
    ADD//添加账号
}
