package com.zalrevio.mobileplatform.im.util;

/**
 * IM讨论组及会话事件监听，通过ImHelper.addImEventListener注册
 */
public interface ImEventListener {
    /**
     * 讨论组被解散
     */
    void onGroupDestroyed(String groupId);

    /**
     * 讨论组名称修改
     */
    void onGroupNameChange(String groupId, String newName);

    /**
     * 群主变更
     */
    void onOwnerChanged(String groupId);

    /**
     * 成员加入
     */
    void onMemberJoined(String groupId, String member);

    /**
     * 成员退出
     */
    void onMemberExited(String groupId, String member);

    /**
     * 搜索聊天记录后定位到指定消息
     */
    void onSeekToMsg(String msgId);

    /**
     * 话题变更
     */
    void onTopicChange(String groupId);

    /**
     * 讨论组成员等信息被本端操作修改
     */
    void onOperateChange(String groupId);

    /**
     * 清空聊天记录
     */
    void onClearRecord(String sessionId);
}
