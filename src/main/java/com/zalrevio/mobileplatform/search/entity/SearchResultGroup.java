/*
 * Carries one search result group to the search list: its name, id and tenant org, an int group
 * kind, sort keys, and a hit count stored apart from the three result lists, so nothing ties it to
 * their sizes. All three lists start empty, so their getters return a list unless a setter has
 * stored null. Setters replace the list reference outright rather than copying into it, and
 * getters return the live list, so a caller that adds to a returned list changes this group.
 */
package com.zalrevio.mobileplatform.search.entity;

import com.zalrevio.mobileplatform.contact.entity.LocalSearchContact;

import java.util.ArrayList;

/**
 * One group of search results (SearchAdapter.GroupType): a tenant's server contacts, phone
 * contacts or local messages, with the total count of hits the group has.
 */
public class SearchResultGroup {
    private String groupName;
    private String groupId;
    private String orgId;
    /**
     * An int code for the group kind; the class does not check it against any set of values.
     */
    private int groupType;
    private int totalCount;
    /**
     * Null until set, since no default is given here, unlike the three lists.
     */
    private String fullPinYin;
    /**
     * Also null until set.
     */
    private String firstLetter;
    /**
     * Server contact hits of the group; starts as an empty list.
     */
    private ArrayList<SearchResultContact> serverContacts = new ArrayList<>();
    private ArrayList<LocalSearchContact> localContacts = new ArrayList<>();
    private ArrayList<SearchResultMessage> messages = new ArrayList<>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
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

    public ArrayList<SearchResultContact> getServerContacts() {
        return serverContacts;
    }

    public void setServerContacts(ArrayList<SearchResultContact> serverContacts) {
        this.serverContacts = serverContacts;
    }

    public ArrayList<LocalSearchContact> getLocalContacts() {
        return localContacts;
    }

    public void setLocalContacts(ArrayList<LocalSearchContact> localContacts) {
        this.localContacts = localContacts;
    }

    public ArrayList<SearchResultMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<SearchResultMessage> messages) {
        this.messages = messages;
    }
}
