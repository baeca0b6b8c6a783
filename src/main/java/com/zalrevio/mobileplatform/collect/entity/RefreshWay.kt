/*
 * Two-value enum naming which end of a list a refresh loads.
 */
package com.zalrevio.mobileplatform.collect.entity

/**
 * 列表的刷新方式：下拉刷新最新的一页，上拉加载更早的一页
 */
enum class RefreshWay {
    PULL_DOWN,
    PULL_UP
}
