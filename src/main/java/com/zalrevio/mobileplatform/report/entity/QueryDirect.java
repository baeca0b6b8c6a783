package com.zalrevio.mobileplatform.report.entity;

/**
 * 查询方向，按 ordinal 作为 query_direct 发给服务端
 */
public enum QueryDirect {
    FORWARD,//向前（上一条）
    BACKWARD//向后（下一条）
}
