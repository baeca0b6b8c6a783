/*
 * Model of a contact from the device address book, usable wherever a TypeContact is accepted and
 * passable between components as a Parcelable. contactType defaults to the local-contact item
 * type, strings default to empty, and id stays 0 until set. fullPinYin and firstLetter are stored
 * alongside the name; nothing in this class computes them.
 */
package com.zalrevio.mobileplatform.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 手机通讯录联系人，id为系统通讯录中的联系人id(ContactsContract.Contacts._ID)
 */
public class PhoneContact implements TypeContact, Parcelable {
    private int contactType = ItemType.LOCAL_CONTACT.value();
    private long id;
    private String name = "";
    /**
     * 头像地址(系统通讯录中的缩略图uri)，没有头像时为空
     */
    private String avatar = "";
    private String fullPinYin = "";
    private String firstLetter = "";

    @Override
    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    /**
     * Reads in the same order writeToParcel writes: int type, long id, then name, avatar,
     * fullPinYin and firstLetter. Reading the id with readInt instead of readLong would misalign
     * every string after it.
     */
    public static Creator<PhoneContact> CREATOR = new Creator<PhoneContact>() {
        @Override
        public PhoneContact[] newArray(int size) {
            return new PhoneContact[size];
        }

        @Override
        public PhoneContact createFromParcel(Parcel in) {
            PhoneContact contact = new PhoneContact();
            contact.setContactType(in.readInt());
            contact.setId(in.readLong());
            contact.setName(in.readString());
            contact.setAvatar(in.readString());
            contact.setFullPinYin(in.readString());
            contact.setFirstLetter(in.readString());
            return contact;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        //注意系列化成员顺序
        out.writeInt(this.contactType);
        // Written as a long to match the long contact id from the system address book.
        out.writeLong(this.id);
        out.writeString(this.name);
        // An empty avatar means there is no thumbnail; it is written like any other string.
        out.writeString(this.avatar);
        out.writeString(this.fullPinYin);
        out.writeString(this.firstLetter);
    }
}
