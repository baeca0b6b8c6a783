/*
 * Content observer that forwards each change notification to an ImUserInfoChange callback. The
 * Handler passed to the constructor decides which thread onChange runs on, and a null callback
 * turns notifications into no-ops.
 */
package com.zalrevio.mobileplatform.im.receiver;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * IM用户信息变更监听(ContentUrl.IM_USER_INFO_CHANGE)，通过ImHelper.registerImUserInfoChangeObserver注册
 */
public class ImUserInfoChangeObserver extends ContentObserver {
    private ImUserInfoChange imUserInfoChange;

    public ImUserInfoChangeObserver(Handler handler, ImUserInfoChange imUserInfoChange) {
        super(handler);
        this.imUserInfoChange = imUserInfoChange;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (imUserInfoChange != null) {
            imUserInfoChange.onChange(selfChange);
        }
    }

    public interface ImUserInfoChange {
        void onChange(boolean selfChange);
    }
}
