/*
 * Extends the voice search row with one contact's identity, phone numbers, tenant ids, avatar and
 * department. contactType is an int that tells callers which kind of contact this is; the class
 * stores it without checking. phone and callPhone are separate fields, so the number shown and the
 * number dialed can differ. belongDept starts as an empty list and has only a getter, so callers
 * fill it by adding to the returned list rather than replacing it.
 */
package com.zalrevio.mobileplatform.voice.entity;

import com.zalrevio.mobileplatform.contact.entity.BelongDept;
import java.util.ArrayList;

/**
 * A contact found by voice search: a server contact or a phone contact (contactType).
 */
public class VSContact extends VSBase {
    private int contactType;
    private String id;
    private String name;
    private String phone;
    private String callPhone;
    private String orgId;
    /**
     * Three separate ids are kept side by side; none is derived from another here, so each must be
     * set on its own.
     */
    private String orgUserId;
    private String wzsUserId;
    private String imUserId;
    private String avatar;
    /**
     * A single display string, separate from the belongDept list.
     */
    private String dept;
    private ArrayList<BelongDept> belongDept = new ArrayList<>();

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCallPhone() {
        return callPhone;
    }

    public void setCallPhone(String callPhone) {
        this.callPhone = callPhone;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgUserId() {
        return orgUserId;
    }

    public void setOrgUserId(String orgUserId) {
        this.orgUserId = orgUserId;
    }

    public String getWzsUserId() {
        return wzsUserId;
    }

    public void setWzsUserId(String wzsUserId) {
        this.wzsUserId = wzsUserId;
    }

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public ArrayList<BelongDept> getBelongDept() {
        return belongDept;
    }
}
