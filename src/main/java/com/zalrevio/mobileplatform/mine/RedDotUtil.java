/*
 * Decides which red-dot badges the mine section should show and tells observers when that changes.
 * Each dot rests on a condition read from SpfUtil preferences, ThirdPartyServicesUtil or GrayUtil,
 * and three of them also need an in-memory flag that callers can switch off.
 * isMainActivityNeedShowRedDot is true when any of the four dots is. The singleton holds those
 * flags, so they last for the process and return to their defaults on restart.
 */
package com.zalrevio.mobileplatform.mine;

import android.text.TextUtils;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.gray.GrayUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.ThirdPartyServicesUtil;
import com.zalrevio.util.ContentUrl;

public class RedDotUtil {
    private static RedDotUtil instance;

    private RedDotUtil() {}

    public static RedDotUtil getInstance() {
        // Lazily creates the single instance under the class lock, so concurrent first calls share
        // one object.
        synchronized (RedDotUtil.class) {
            if (instance == null) {
                instance = new RedDotUtil();
            }
            return instance;
        }
    }

    /**
     * Defaults to true; clearing it hides the protect dot without touching stored preferences.
     */
    private boolean isBaseOnProtectFlag = true;

    public boolean isBaseOnProtectFlag() {
        return isBaseOnProtectFlag;
    }

    public void setBaseOnProtectFlag(boolean value) {
        isBaseOnProtectFlag = value;
    }

    /**
     * Protection counts as on only when the stored "protected" flag is true and a non-empty phone
     * is stored.
     */
    public boolean isOpenAccountProtect() {
        boolean protect = (boolean) SpfUtil.getValue("protected", false);
        String phone = (String) SpfUtil.getValue("phone", "");
        return protect && !TextUtils.isEmpty(phone);
    }

    public boolean isShowOpenProtectDot() {
        return !isOpenAccountProtect() && isBaseOnProtectFlag();
    }

    /**
     * Kept only in memory and false until setHaveNewVersion is called.
     */
    private boolean isHaveNewVersion = false;

    public boolean isHaveNewVersion() {
        return isHaveNewVersion;
    }

    public void setHaveNewVersion(boolean value) {
        isHaveNewVersion = value;
    }

    public boolean isNeedShowNewVersionDot() {
        return isHaveNewVersion() && isBaseOnNewVersionFlag();
    }

    private boolean isBaseOnHMSFlag = true;

    public boolean isShowHMSDot(){
        // Shown when isHwEM8Later is true, isHMS253Later is false and the HMS flag is still set.
        return ThirdPartyServicesUtil.isHwEM8Later() && !ThirdPartyServicesUtil.isHMS253Later() && isBaseOnHMSFlag();
    }

    public boolean isBaseOnHMSFlag() {
        return isBaseOnHMSFlag;
    }

    public void setBaseOnHMSFlag(boolean value) {
        isBaseOnHMSFlag = value;
    }

    public boolean isMainActivityNeedShowRedDot() {
        return isShowOpenProtectDot() || isNeedShowNewVersionDot() || isShowHMSDot() || isShowTuCaoDot();
    }

    private boolean isBaseOnNewVersionFlag = true;

    public boolean isBaseOnNewVersionFlag() {
        return isBaseOnNewVersionFlag;
    }

    public void setBaseOnNewVersionFlag(boolean value) {
        isBaseOnNewVersionFlag = value;
    }

    public boolean isShowTuCaoDot() {
        // The dot stays until click_tu_cao is stored as true, and never shows while GrayUtil
        // reports HIDE-TUCAO.
        return !(boolean) SpfUtil.getValue("click_tu_cao", false) && !GrayUtil.hasGray("HIDE-TUCAO");
    }

    public void setClickTuCao(boolean isClick) {
        // Under HIDE-TUCAO nothing is stored and observers are not notified.
        if (!GrayUtil.hasGray("HIDE-TUCAO")) {
            SpfUtil.setValue("click_tu_cao", isClick);
            notifyUIChange();
        }
    }

    public void notifyUIChange() {
        // Observers of MINE_RED_DOT_CHANGED are told to recheck; with no context yet this does
        // nothing.
        if (MySoftDataManager.getInstance().getContext() != null) {
            MySoftDataManager.getInstance().getContext().getContentResolver().notifyChange(ContentUrl.MINE_RED_DOT_CHANGED, null);
        }
    }
}
