/*
 * Plain model of a server address-book node that can be passed between Android components as a
 * Parcelable. Every field starts with a non-null default, and contactType starts as the
 * server-contact item type. writeToParcel and CREATOR.createFromParcel mirror each other field by
 * field, so the order of values in the parcel is what ties them together.
 */
package com.zalrevio.mobileplatform.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 通讯录节点：企业、部门或人，子类在其后序列化自己的成员
 */
public class BaseContact implements TypeContact, Parcelable {
    /**
     * ItemType的值，默认为服务器联系人
     */
    private int contactType = ItemType.SERVER_CONTACT.value();
    /**
     * name, id and pid start as empty strings; per TenantRootAddress, a node whose pid is empty
     * can be taken as a root.
     */
    private String name = "";
    private String id = "";
    private String pid = "";
    private boolean select = false;
    /**
     * 部门层级编码，形似wzs.APL-CSPD.***-CSPD
     */
    private String singleDeptCode = "";
    /**
     * 是否为最终部门(人员所在的部门)
     */
    private boolean finalDept = false;

    @Override
    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getSingleDeptCode() {
        return singleDeptCode;
    }

    public void setSingleDeptCode(String singleDeptCode) {
        this.singleDeptCode = singleDeptCode;
    }

    public boolean isFinalDept() {
        return finalDept;
    }

    public void setFinalDept(boolean finalDept) {
        this.finalDept = finalDept;
    }

    /**
     * Rebuilds a contact by reading values in exactly the order writeToParcel wrote them. Reading
     * one value out of order or with the wrong type shifts every later field. Booleans come back
     * true only for the int 1.
     */
    public static Creator<BaseContact> CREATOR = new Creator<BaseContact>() {
        @Override
        public BaseContact[] newArray(int size) {
            return new BaseContact[size];
        }

        @Override
        public BaseContact createFromParcel(Parcel in) {
            BaseContact contact = new BaseContact();
            contact.setContactType(in.readInt());
            // Parcel.readString returns null when null was written, so after a round trip a field
            // can be null despite its empty-string default.
            contact.setName(in.readString());
            contact.setId(in.readString());
            contact.setPid(in.readString());
            contact.setSelect(in.readInt() == 1);
            contact.setSingleDeptCode(in.readString());
            contact.setFinalDept(in.readInt() == 1);
            return contact;
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The field order here is the parcel format: a new field must be appended at the same position
     * in createFromParcel. For example, select true is written as int 1 and read back through
     * in.readInt() == 1.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        //注意系列化成员顺序
        out.writeInt(this.contactType);
        out.writeString(this.name);
        out.writeString(this.id);
        out.writeString(this.pid);
        out.writeInt(this.select ? 1 : 0);
        out.writeString(this.singleDeptCode);
        out.writeInt(this.finalDept ? 1 : 0);
    }
}
