/*
 * Lazily created singleton holding process-wide values: the application context, the current
 * server address and a main-page-shown flag. Only creation is synchronized; the getters and
 * setters are plain field access.
 */
package com.zalrevio.common;

import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.util.Constants;

/**
 * Process-wide state of the common layer: the application context, the current server address
 * and whether the main page has been shown since the last log-in.
 */
public class MySoftCommonDataManager {
    private static MySoftCommonDataManager instance = null;

    private Context mContext;
    private String wzsV3Address = "";
    private boolean mainPageShowed = false;

    private MySoftCommonDataManager() {
    }

    /**
     * Every call takes the class lock, not only the first.
     */
    public static MySoftCommonDataManager getInstance() {
        synchronized (MySoftCommonDataManager.class) {
            if (instance == null) {
                instance = new MySoftCommonDataManager();
            }
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 当前环境的服务器地址（不带协议头），未设置时为生产环境地址
     */
    public String getWzsV3Address() {
        // Null or empty falls back to the production constant, so setting an empty string restores
        // production.
        return TextUtils.isEmpty(wzsV3Address) ? Constant.SERVER_ADDRESS_V3_PROD : wzsV3Address;
    }

    public void setWzsV3Address(String wzsV3Address) {
        this.wzsV3Address = wzsV3Address;
    }

    /**
     * 接口的 access_token 参数：AES 加密的 "约定的AppID:当前毫秒时间"，服务器解密后校验
     */
    public String getAccessToken() {
        // The current millisecond time makes each call's token different; when MysoftAesCrypt has
        // no usable key, this text is returned unencrypted.
        return MysoftAesCrypt.encrypt(Constants.APP_ID + ":" + System.currentTimeMillis());
    }

    public boolean isMainPageShowed() {
        return mainPageShowed;
    }

    public void setMainPageShowed(boolean mainPageShowed) {
        this.mainPageShowed = mainPageShowed;
    }
}
