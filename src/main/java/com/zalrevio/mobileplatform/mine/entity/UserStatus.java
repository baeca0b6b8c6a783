package com.zalrevio.mobileplatform.mine.entity;

/**
 * 切换账号列表中账号的状态，按 ordinal 存在 MultiUser.userStatus
 */
public enum UserStatus {
    CURRENT,//当前登录
    LOGOUT,//已注销
    LOGIN_ING,//登录中
    LOGOUT_ING//注销中
}
