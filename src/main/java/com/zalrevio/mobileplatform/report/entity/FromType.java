package com.zalrevio.mobileplatform.report.entity;

/**
 * 日报详情的来源，按 ordinal 存在 FilterBean.from
 */
public enum FromType {
    LIST,//列表
    MSG//消息
}
