package com.zalrevio.mobileplatform.report.entity;

/**
 * 列表拉取方式
 */
public enum PullWay {
    PULL_DOWN,//下拉刷新
    PULL_UP//上拉加载
}
