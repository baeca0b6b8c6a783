/*
 * Mutable holder for one person's details within one tenant organization. Strings default to empty
 * and collections to empty lists, so getters return non-null values unless a setter was given
 * null. org holds department paths as lists of BaseContact nodes, and customFields holds extra
 * labelled values. extra, post and orgUserId have setters but no getters in this class.
 */
package com.zalrevio.mobileplatform.contact.entity;

import java.util.ArrayList;

/**
 * @Description 联系人详情(get-contact-detail)，每个租户组织一条
 */
public class ContactDetails {
    private String avatar = "";
    private String email = "";
    private String extra = "";//扩展信息
    /**
     * Defaults to false, so a record never marked reads as not a favourite.
     */
    private boolean favorite = false;//是否为我的收藏好友
    private String name = "";
    /**
     * Outer list has one entry per department the person belongs to. Each inner list runs root
     * first and final department last, so inner.get(inner.size() - 1) is the person's own
     * department.
     */
    private ArrayList<ArrayList<BaseContact>> org = new ArrayList<>();//所在部门的层级路径，每条从根节点到最终部门
    private String phone = "";
    private String wzsUserId = "";
    private String userId = "";
    private String post = "";//职务
    /**
     * The default of -1 keeps an unset sex reading as unknown rather than as 0, which means male.
     */
    private int sex = -1;//0 男，1 女，-1 未知
    private String tenantId = "";
    private String tenantName = "";
    private String orgId = "";
    private String orgName = "";
    private String orgUserId = "";
    private String userCode = "";
    private String qyWxUserId = "";
    private String yzsUserCode = "";
    /**
     * Each entry's supportSearch and supportCall flags enable a feature only when equal to the
     * string "1".
     */
    private ArrayList<CustomField> customFields = new ArrayList<>();
    private String imUserId = "";

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers are seen through this
     * object.
     */
    public ArrayList<ArrayList<BaseContact>> getOrg() {
        return org;
    }

    /**
     * Accepts null, after which getOrg returns null instead of an empty list.
     */
    public void setOrg(ArrayList<ArrayList<BaseContact>> org) {
        this.org = org;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWzsUserId() {
        return wzsUserId;
    }

    public void setWzsUserId(String wzsUserId) {
        this.wzsUserId = wzsUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgUserId(String orgUserId) {
        this.orgUserId = orgUserId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getQyWxUserId() {
        return qyWxUserId;
    }

    public void setQyWxUserId(String qyWxUserId) {
        this.qyWxUserId = qyWxUserId;
    }

    public String getYzsUserCode() {
        return yzsUserCode;
    }

    public void setYzsUserCode(String yzsUserCode) {
        this.yzsUserCode = yzsUserCode;
    }

    /**
     * Returns the live list, so entries can be added in place.
     */
    public ArrayList<CustomField> getCustomFields() {
        return customFields;
    }

    /**
     * Accepts null, after which getCustomFields returns null.
     */
    public void setCustomFields(ArrayList<CustomField> customFields) {
        this.customFields = customFields;
    }

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }
}
