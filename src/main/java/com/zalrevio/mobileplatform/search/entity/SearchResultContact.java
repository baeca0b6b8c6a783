/*
 * Carries a contact found by search between Android components by flattening it into a Parcel and
 * rebuilding it in the same field order. writeToParcel first delegates to BaseContact for the
 * inherited fields, then appends this class's nine strings and the belongDept list.
 * CREATOR.createFromParcel reads the inherited values back through the inherited setters, then
 * reads the subclass values in the matching order. A Parcel is read by position, so a field added,
 * removed or moved on one side must change the other side in the same way, or every later value
 * shifts.
 */
package com.zalrevio.mobileplatform.search.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevio.mobileplatform.contact.entity.BaseContact;
import com.zalrevio.mobileplatform.contact.entity.BelongDept;

import java.util.ArrayList;

public class SearchResultContact extends BaseContact implements Parcelable {

    /**
     * Rebuilds a contact from a Parcel filled by writeToParcel. The first seven reads must mirror
     * what the inherited writeToParcel emits. Booleans travel as ints, where 1 means true and any
     * other value means false.
     */
    public static Creator<SearchResultContact> CREATOR = new Creator<SearchResultContact>() {
        @Override
        public SearchResultContact createFromParcel(Parcel source) {
            SearchResultContact contact = new SearchResultContact();

            contact.setContactType(source.readInt());
            contact.setName(source.readString());
            contact.setId(source.readString());
            contact.setPid(source.readString());
            contact.setSelect(source.readInt() == 1);
            contact.setSingleDeptCode(source.readString());
            contact.setFinalDept(source.readInt() == 1);
            contact.setPhone(source.readString());
            contact.setWzsUserId(source.readString());
            contact.setUserId(source.readString());
            contact.setAvatar(source.readString());
            contact.setDepartment(source.readString());
            contact.setFullPinYin(source.readString());
            contact.setFirstLetter(source.readString());
            contact.setImUserId(source.readString());
            contact.setOrgUserId(source.readString());
            // readList appends into the list returned by getBelongDept. On a fresh object that is
            // the empty list from the field initializer, so the departments end up in the instance
            // without a setter call.
            source.readList(contact.getBelongDept(),BelongDept.class.getClassLoader());

            return contact;
        }

        @Override
        public SearchResultContact[] newArray(int size) {
            return new SearchResultContact[size];
        }
    };

    private String wzsUserId;
    private String phone;
    private String userId;
    /**
     * imUserId and orgUserId default to empty strings, while the other string fields start as
     * null.
     */
    private String imUserId = "";
    private String orgUserId = "";
    private String avatar;
    private String department;
    private String fullPinYin;
    private String firstLetter;
    /**
     * Starts non-null so createFromParcel can read straight into it; setBelongDept can replace it
     * with any list, null included.
     */
    private ArrayList<BelongDept> belongDept = new ArrayList<>();

    public ArrayList<BelongDept> getBelongDept() {
        return belongDept;
    }

    public void setBelongDept(ArrayList<BelongDept> belongDept) {
        this.belongDept = belongDept;
    }

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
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

    public void setWzsUserId(String wzsUserId) {
        this.wzsUserId = wzsUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public String getOrgUserId() {
        return orgUserId;
    }

    public void setOrgUserId(String orgUserId) {
        this.orgUserId = orgUserId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Inherited fields go first because createFromParcel reads them first; the writes below
        // match the reads after them one for one.
        super.writeToParcel(dest, flags);
        dest.writeString(phone);
        dest.writeString(wzsUserId);
        dest.writeString(userId);
        dest.writeString(avatar);
        dest.writeString(department);
        dest.writeString(fullPinYin);
        dest.writeString(firstLetter);
        dest.writeString(imUserId);
        dest.writeString(orgUserId);
        dest.writeList(belongDept);
    }

}
