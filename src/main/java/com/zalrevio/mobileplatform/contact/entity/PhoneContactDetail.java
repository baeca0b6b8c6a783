/*
 * Holds a phone contact's collection flag and a list of labelled values such as phone numbers,
 * e-mail addresses and names, and flattens them into an Android Parcel as the flag, a count, then
 * label, value and type code for each entry; CREATOR reads that same sequence back.
 */
package com.zalrevio.mobileplatform.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * @Description 手机通讯录详细信息
 */
public class PhoneContactDetail implements Parcelable{

    private boolean isCollection;
    /**
     * Never reassigned; getAttributes hands out this live list, so callers add entries to it
     * directly.
     */
    private ArrayList<CONTACT_ATTRIBUTE> attributes = new ArrayList<>();

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }

    public ArrayList<CONTACT_ATTRIBUTE> getAttributes() {
        return attributes;
    }

    public enum ATTRIBUTE_TYPE{
        PHONE(0),
        PHONE_OTHER(1),
        EMAIL(2),
        NAME(3),
        ;

        /**
         * Unlike the other code lookups, an unknown code returns null rather than a default
         * constant.
         */
        public static ATTRIBUTE_TYPE valueOf(int value){
            switch (value){
                case 0:return PHONE;
                case 1:return PHONE_OTHER;
                case 2:return EMAIL;
                case 3:return NAME;
                default:return null;
            }
        }

        public int value = 0;
        private ATTRIBUTE_TYPE(int value){
            this.value = value;
        }

        public int value(){
            return this.value;
        }
    }

    public static class CONTACT_ATTRIBUTE{
        public String lable;
        public String value;
        public ATTRIBUTE_TYPE type;
    }

    public static Creator<PhoneContactDetail> CREATOR = new Creator<PhoneContactDetail>() {
        @Override
        public PhoneContactDetail[] newArray(int size) {
            return  new PhoneContactDetail[size];
        }

        @Override
        public PhoneContactDetail createFromParcel(Parcel in) {
            PhoneContactDetail contactDetail = new PhoneContactDetail();
            contactDetail.isCollection = in.readInt() == 1;
            // The leading count decides how many label, value and type triples are read.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                CONTACT_ATTRIBUTE attribute = new CONTACT_ATTRIBUTE();
                attribute.lable = in.readString();
                attribute.value = in.readString();
                // A stored -1 from a null type maps back to null through valueOf, so a missing
                // type survives the round trip.
                attribute.type = ATTRIBUTE_TYPE.valueOf(in.readInt());
                contactDetail.attributes.add(attribute);
            }

            return contactDetail;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        //注意系列化成员顺序
        out.writeInt(this.isCollection?1:0);
        out.writeInt(this.attributes.size());
        for (CONTACT_ATTRIBUTE attribute : this.attributes) {
            out.writeString(attribute.lable);
            out.writeString(attribute.value);
            // A null type is written as -1 so every entry still takes the same three slots.
            out.writeInt(attribute.type == null ? -1 : attribute.type.value());
        }
    }
}
