// Stand-in for the Hyphenate IM cloud: an in-process IM service that keeps accounts, each user's
// conversations and messages, and groups, in memory (nothing is persisted).
// Accounts: a user name/password pair is registered on its first login; later logins must give the same password.
// The app's own backend creates groups, adds members, changes owners and reads a group's members through the cloud's
// server API, and other users send from their own clients; those server-side operations are the public static
// methods here, for whatever stands in for that backend or those users.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class EMCloud {
    static final Object LOCK = new Object();

    static final int ERROR_INVALID_USER_NAME = 1;
    static final int ERROR_INVALID_PASSWORD = 2;
    static final int ERROR_AUTHENTICATION_FAILED = 3;
    static final int ERROR_ANOTHER_USER_LOGGED_IN = 4;
    static final int ERROR_NOT_LOGGED_IN = 5;
    static final int ERROR_LOGGED_OUT = 6;
    static final int ERROR_INVALID_RECIPIENT = 7;
    static final int ERROR_GROUP_NOT_EXIST = 8;
    static final int ERROR_NOT_GROUP_MEMBER = 9;
    static final int ERROR_PERMISSION_DENIED = 10;
    static final int ERROR_ATTRIBUTE_NOT_FOUND = 11;

    private static final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis());
    private static final AtomicLong groupIds = new AtomicLong(System.currentTimeMillis() / 1000);
    private static long lastMsgTime;

    private static final Map<String, String> passwords = new HashMap<>();
    /** user -> (conversation id -> conversation) */
    private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private static final Map<String, EMGroup> groups = new LinkedHashMap<>();
    static String currentUser;
    static boolean connected;

    private EMCloud() {
    }

    static String nextMsgId() {
        return String.valueOf(msgIds.incrementAndGet());
    }

    /** Strictly increasing, so paging by time never skips a message that shares a time with another. */
    static long nextMsgTime() {
        synchronized (LOCK) {
            lastMsgTime = Math.max(System.currentTimeMillis(), lastMsgTime + 1);
            return lastMsgTime;
        }
    }

    static boolean loggedIn() {
        return currentUser != null && connected;
    }

    static void checkLoggedIn() throws HyphenateException {
        if (!loggedIn()) {
            throw new HyphenateException(ERROR_NOT_LOGGED_IN, "not logged in");
        }
    }

    // ---------------------------------------------------------------- accounts

    /** Returns 0 or an error code; registers the pair on first login. */
    static int authenticate(String user, String password) {
        String known = passwords.get(user);
        if (known == null) {
            passwords.put(user, password);
            return 0;
        }
        return known.equals(password) ? 0 : ERROR_AUTHENTICATION_FAILED;
    }

    // ---------------------------------------------------------------- conversations

    static Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(user, map);
        }
        return map;
    }

    static EMConversation conversation(String user, String id, EMConversation.EMConversationType type, boolean create) {
        Map<String, EMConversation> map = conversationsOf(user);
        EMConversation conversation = map.get(id);
        if (conversation == null && create) {
            conversation = new EMConversation(id, type);
            map.put(id, conversation);
        }
        if (conversation != null && create) {
            conversation.listed = true;
        }
        return conversation;
    }

    static EMConversation.EMConversationType conversationType(EMMessage.ChatType chatType) {
        if (chatType == EMMessage.ChatType.GroupChat) {
            return EMConversation.EMConversationType.GroupChat;
        } else if (chatType == EMMessage.ChatType.ChatRoom) {
            return EMConversation.EMConversationType.ChatRoom;
        }
        return EMConversation.EMConversationType.Chat;
    }

    // ---------------------------------------------------------------- messages

    /** The outcome of sending a message: an error code (0: none) and the number of users it reached. */
    static final class Delivery {
        final int error;
        final String description;
        int recipients;
        EMMessage toCurrentUser;

        Delivery(int error, String description) {
            this.error = error;
            this.description = description;
        }
    }

    /**
     * Stores the message in the sender's conversation and a received copy in the conversation of the other
     * party, or of every other member of the group. Under LOCK.
     */
    static Delivery send(String sender, EMMessage message) {
        if (message.to == null || message.to.isEmpty()) {
            message.status = EMMessage.Status.FAIL;
            return new Delivery(ERROR_INVALID_RECIPIENT, "no recipient");
        }
        message.from = sender;
        message.direct = EMMessage.Direct.SEND;
        message.status = EMMessage.Status.INPROGRESS;
        EMConversation.EMConversationType type = conversationType(message.chatType);
        EMConversation own = conversation(sender, message.to, type, true);
        if (own.find(message.msgId) == null) {
            own.add(message);
        }
        List<String> recipients = new ArrayList<>();
        if (message.chatType == EMMessage.ChatType.GroupChat) {
            try {
                EMGroup group = group(message.to);
                if (!group.has(sender)) {
                    throw new HyphenateException(ERROR_NOT_GROUP_MEMBER, sender + " is not in group " + message.to);
                }
                recipients.addAll(group.everyone());
                recipients.remove(sender);
            } catch (HyphenateException e) {
                message.status = EMMessage.Status.FAIL;
                return new Delivery(e.getErrorCode(), e.getMessage());
            }
        } else if (message.chatType == EMMessage.ChatType.Chat && !message.to.equals(sender)) {
            recipients.add(message.to);
        }
        Delivery delivery = new Delivery(0, null);
        String conversationId = message.chatType == EMMessage.ChatType.Chat ? sender : message.to;
        for (String recipient : recipients) {
            EMConversation theirs = conversation(recipient, conversationId, type, true);
            if (theirs.find(message.msgId) == null) {
                EMMessage copy = message.copyForRecipient();
                theirs.add(copy);
                delivery.recipients++;
                if (recipient.equals(currentUser) && connected) {
                    delivery.toCurrentUser = copy;
                }
            }
        }
        message.status = EMMessage.Status.SUCCESS;
        return delivery;
    }

    /** Answers the message's status callback, then tells this client's listeners of a message that reached its user. */
    static void answer(EMMessage message, Delivery delivery) {
        EMCallBack callback = message.messageStatusCallback;
        if (callback != null) {
            if (delivery.error == 0) {
                callback.onSuccess();
            } else {
                callback.onError(delivery.error, delivery.description);
            }
        }
        if (delivery.toCurrentUser != null) {
            EMClient.getInstance().chatManager().notifyReceived(delivery.toCurrentUser);
        }
    }

    /** Server side: sends a message on behalf of user {@code from} (another client, or the backend). */
    public static void sendMessageAs(String from, EMMessage message) {
        Delivery delivery;
        synchronized (LOCK) {
            delivery = send(from, message);
        }
        answer(message, delivery);
    }

    // ---------------------------------------------------------------- groups

    static EMGroup group(String groupId) throws HyphenateException {
        EMGroup group = groupId == null ? null : groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(ERROR_GROUP_NOT_EXIST, "group " + groupId + " does not exist");
        }
        return group;
    }

    static EMGroup joinedGroup(String groupId) throws HyphenateException {
        EMGroup group = group(groupId);
        if (!group.has(currentUser)) {
            throw new HyphenateException(ERROR_NOT_GROUP_MEMBER, currentUser + " is not in group " + groupId);
        }
        return group;
    }

    static List<EMGroup> joinedGroups(String user) {
        List<EMGroup> joined = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            if (group.has(user)) {
                joined.add(group);
            }
        }
        return joined;
    }

    static void removeGroup(String groupId) {
        groups.remove(groupId);
    }

    /** A group event for the listeners of this client, when its user is among those who hear it. */
    interface GroupEvent {
        void fire(EMGroupChangeListener listener);
    }

    static void fireGroupEvent(List<String> audience, GroupEvent event) {
        String user;
        synchronized (LOCK) {
            user = loggedIn() ? currentUser : null;
        }
        if (user != null && audience.contains(user)) {
            for (EMGroupChangeListener listener : EMClient.getInstance().groupManager().listeners) {
                event.fire(listener);
            }
        }
    }

    /** Server side: creates a group owned by {@code owner} with the given members; returns it (its id is numeric). */
    public static EMGroup createGroup(String owner, String groupName, String[] members) {
        return createGroup(String.valueOf(groupIds.incrementAndGet()), owner, groupName, members);
    }

    /** Server side: (re)creates the group of this id, e.g. one the backend already keeps. */
    public static EMGroup createGroup(String groupId, String owner, String groupName, String[] members) {
        final EMGroup group;
        final List<String> joined = new ArrayList<>();
        synchronized (LOCK) {
            group = new EMGroup(groupId, groupName, owner);
            if (members != null) {
                for (String member : members) {
                    if (member != null && !member.isEmpty() && !group.has(member)) {
                        group.members.add(member);
                        joined.add(member);
                    }
                }
            }
            groups.put(group.groupId, group);
        }
        fireGroupEvent(joined, listener -> listener.onAutoAcceptInvitationFromGroup(group.groupId, owner, ""));
        return group;
    }

    /** Server side: the group of this id as the cloud keeps it (its members as they are now), or null when there is none. */
    public static EMGroup getGroup(String groupId) {
        synchronized (LOCK) {
            return groups.get(groupId);
        }
    }

    /** Server side: adds users to a group. */
    public static void addUsersToGroup(String groupId, String[] users) throws HyphenateException {
        final List<String> added = new ArrayList<>();
        final List<String> earlier;
        final String owner;
        synchronized (LOCK) {
            EMGroup group = group(groupId);
            earlier = group.everyone();
            owner = group.owner;
            if (users != null) {
                for (String user : users) {
                    if (user != null && !user.isEmpty() && !group.has(user)) {
                        group.members.add(user);
                        added.add(user);
                    }
                }
            }
        }
        fireGroupEvent(added, listener -> listener.onAutoAcceptInvitationFromGroup(groupId, owner, ""));
        for (String user : added) {
            fireGroupEvent(earlier, listener -> listener.onMemberJoined(groupId, user));
        }
    }

    /** Server side: hands the group to one of its members; the old owner stays a member. */
    public static void changeOwner(String groupId, String newOwner) throws HyphenateException {
        final List<String> audience;
        final String oldOwner;
        synchronized (LOCK) {
            EMGroup group = group(groupId);
            if (!group.members.contains(newOwner)) {
                throw new HyphenateException(ERROR_NOT_GROUP_MEMBER, newOwner + " is not in group " + groupId);
            }
            oldOwner = group.owner;
            group.members.remove(newOwner);
            group.members.add(0, oldOwner);
            group.owner = newOwner;
            audience = group.everyone();
        }
        fireGroupEvent(audience, listener -> listener.onOwnerChanged(groupId, newOwner, oldOwner));
    }
}
