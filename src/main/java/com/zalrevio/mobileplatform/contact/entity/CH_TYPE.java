package com.zalrevio.mobileplatform.contact.entity;

/**
 * @Description 选择联系人的场景
 */
public enum CH_TYPE {
    NORMAL,//通讯录浏览
    ADD_COLLECT,//添加收藏
    PLUGIN_CHOOSE,//插件选择联系人
    PLUGIN_CREATE_DISCUSS,//插件创建多人群组
    APP_CREATE_DISCUSS,//应用内创建多人群组
    ADD_USER_TO_DISCUSS,//添加用户至多人群组
    SHARE_OR_TALK,//分享或聊天
    FILTER_WORK_REPORT,//过滤工作汇报时查看者
}
