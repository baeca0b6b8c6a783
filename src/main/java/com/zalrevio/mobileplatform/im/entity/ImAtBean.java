/*
 * Describes one entry of an @ list: a contact, an everyone entry, a divider or a search item,
 * chosen by the int type, plus the user's id, name, avatar and pinyin spellings. Fields are
 * reached through getters and setters. The object is parcelled by writeToParcel and rebuilt by
 * CREATOR, which reads the same seven values in the same order.
 */
package com.zalrevio.mobileplatform.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ImAtBean implements Parcelable {
    /**
     * Stores the raw int code of an ImAtType, for example ImAtType.DIVIDER.value() is 2; setType
     * accepts any int without checking it against the enum.
     */
    private int type = ImAtType.PERSON.value();//类型 0：联系人 1：所有人 2：分割条 3：搜索
    private String imUserId = "";// imUserId
    private String name = "";//昵称
    private String avatar = "";//头像地址
    private String fullPinYin = "";//全拼，不带音调
    private String firstLetter = "";//首字母
    private String jianPin = "";//简拼的情况

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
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

    public String getJianPin() {
        return jianPin;
    }

    public void setJianPin(String jianPin) {
        this.jianPin = jianPin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here is type, imUserId, name, avatar, fullPinYin, firstLetter, jianPin;
     * createFromParcel must read in the same order or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(imUserId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(fullPinYin);
        dest.writeString(firstLetter);
        dest.writeString(jianPin);
    }

    public static Parcelable.Creator<ImAtBean> CREATOR = new Parcelable.Creator<ImAtBean>() {

        @Override
        public ImAtBean[] newArray(int size) {
            return new ImAtBean[size];
        }

        @Override
        public ImAtBean createFromParcel(Parcel source) {
            // Builds on a default instance and overwrites all seven fields, so no declared default
            // survives a round trip.
            ImAtBean imAtBean = new ImAtBean();
            imAtBean.type = source.readInt();
            imAtBean.imUserId = source.readString();
            imAtBean.name = source.readString();
            imAtBean.avatar = source.readString();
            imAtBean.fullPinYin = source.readString();
            imAtBean.firstLetter = source.readString();
            imAtBean.jianPin = source.readString();
            return imAtBean;
        }
    };
}
