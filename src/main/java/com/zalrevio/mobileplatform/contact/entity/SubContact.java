/*
 * Describes one node of a contact directory, which may be a company, a department or a person,
 * adding person fields, org ids, pinyin sort keys, a hierarchy code and the departments a person
 * belongs to onto BaseContact. It flattens into an Android Parcel by letting BaseContact write its
 * fields first and then appending its own, and CREATOR reads both groups back in that order
 * through setters. Equality and hashing depend on isPerson: people are matched by wzsUserId and
 * other nodes by id, both ignoring case.
 */
package com.zalrevio.mobileplatform.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevio.common.util.StringUtils;

import java.util.ArrayList;

/**
 * @Description 通讯录子项，包括企业、部门、人三个层级
 */
public class SubContact extends BaseContact implements Parcelable {

    public String getHierarchyCode() {
        return hierarchyCode;
    }

    public void setHierarchyCode(String hierarchyCode) {
        this.hierarchyCode = hierarchyCode;
    }

    /**
     * Returns the live list rather than a copy, and CREATOR reads department entries straight into
     * it.
     */
    public ArrayList<BelongDept> getBelongDept() {
        return belongDept;
    }

    public void setBelongDept(ArrayList<BelongDept> belongDept) {
        this.belongDept = belongDept;
    }

    /**
     * Defaults to true, so a node counts as a person unless setPerson(false) is called or the
     * Parcel says otherwise.
     */
    private boolean isPerson = true;
    private int count;
    private String phone;
    private String wzsUserId;
    private String orgId;
    private String userId;
    private String avatar;
    /**
     * A separate int from the contactType that BaseContact holds; both are parcelled, at different
     * positions.
     */
    private int type;
    /**
     * Kept as text; MultiTypeContact parses it with the pattern yyyy-MM-dd HH:mm:ss.
     */
    private String updateTime = "";
    private String fullPinYin;
    private String firstLetter;
    private String imUserId = "";
    private String orgUserId;
    /**
     * 形似wzs.APL-CSPD.***-CSPD
     */
    private String hierarchyCode = "";
    /**
     * Starts empty rather than null so readList in CREATOR has a list to fill.
     */
    private ArrayList<BelongDept> belongDept = new ArrayList<>();

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }


    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isPerson() {
        return isPerson;
    }

    public void setPerson(boolean person) {
        isPerson = person;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public void setWzsUserId(String wzsuserId) {
        this.wzsUserId = wzsuserId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserId() {

        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFullPinYin() {
        return fullPinYin;
    }

    public void setFullPinYin(String fullPinYin) {
        this.fullPinYin = fullPinYin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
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

    public static Creator<SubContact> CREATOR = new Creator<SubContact>() {
        @Override
        public SubContact[] newArray(int size) {
            return new SubContact[size];
        }

        @Override
        public SubContact createFromParcel(Parcel in) {
            SubContact subContact = new SubContact();
            // The first seven reads, through finalDept, are the fields BaseContact.writeToParcel
            // writes and must stay in its order; the reads after them mirror the writes below one
            // for one.
            subContact.setContactType(in.readInt());
            subContact.setName(in.readString());
            subContact.setId(in.readString());
            subContact.setPid(in.readString());
            subContact.setSelect(in.readInt() == 1);
            subContact.setSingleDeptCode(in.readString());
            subContact.setFinalDept(in.readInt() == 1);
            subContact.setPerson(in.readInt() == 1);
            subContact.setCount(in.readInt());
            subContact.setPhone(in.readString());
            subContact.setWzsUserId(in.readString());
            subContact.setOrgId(in.readString());
            subContact.setUserId(in.readString());
            subContact.setAvatar(in.readString());
            subContact.setType(in.readInt());
            subContact.setUpdateTime(in.readString());
            subContact.setFullPinYin(in.readString());
            subContact.setFirstLetter(in.readString());
            subContact.setImUserId(in.readString());
            subContact.setOrgUserId(in.readString());
            subContact.setHierarchyCode(in.readString());
            // readList appends each BelongDept using that class's loader; because the list starts
            // empty, it ends up holding just the parcelled entries.
            in.readList(subContact.getBelongDept(),BelongDept.class.getClassLoader());
            return subContact;
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent's fields must go first, since CREATOR reads them before this class's own.
        super.writeToParcel(out, flags);
        //注意系列化成员顺序
        out.writeInt(this.isPerson ? 1 : 0);
        out.writeInt(this.count);
        out.writeString(this.phone);
        out.writeString(this.wzsUserId);
        out.writeString(this.orgId);
        out.writeString(this.userId);
        out.writeString(this.avatar);
        out.writeInt(this.type);
        out.writeString(this.updateTime);
        out.writeString(this.fullPinYin);
        out.writeString(this.firstLetter);
        out.writeString(this.imUserId);
        out.writeString(this.orgUserId);
        out.writeString(this.hierarchyCode);
        // Each BelongDept goes through its own writeToParcel, so that class's field order applies
        // inside this list.
        out.writeList(this.belongDept);
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof SubContact) {
            SubContact another = (SubContact) o;
            // A person never equals a department or company node, even with matching ids.
            if (this.isPerson == another.isPerson) {
                if (this.isPerson) {
                    // This side's value passes through StringUtils.getNoneNullString before a
                    // case-insensitive compare, so for example "U1" and "u1" match.
                    return StringUtils.getNoneNullString(this.wzsUserId).equalsIgnoreCase(another.getWzsUserId());
                } else {
                    // Non-person nodes are matched by the id from BaseContact instead.
                    return StringUtils.getNoneNullString(this.getId()).equalsIgnoreCase(another.getId());
                }
            }

        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, ignoring case so that values equal under
        // equalsIgnoreCase hash alike; a person adds 31 and other nodes add 0, so a person hashes
        // to 31 plus the case-insensitive hash of wzsUserId.
        return 31 * (this.isPerson ? 1 : 0) + StringUtils.hashCodeIgnoreCase(this.isPerson ? this.wzsUserId : this.getId());
    }

    @Override
    public String toString() {
        // Lists this class's fields, then pid, id, name, finalDept and singleDeptCode through the
        // BaseContact getters, and the belonging departments last.
        return "SubContact{" +
                "isPerson=" + isPerson +
                ", count=" + count +
                ", phone='" + phone + '\'' +
                ", wzsUserId='" + wzsUserId + '\'' +
                ", orgId='" + orgId + '\'' +
                ", orgUserId='" + orgUserId + '\'' +
                ", userId='" + userId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", type=" + type +
                ", updateTime='" + updateTime + '\'' +
                ", fullPinYin='" + fullPinYin + '\'' +
                ", firstLetter='" + firstLetter + '\'' +
                ", imUserId='" + imUserId + '\'' +
                ", hierarchyCode='" + hierarchyCode + '\'' +
                ", pid='" + getPid() + '\'' +
                ", id='" + getId() + '\'' +
                ", name='" + getName() + '\'' +
                ", isFinalDept='" + isFinalDept() + '\'' +
                ", singleDeptCode='" + getSingleDeptCode() + '\'' +
                ", belongDept=" + belongDept +
                '}';
    }
}
