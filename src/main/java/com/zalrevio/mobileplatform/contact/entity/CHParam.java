/*
 * Carries the options for a contact picker: whether it is in select mode, single or multiple
 * choice, whether departments or the current user can be chosen, which list sections appear, the
 * ad range, a selection cap and its tip text. It is Parcelable so it can travel between Android
 * components, with CREATOR reading fields in exactly the order writeToParcel writes them. Booleans
 * go over the Parcel as the ints 1 and 0.
 */
package com.zalrevio.mobileplatform.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 通讯录选择配置参数
 */
public class CHParam implements Parcelable {

    /**
     * Public string constant; nothing in this class reads it.
     */
    public static final String KEY = "choose_param";

    /**
     * 是否是选择模式(选择模式不需要处理点击事件,多选包括单选)
     */
    private boolean selectMode = false;
    /**
     * 是否允许多选
     */
    private boolean enableMultiSelect = false;
    /**
     * 是否允许选中部门
     */
    private boolean enableSelectDept = false;
    /**
     * 是否允许选中自己
     */
    private boolean enableSelectSelf = false;
    /**
     * 广告的位置
     */
    private int adRange = AD_RANGE.NORMAL.value();
    /**
     * 是否显示ImGroup
     */
    private boolean enableShowImGroup = false;
    /**
     * 是否显示我的收藏
     */
    private boolean enableShowCollect = true;
    /**
     * 是否显示常用联系人
     */
    private boolean enableShowRecent = true;
    /**
     * 是否显示手机通讯录
     */
    private boolean enableShowPhoneContact = true;
    /**
     * 是否禁用已经加入组织的联系人不能选中
     */
    private boolean disableJoined = false;
    /**
     * 选择最大限制
     */
    private int max = 0;
    /**
     * 限制提示
     */
    private String limitTip = "";
    /**
     * 是否显示全部选择
     */
    private boolean enableAllSelect = false;

    /**
     * Leaves every field at its declared default: select mode and multi-select off, NORMAL ad
     * range, collection, recent and phone-contact sections shown, max 0 and an empty tip.
     */
    public CHParam() {
    }

    /**
     * Sets the first ten options only; max, limitTip and enableAllSelect keep their defaults of 0,
     * an empty string and false, so callers needing those must use the setters.
     */
    public CHParam(boolean selectMode, boolean enableMultiSelect, boolean enableSelectDept, boolean enableSelectSelf, int adRange, boolean enableShowImGroup, boolean enableShowCollect, boolean enableShowRecent, boolean enableShowPhoneContact, boolean disableJoined) {
        this.selectMode = selectMode;
        this.enableMultiSelect = enableMultiSelect;
        this.enableSelectDept = enableSelectDept;
        this.enableSelectSelf = enableSelectSelf;
        this.adRange = adRange;
        this.enableShowImGroup = enableShowImGroup;
        this.enableShowCollect = enableShowCollect;
        this.enableShowRecent = enableShowRecent;
        this.enableShowPhoneContact = enableShowPhoneContact;
        this.disableJoined = disableJoined;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isEnableMultiSelect() {
        return enableMultiSelect;
    }

    public void setEnableMultiSelect(boolean enableMultiSelect) {
        this.enableMultiSelect = enableMultiSelect;
    }

    public boolean isEnableSelectDept() {
        return enableSelectDept;
    }

    public void setEnableSelectDept(boolean enableSelectDept) {
        this.enableSelectDept = enableSelectDept;
    }

    public boolean isEnableSelectSelf() {
        return enableSelectSelf;
    }

    public void setEnableSelectSelf(boolean enableSelectSelf) {
        this.enableSelectSelf = enableSelectSelf;
    }

    public int getAdRange() {
        return adRange;
    }

    /**
     * Takes any int; AD_RANGE codes are 0 for NORMAL and 1 for MAIN_AD, and other values are
     * stored and parcelled unchanged.
     */
    public void setAdRange(int adRange) {
        this.adRange = adRange;
    }

    public boolean isEnableShowImGroup() {
        return enableShowImGroup;
    }

    public void setEnableShowImGroup(boolean enableShowImGroup) {
        this.enableShowImGroup = enableShowImGroup;
    }

    public boolean isEnableShowCollect() {
        return enableShowCollect;
    }

    public void setEnableShowCollect(boolean enableShowCollect) {
        this.enableShowCollect = enableShowCollect;
    }

    public boolean isEnableShowRecent() {
        return enableShowRecent;
    }

    public void setEnableShowRecent(boolean enableShowRecent) {
        this.enableShowRecent = enableShowRecent;
    }

    public boolean isEnableShowPhoneContact() {
        return enableShowPhoneContact;
    }

    public void setEnableShowPhoneContact(boolean enableShowPhoneContact) {
        this.enableShowPhoneContact = enableShowPhoneContact;
    }

    public boolean isDisableJoined() {
        return disableJoined;
    }

    public void setDisableJoined(boolean disableJoined) {
        this.disableJoined = disableJoined;
    }

    public int getMax() {
        return max;
    }

    /**
     * Stored as given; this class gives no special meaning to 0 or negative values.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public String getLimitTip() {
        return limitTip;
    }

    /**
     * A null tip is accepted and comes back as null after a Parcel round trip.
     */
    public void setLimitTip(String limitTip) {
        this.limitTip = limitTip;
    }

    public boolean isEnableAllSelect() {
        return enableAllSelect;
    }

    public void setEnableAllSelect(boolean enableAllSelect) {
        this.enableAllSelect = enableAllSelect;
    }

    public static Creator<CHParam> CREATOR = new Creator<CHParam>() {
        @Override
        public CHParam[] newArray(int size) {
            return new CHParam[size];
        }

        @Override
        public CHParam createFromParcel(Parcel in) {
            // Starts from the no-arg constructor's defaults, then overwrites every field from the
            // Parcel.
            CHParam param = new CHParam();
            // Only an int of exactly 1 reads as true; 0 or any other value reads as false.
            param.selectMode = in.readInt() == 1;
            param.enableMultiSelect = in.readInt() == 1;
            param.enableSelectDept = in.readInt() == 1;
            param.enableSelectSelf = in.readInt() == 1;
            param.adRange = in.readInt();
            param.enableShowImGroup = in.readInt() == 1;
            param.enableShowCollect = in.readInt() == 1;
            param.enableShowRecent = in.readInt() == 1;
            param.enableShowPhoneContact = in.readInt() == 1;
            param.disableJoined = in.readInt() == 1;
            param.max = in.readInt();
            // limitTip is the only string in the stream, between max and enableAllSelect; moving a
            // field on one side without the other shifts every later read.
            param.limitTip = in.readString();
            param.enableAllSelect = in.readInt() == 1;
            return param;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        //注意系列化成员顺序
        out.writeInt(selectMode ? 1 : 0);
        out.writeInt(enableMultiSelect ? 1 : 0);
        out.writeInt(enableSelectDept ? 1 : 0);
        out.writeInt(enableSelectSelf ? 1 : 0);
        // adRange and max are written as raw ints, not as the 1/0 used for flags.
        out.writeInt(adRange);
        out.writeInt(enableShowImGroup ? 1 : 0);
        out.writeInt(enableShowCollect ? 1 : 0);
        out.writeInt(enableShowRecent ? 1 : 0);
        out.writeInt(enableShowPhoneContact ? 1 : 0);
        out.writeInt(disableJoined ? 1 : 0);
        out.writeInt(max);
        out.writeString(limitTip);
        // Last field written, matching the last read in createFromParcel.
        out.writeInt(enableAllSelect ? 1 : 0);
    }
}
