package com.zalrevio.mobileplatform.mine.entity;

/**
 * 登录页模式，按 ordinal 存在 LoginParam.loginPageMode
 */
public enum LoginPageMode {
    NORMAL,//普通登录
    SWITCH_ACCOUNT//切换账号时登录
}
