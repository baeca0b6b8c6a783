/*
 * One switchable account as a Sugar ORM row, held in private fields behind plain getters and
 * setters. The fields carry tenant identity, login details, display data and two codes, userStatus
 * and itemType, whose meanings are defined in other types. No field has an initializer, so strings
 * start null and ints start at zero until the setters fill them.
 */
package com.zalrevio.db.entity;

import com.orm.SugarRecord;

/**
 * 切换账号中的一个账号
 */
public class MultiUser extends SugarRecord<MultiUser> {

    private String tenantId;
    private String tenantCode;
    private String tenantName;
    private String wzsUserId;
    private String userCode;
    private String phone;
    /** 登录密码（MysoftAesCrypt 加密） */
    private String userPw;
    /** 见 Constant.LOGIN_TYPE_* */
    private int loginType;
    /** 可互相切换的账号同在一个群 */
    private String groupKey;
    private String avatar;
    private String name;
    /** 见 UserStatus */
    private int userStatus;
    /** 见 SwitchItemType */
    private int itemType;

    /**
     * Every accessor only reads or writes its own field; none checks, trims or copies, so a null
     * passed to a setter is stored as null.
     */
    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getWzsUserId() {
        return wzsUserId;
    }

    public void setWzsUserId(String wzsUserId) {
        this.wzsUserId = wzsUserId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the stored text as it is; no decryption happens in this class.
     */
    public String getUserPw() {
        return userPw;
    }

    public void setUserPw(String userPw) {
        this.userPw = userPw;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Any int is accepted; nothing here checks it against the login type constants.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
