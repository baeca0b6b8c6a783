package com.zalrevio.mobileplatform.report.entity;

/**
 * 写日报页面模式，按 ordinal 使用
 */
public enum PageMode {
    ADD,//新增
    EDIT//编辑
}
