// Stand-in for the Hyphenate IM SDK 3.x EMGroup: a group of the in-process IM service (name, owner, members).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    final String groupId;
    String groupName;
    String owner;
    /** Everyone in the group but the owner, in joining order. */
    final List<String> members = new ArrayList<>();

    EMGroup(String groupId, String groupName, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        synchronized (EMCloud.LOCK) {
            return groupName;
        }
    }

    public String getOwner() {
        synchronized (EMCloud.LOCK) {
            return owner;
        }
    }

    /** The owner first, then the other members. */
    public List<String> getMembers() {
        synchronized (EMCloud.LOCK) {
            return everyone();
        }
    }

    List<String> everyone() {
        List<String> all = new ArrayList<>();
        all.add(owner);
        all.addAll(members);
        return all;
    }

    boolean has(String user) {
        return user != null && (user.equals(owner) || members.contains(user));
    }
}
