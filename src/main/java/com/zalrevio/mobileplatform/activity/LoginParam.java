/*
 * Carries the settings for opening the login page from one component to another through Android's
 * Parcel mechanism. Every field starts with a default (normal page mode, account login type, empty
 * strings), so an instance built with the no-argument constructor is usable before any field is
 * set. Fields travel in a fixed order: writeToParcel writes them, and the Parcel constructor,
 * which CREATOR calls, reads them back in that same order.
 */
package com.zalrevio.mobileplatform.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevio.common.http.Constant;
import com.zalrevio.mobileplatform.mine.entity.LoginPageMode;

public class LoginParam implements Parcelable {
    public static final String KEY = "loginParam";
    /**
     * 登录页内容信息
     * {@link com.zalrevio.mobileplatform.mine.entity.LoginPageMode}
     */
    public int loginPageMode = LoginPageMode.NORMAL.ordinal();

    /**
     * 预设登录用户密码
     */
    public String userPw = "";

    public String toAddGroupKey = "";
    /**
     * 登录方式 账号和手机号
     */
    public int loginType = Constant.LOGIN_TYPE_ACCOUNT;
    /**
     * 预设企业代码
     */
    public String unableEditTenantCode = "";
    /**
     * 预设账号或员工号
     */
    public String unableEditUserCode = "";

    /**
     * 预设手机号
     */
    public String unableEditPhone = "";

    public LoginParam() {
    }


    /**
     * Rebuilds an instance from a parcel by reading the fields in exactly the order writeToParcel
     * wrote them, with two ints and five strings; reordering or adding a field on only one side
     * would shift every later value.
     */
    public LoginParam(Parcel in) {
        this.loginPageMode = in.readInt();
        this.userPw = in.readString();
        this.toAddGroupKey = in.readString();
        this.loginType = in.readInt();
        this.unableEditTenantCode = in.readString();
        this.unableEditUserCode = in.readString();
        this.unableEditPhone = in.readString();
    }

    public static final Creator<LoginParam> CREATOR = new Creator<LoginParam>() {
        @Override
        public LoginParam createFromParcel(Parcel in) {
            return new LoginParam(in);
        }

        @Override
        public LoginParam[] newArray(int size) {
            return new LoginParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor, and any new field must
        // be appended at the same position in both methods.
        dest.writeInt(this.loginPageMode);
        dest.writeString(this.userPw);
        dest.writeString(this.toAddGroupKey);
        dest.writeInt(this.loginType);
        dest.writeString(this.unableEditTenantCode);
        dest.writeString(this.unableEditUserCode);
        dest.writeString(this.unableEditPhone);
    }
}
