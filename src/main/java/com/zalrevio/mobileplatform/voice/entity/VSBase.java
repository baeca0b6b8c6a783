package com.zalrevio.mobileplatform.voice.entity;

/**
 * One row of the voice search results; groupType is a VSType value. A bare VSBase is a "more" or "no more" row whose tag is its text.
 */
public class VSBase {
    private String groupId;
    private String groupName;
    private String groupType;
    private int totalCount;
    private String tag = "";

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
