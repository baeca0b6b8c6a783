/*
 * Pairs a numeric discussion category id with its display name and parcels both, so a DiscussType
 * can travel inside other Parcelables such as DiscussGroupInfo.
 */
package com.zalrevio.mobileplatform.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscussType implements Parcelable {
    public String typeName = "";
    public int typeId = 0;

    /**
     * Used by createFromParcel, which then overwrites both fields.
     */
    public DiscussType() {
    }

    public DiscussType(int typeId, String typeName) {
        this.typeId = typeId;
        this.typeName = typeName;
    }

    /**
     * Writes typeId before typeName; createFromParcel reads them in that same order into a default
     * instance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeString(typeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<DiscussType> CREATOR = new Parcelable.Creator<DiscussType>() {

        @Override
        public DiscussType[] newArray(int size) {
            return new DiscussType[size];
        }

        @Override
        public DiscussType createFromParcel(Parcel source) {
            DiscussType discussType = new DiscussType();
            discussType.typeId = source.readInt();
            discussType.typeName = source.readString();
            return discussType;
        }
    };
}
