package com.zalrevio.mobileplatform.im.util;

/**
 * 获取会话列表回调
 */
public interface ConversationCallBack {
    /**
     * @param maxTimeStamp 本次加载的时间戳
     * @param isRefresh    结果是否有效（未被更新的加载取代）
     */
    void onResult(long maxTimeStamp, boolean isRefresh);
}
