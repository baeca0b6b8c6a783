/*
 * Holds the settings of a discussion group: identifiers, creator and owner, topic text and icon,
 * an open URL, a business id, visibility, size limit, approval flag, member source, app code,
 * category and two member lists. Callers read and change it through getters and setters. It
 * crosses component boundaries as a Parcelable whose writeToParcel and CREATOR must keep the same
 * field order. The member lists hold DetailUserInfo entries and the category is a DiscussType,
 * each element parcelled through its own writeToParcel and CREATOR.
 */
package com.zalrevio.mobileplatform.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DiscussGroupInfo implements Parcelable {

    private String discussionId = "";//imGroupId
    private String discussionGroupName = "";//imGroup的名字
    private String creatorId = "";//imGroup的创建者ImUserId
    private String owner = "";//imGroup的拥有者ImUserId
    private String topicIcon = "";//群icon
    private String topicTitle = "";//群名字
    private String topicDescription = "";//群描述
    private String openUrl = "";
    private String businessId = "";//业务类ID

    private boolean isPublic = true;//true 公开群 false，私有群
    private int maxUsers = 300;//最大成员数量
    private boolean approval = false;//是否认证需要加入讨论组
    private String memberFrom = MemberFrom.any.value();//from 为specify时，指定optionalMember内的为可讨论成员，为any时无限制
    private String appCode = "20000";//应用ID
    /**
     * Null until set; a null category is written as null and readParcelable returns null for it.
     */
    private DiscussType discussType;//分类
    /**
     * Both lists start null and stay null until set; the getters return the stored list itself, so
     * changes made through a returned list show up in this object.
     */
    private ArrayList<DetailUserInfo> optionalMember;//可选成员
    private ArrayList<DetailUserInfo> joinedMember;//已经加入组的成员

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public boolean isApproval() {
        return approval;
    }

    public void setApproval(boolean approval) {
        this.approval = approval;
    }

    public String getDiscussionGroupName() {
        return discussionGroupName;
    }

    public void setDiscussionGroupName(String discussionGroupName) {
        this.discussionGroupName = discussionGroupName;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicDescription() {
        return topicDescription;
    }

    public void setTopicDescription(String topicDescription) {
        this.topicDescription = topicDescription;
    }

    public ArrayList<DetailUserInfo> getOptionalMember() {
        return optionalMember;
    }

    public void setOptionalMember(ArrayList<DetailUserInfo> optionalMember) {
        this.optionalMember = optionalMember;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getMemberFrom() {
        return memberFrom;
    }

    public void setMemberFrom(String memberFrom) {
        this.memberFrom = memberFrom;
    }

    public String getTopicIcon() {
        return topicIcon;
    }

    public void setTopicIcon(String topicIcon) {
        this.topicIcon = topicIcon;
    }

    public ArrayList<DetailUserInfo> getJoinedMember() {
        return joinedMember;
    }

    public void setJoinedMember(ArrayList<DetailUserInfo> joinedMember) {
        this.joinedMember = joinedMember;
    }

    public DiscussType getDiscussType() {
        return discussType;
    }

    public void setDiscussType(DiscussType discussType) {
        this.discussType = discussType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    /**
     * Writes the fields in a fixed order that createFromParcel reads back one for one; owner and
     * appCode come last, after the category, and any new field must be added at the same position
     * in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(discussionId);
        dest.writeString(discussionGroupName);
        dest.writeString(creatorId);
        dest.writeString(topicTitle);
        dest.writeString(topicDescription);
        dest.writeString(openUrl);
        // writeList writes each DetailUserInfo element with its class name and its own
        // writeToParcel, so readArrayList later needs a class loader that can find DetailUserInfo.
        dest.writeList(optionalMember);
        dest.writeString(businessId);
        // Booleans go out as 1 or 0, and only 1 reads back as true.
        dest.writeInt(isPublic ? 1 : 0);
        dest.writeInt(maxUsers);
        dest.writeInt(approval ? 1 : 0);
        dest.writeString(memberFrom);
        dest.writeString(topicIcon);
        dest.writeList(joinedMember);
        dest.writeParcelable(discussType, flags);
        dest.writeString(owner);
        dest.writeString(appCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<DiscussGroupInfo> CREATOR = new Parcelable.Creator<DiscussGroupInfo>() {
        @Override
        public DiscussGroupInfo[] newArray(int size) {
            return new DiscussGroupInfo[size];
        }

        @Override
        public DiscussGroupInfo createFromParcel(Parcel source) {
            // Every field is overwritten from the parcel, so the declared defaults such as
            // maxUsers 300 and appCode "20000" apply only to objects built with new, not to ones
            // read back.
            DiscussGroupInfo info = new DiscussGroupInfo();
            info.discussionId = source.readString();
            info.discussionGroupName = source.readString();
            info.creatorId = source.readString();
            info.topicTitle = source.readString();
            info.topicDescription = source.readString();
            info.openUrl = source.readString();
            // Reads the list with DetailUserInfo's class loader so its elements can be rebuilt; a
            // list written as null comes back null.
            info.optionalMember = source.readArrayList(DetailUserInfo.class.getClassLoader());
            info.businessId = source.readString();
            info.isPublic = source.readInt() == 1;
            info.maxUsers = source.readInt();
            info.approval = source.readInt() == 1;
            info.memberFrom = source.readString();
            info.topicIcon = source.readString();
            info.joinedMember = source.readArrayList(DetailUserInfo.class.getClassLoader());
            info.discussType = source.readParcelable(DiscussType.class.getClassLoader());
            info.owner = source.readString();
            info.appCode = source.readString();

            return info;
        }
    };

    /**
     * Names where selectable members may come from; value() gives the string kept in memberFrom,
     * for example any.value() is the default "any".
     */
    public enum MemberFrom {
        specify("specify"),//指定 从optionalMember中选取
        any("any");//无限制

        private String value = "";

        MemberFrom(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
