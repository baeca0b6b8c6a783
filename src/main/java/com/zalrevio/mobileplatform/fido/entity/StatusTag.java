package com.zalrevio.mobileplatform.fido.entity;

/**
 * 开关状态，按 ordinal 使用：ZERO 为否/关闭，ONE 为是/开启
 */
public enum StatusTag {
    ZERO,
    ONE
}
