// Stand-in for the Hyphenate IM SDK 3.x EMGroupManager: the logged-in user's side of the groups of the in-process
// IM service (look up, list members page by page, remove a member, leave, destroy, rename) and the group listeners,
// which hear what other users or the server do to a group the user is in.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMGroupManager() {
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** A group the user is in, or null. */
    public EMGroup getGroup(String groupId) {
        synchronized (EMCloud.LOCK) {
            try {
                EMCloud.checkLoggedIn();
                return EMCloud.joinedGroup(groupId);
            } catch (HyphenateException e) {
                return null;
            }
        }
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        return getGroupFromServer(groupId, true);
    }

    public EMGroup getGroupFromServer(String groupId, boolean fetchMembers) throws HyphenateException {
        synchronized (EMCloud.LOCK) {
            EMCloud.checkLoggedIn();
            return EMCloud.group(groupId);
        }
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        synchronized (EMCloud.LOCK) {
            EMCloud.checkLoggedIn();
            return EMCloud.joinedGroups(EMCloud.currentUser);
        }
    }

    /** The service keeps the groups in memory, so there is nothing to load. */
    public void loadAllGroups() {
    }

    /** A page of the members other than the owner; the cursor is the index of the next page ("" at the end). */
    public EMCursorResult<List<String>> fetchGroupMembers(String groupId, String cursor, int pageSize) throws HyphenateException {
        synchronized (EMCloud.LOCK) {
            EMCloud.checkLoggedIn();
            EMGroup group = EMCloud.joinedGroup(groupId);
            int start = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
            int end = Math.min(group.members.size(), start + Math.max(pageSize, 1));
            List<String> page = new ArrayList<>(group.members.subList(Math.min(start, end), end));
            return new EMCursorResult<>(page, end < group.members.size() ? String.valueOf(end) : "");
        }
    }

    /** Only the owner removes members; the members left, the owner among them, hear that the member exited. */
    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        final String groupName;
        final List<String> members;
        synchronized (EMCloud.LOCK) {
            EMCloud.checkLoggedIn();
            EMGroup group = EMCloud.group(groupId);
            if (!EMCloud.currentUser.equals(group.owner)) {
                throw new HyphenateException(EMCloud.ERROR_PERMISSION_DENIED, "only the owner removes members");
            }
            if (!group.members.remove(username)) {
                throw new HyphenateException(EMCloud.ERROR_NOT_GROUP_MEMBER, username + " is not a member of " + groupId);
            }
            groupName = group.groupName;
            members = group.everyone();
        }
        List<String> removed = new ArrayList<>();
        removed.add(username);
        EMCloud.fireGroupEvent(removed, listener -> listener.onUserRemoved(groupId, groupName));
        EMCloud.fireGroupEvent(members, listener -> listener.onMemberExited(groupId, username));
    }

    /**
     * A member leaves; the owner cannot (hand the group over or destroy it). As with the SDK's default options, the
     * group's conversation and its messages go from the device.
     */
    public void leaveGroup(String groupId) throws HyphenateException {
        final String user;
        final List<String> others;
        synchronized (EMCloud.LOCK) {
            EMCloud.checkLoggedIn();
            EMGroup group = EMCloud.joinedGroup(groupId);
            user = EMCloud.currentUser;
            if (user.equals(group.owner)) {
                throw new HyphenateException(EMCloud.ERROR_PERMISSION_DENIED, "the owner cannot leave the group");
            }
            group.members.remove(user);
            others = group.everyone();
            EMClient.getInstance().chatManager().deleteConversation(groupId, true);
        }
        EMCloud.fireGroupEvent(others, listener -> listener.onMemberExited(groupId, user));
    }

    /** Only the owner destroys a group; as with the SDK's default options, its conversation goes from the device. */
    public void destroyGroup(String groupId) throws HyphenateException {
        final String groupName;
        final List<String> others;
        synchronized (EMCloud.LOCK) {
            EMCloud.checkLoggedIn();
            EMGroup group = EMCloud.group(groupId);
            if (!EMCloud.currentUser.equals(group.owner)) {
                throw new HyphenateException(EMCloud.ERROR_PERMISSION_DENIED, "only the owner destroys the group");
            }
            EMCloud.removeGroup(groupId);
            EMClient.getInstance().chatManager().deleteConversation(groupId, true);
            groupName = group.groupName;
            others = group.everyone();
            others.remove(EMCloud.currentUser);
        }
        EMCloud.fireGroupEvent(others, listener -> listener.onGroupDestroyed(groupId, groupName));
    }

    /** Any member renames the group. */
    public void asyncChangeGroupName(String groupId, String changedGroupName, EMCallBack callback) {
        try {
            synchronized (EMCloud.LOCK) {
                EMCloud.checkLoggedIn();
                EMCloud.joinedGroup(groupId).groupName = changedGroupName;
            }
        } catch (HyphenateException e) {
            if (callback != null) {
                callback.onError(e.getErrorCode(), e.getMessage());
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
