/*
 * A country or area entry for a dial-code list, passed between Android components as a Parcelable.
 * The type field holds a Type value number, so one list can mix group headers and entries.
 * writeToParcel and the Parcel constructor move the four fields in one fixed order.
 */
package com.zalrevio.mobileplatform;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 国家或地区区号：名称、区号（带"+"）、号码最大位数（不含区号）
 */
public class CountryArea implements Parcelable {

    /**
     * 列表项类型：分组标题或国家、地区
     */
    public enum Type {
        /**
         * These numbers are what the type field stores and what gets parcelled.
         */
        GROUP(0), CHILD(1);

        private int value;

        Type(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * A new object is a country entry unless its type is set otherwise.
     */
    private int type = Type.CHILD.value();
    private String name = "";
    private String code = "";
    private int maxLength;

    public CountryArea() {
    }

    /**
     * Reads must follow the order used in writeToParcel (int, string, string, int); changing only
     * one side shifts every later field.
     */
    protected CountryArea(Parcel in) {
        type = in.readInt();
        name = in.readString();
        code = in.readString();
        maxLength = in.readInt();
    }

    public static final Creator<CountryArea> CREATOR = new Creator<CountryArea>() {
        @Override
        public CountryArea createFromParcel(Parcel in) {
            return new CountryArea(in);
        }

        @Override
        public CountryArea[] newArray(int size) {
            return new CountryArea[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(maxLength);
    }
}
