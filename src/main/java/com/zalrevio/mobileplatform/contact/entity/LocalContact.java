/*
 * Adds an update-time string to a PhoneContact and carries it through an Android Parcel:
 * writeToParcel writes the parent's fields first and then updateTime, while CREATOR reads contact
 * type, id, name, avatar, full pinyin and first letter through the parent's setters before reading
 * updateTime.
 */
package com.zalrevio.mobileplatform.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 本地联系人
 */
public class LocalContact extends PhoneContact implements Parcelable{

    private String updateTime = "";

    public LocalContact(){

    }

    public LocalContact(String updateTime){
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public static Creator<LocalContact> CREATOR = new Creator<LocalContact>() {
        @Override
        public LocalContact[] newArray(int size) {
            return  new LocalContact[size];
        }

        @Override
        public LocalContact createFromParcel(Parcel in) {
            // The reads below must match the order PhoneContact.writeToParcel writes, since the
            // Parcel holds no field names.
            LocalContact localContact = new LocalContact();
            localContact.setContactType(in.readInt());
            localContact.setId(in.readLong());
            localContact.setName(in.readString());
            localContact.setAvatar(in.readString());
            localContact.setFullPinYin(in.readString());
            localContact.setFirstLetter(in.readString());
            // Read last because it is written after the parent's fields.
            localContact.setUpdateTime(in.readString());
            return localContact;
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        //注意系列化成员顺序
        out.writeString(this.updateTime);
    }
}
