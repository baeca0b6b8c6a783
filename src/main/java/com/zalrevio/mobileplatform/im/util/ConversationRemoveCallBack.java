package com.zalrevio.mobileplatform.im.util;

import java.util.ArrayList;

/**
 * 删除会话回调
 */
public interface ConversationRemoveCallBack {
    /**
     * @param errorConversationId 删除失败的会话id，全部成功时为空
     */
    void onResult(ArrayList<String> errorConversationId);
}
