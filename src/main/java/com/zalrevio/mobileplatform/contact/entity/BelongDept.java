/*
 * Holds one department a person belongs to, as a hierarchy code and a display name, and flattens
 * both strings into an Android Parcel and back.
 */
package com.zalrevio.mobileplatform.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description 人员所属组织
 */
public class BelongDept implements Parcelable{
    /**
     * 形似wzs.APL-CSPD.***-CSPD
     */
    public  String hierarchyCode = "";

    /**
     * 名称
     */
    public  String deptName      = "";

    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof BelongDept){
            BelongDept another = (BelongDept) obj;
            // Two entries are equal when their hierarchy codes match ignoring case; deptName plays
            // no part.
            return this.hierarchyCode.equalsIgnoreCase(another.hierarchyCode);
        }
        return false;
    }

    public static Creator<BelongDept> CREATOR = new Creator<BelongDept>() {
        @Override
        public BelongDept[] newArray(int size) {
            return  new BelongDept[size];
        }

        @Override
        public BelongDept createFromParcel(Parcel in) {
            BelongDept belongDept = new BelongDept();
            // Reads back in the order writeToParcel writes: hierarchy code first, then name.
            belongDept.hierarchyCode = in.readString();
            belongDept.deptName = in.readString();
            return belongDept;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        //注意系列化成员顺序
        out.writeString(this.hierarchyCode);
        out.writeString(this.deptName);
    }
}
