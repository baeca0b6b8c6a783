package com.zalrevio.mobileplatform.work.entity;

import com.zalrevio.mobileplatform.im.entity.ImMessage;

/**
 * One row of the merged message list. msgSourceType (MessageMergeUtil.DataSource) tells what data
 * holds: a MessageItem for APP, an ImMessage for IM, the list of work-group ImMessages for
 * WORK_GROUP. time and stickTopTime are -1 while unknown or not pinned.
 */
public class ConversationListEntity {
    private int msgSourceType;
    private Object data;
    private int msgCount;
    private long time = -1;
    private long stickTopTime = -1;
    private ImMessage lateImMessage;

    public int getMsgSourceType() {
        return msgSourceType;
    }

    public void setMsgSourceType(int msgSourceType) {
        this.msgSourceType = msgSourceType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getStickTopTime() {
        return stickTopTime;
    }

    public void setStickTopTime(long stickTopTime) {
        this.stickTopTime = stickTopTime;
    }

    public ImMessage getLateImMessage() {
        return lateImMessage;
    }

    public void setLateImMessage(ImMessage lateImMessage) {
        this.lateImMessage = lateImMessage;
    }
}
