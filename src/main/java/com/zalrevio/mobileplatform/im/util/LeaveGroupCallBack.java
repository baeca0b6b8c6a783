package com.zalrevio.mobileplatform.im.util;

/**
 * 退出讨论组回调
 */
public interface LeaveGroupCallBack {
    void onResult(boolean isSuccess);
}
