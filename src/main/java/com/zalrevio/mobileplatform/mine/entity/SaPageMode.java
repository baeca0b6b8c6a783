package com.zalrevio.mobileplatform.mine.entity;

/**
 * 切换账号页面模式，按 ordinal 使用
 */
public enum SaPageMode {
    NORMAL,//切换
    EDIT//解除绑定
}
