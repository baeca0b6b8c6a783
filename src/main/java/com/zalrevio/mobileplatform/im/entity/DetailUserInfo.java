/*
 * Describes one user in a member list: IM id, display name, avatar, selection and membership
 * flags, group name and sort index. Instances cross components through CREATOR, which rebuilds an
 * object by reading the fields in the order writeToParcel wrote them. Collections treat two
 * instances as the same user whenever their imUserId matches ignoring case.
 */
package com.zalrevio.mobileplatform.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevio.common.util.StringUtils;

public class DetailUserInfo implements Parcelable {
    public String imUserId = "";//imUserId
    public String name = "";//昵称
    public String avatar = "";//头像地址
    public boolean select = false;//是否被选择的
    public boolean self = false;
    public boolean joined = false;//是否已经存在讨论组中 true 已存在讨论组中 false不在讨论组中
    public String wzsUserId = "";//wzs id
    public String groupName = "";//分组名字
    public int sortIndex = 0;//索引值

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imUserId);
        dest.writeString(name);
        dest.writeString(avatar);
        // Booleans travel as 1 or 0; createFromParcel maps only 1 back to true.
        dest.writeInt(select ? 1 : 0);
        dest.writeInt(self ? 1 : 0);
        dest.writeInt(joined ? 1 : 0);
        dest.writeString(wzsUserId);
        dest.writeString(groupName);
        dest.writeInt(sortIndex);
    }

    public static Parcelable.Creator<DetailUserInfo> CREATOR = new Parcelable.Creator<DetailUserInfo>() {

        @Override
        public DetailUserInfo[] newArray(int size) {
            return new DetailUserInfo[size];
        }

        @Override
        public DetailUserInfo createFromParcel(Parcel source) {
            DetailUserInfo userInfo = new DetailUserInfo();

            userInfo.imUserId = source.readString();
            userInfo.name = source.readString();
            userInfo.avatar = source.readString();
            userInfo.select = source.readInt() == 1;
            userInfo.self = source.readInt() == 1;
            userInfo.joined = source.readInt() == 1;
            userInfo.wzsUserId = source.readString();
            userInfo.groupName = source.readString();
            userInfo.sortIndex = source.readInt();

            return userInfo;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares imUserId only, ignoring case, so users with ids "Ab1" and "ab1" are equal even if
     * their names or select flags differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DetailUserInfo))
            return false;

        DetailUserInfo userInfo = (DetailUserInfo) obj;

        return imUserId.equalsIgnoreCase(userInfo.imUserId);
    }

    /**
     * Uses the case-ignoring hash so it agrees with equals; changing either method alone breaks
     * lookups in hash sets and maps.
     */
    @Override
    public int hashCode() {
        return StringUtils.hashCodeIgnoreCase(imUserId);
    }
}
