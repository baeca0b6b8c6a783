/*
 * Local state of one message list item as a Sugar ORM row; with no initializers, a new row starts
 * with stickTopTime at zero.
 */
package com.zalrevio.db.entity;

import com.orm.SugarRecord;

/**
 * 消息列表中一项的本地设置（置顶时间），按租户和用户区分
 */
public class MessageListDb extends SugarRecord<MessageListDb> {

    public String msgListId;

    /**
     * 见 MessageMergeUtil.DataSource
     */
    public int msgType;

    /**
     * 置顶时间，0 为不置顶
     */
    public long stickTopTime;

    public String tenantId;

    public String wzsUserId;
}
