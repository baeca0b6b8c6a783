package com.zalrevio.mobileplatform.im.entity;

/**
 * 分享到IM的卡片消息内容
 */
public class MysoftShareMessage {
    public String title = "";//标题
    public String icon = "";//图标地址
    public String description = "";//描述
    public String openUrl = "";//打开地址
}
