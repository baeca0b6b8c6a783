package com.zalrevio.mobileplatform.im.util;

import com.zalrevio.mobileplatform.work.entity.ConversationListEntity;

import java.util.ArrayList;

/**
 * 合并消息中心列表回调
 */
public interface MergeMessageCallBack {
    /**
     * @param conversationListEntities 合并后的列表
     * @param friendList               列表中出现的IM用户id(不含自己)
     * @param needRefresh              是否为最新一次合并的完整结果
     */
    void onResult(ArrayList<ConversationListEntity> conversationListEntities, ArrayList<String> friendList, boolean needRefresh);
}
