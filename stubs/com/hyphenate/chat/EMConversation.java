// Stand-in for the Hyphenate IM SDK 3.x EMConversation: one conversation of the logged-in user in the in-process
// IM service. It keeps every message (the "DB") and the part of them loaded into memory, unread counts and
// read marks, and searches its messages by type or keyword.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    public enum EMSearchDirection {UP, DOWN}

    private final String conversationId;
    private final EMConversationType type;
    /** Every message, oldest first. */
    final List<EMMessage> stored = new ArrayList<>();
    /** The messages loaded into memory, oldest first. */
    final List<EMMessage> loaded = new ArrayList<>();
    /** False once deleted from the conversation list. */
    boolean listed = true;

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    /** The messages loaded into memory, oldest first (a copy). */
    public List<EMMessage> getAllMessages() {
        synchronized (EMCloud.LOCK) {
            return new ArrayList<>(loaded);
        }
    }

    /** The number of all stored messages. */
    public int getAllMsgCount() {
        synchronized (EMCloud.LOCK) {
            return stored.size();
        }
    }

    public EMMessage getLastMessage() {
        synchronized (EMCloud.LOCK) {
            return stored.isEmpty() ? null : stored.get(stored.size() - 1);
        }
    }

    public int getUnreadMsgCount() {
        synchronized (EMCloud.LOCK) {
            int count = 0;
            for (EMMessage message : stored) {
                if (message.unread) {
                    count++;
                }
            }
            return count;
        }
    }

    public void markAllMessagesAsRead() {
        synchronized (EMCloud.LOCK) {
            for (EMMessage message : stored) {
                message.unread = false;
            }
        }
    }

    /**
     * Loads up to {@code pageSize} stored messages older than {@code startMsgId} (the newest ones when it is
     * null) into memory and returns them, oldest first.
     */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        synchronized (EMCloud.LOCK) {
            int end = stored.size();
            if (startMsgId != null) {
                end = indexOf(startMsgId);
                if (end < 0) {
                    return new ArrayList<>();
                }
            }
            List<EMMessage> page = new ArrayList<>(stored.subList(Math.max(0, end - pageSize), end));
            for (EMMessage message : page) {
                if (!loaded.contains(message)) {
                    loaded.add(message);
                }
            }
            sortByTime(loaded);
            return page;
        }
    }

    public void removeMessage(String msgId) {
        synchronized (EMCloud.LOCK) {
            int index = indexOf(msgId);
            if (index >= 0) {
                loaded.remove(stored.remove(index));
            }
        }
    }

    /** Messages of a type, at most {@code maxCount} next to {@code timeStamp} (-1: from the newest), oldest first. */
    public List<EMMessage> searchMsgFromDB(EMMessage.Type type, long timeStamp, int maxCount, String from, EMSearchDirection direction) {
        synchronized (EMCloud.LOCK) {
            List<EMMessage> found = new ArrayList<>();
            for (EMMessage message : stored) {
                if (message.type == type && matches(message, timeStamp, from, direction)) {
                    found.add(message);
                }
            }
            return page(found, maxCount, direction);
        }
    }

    /** Text messages containing {@code keywords}, at most {@code maxCount} next to {@code timeStamp}, oldest first. */
    public List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from, EMSearchDirection direction) {
        synchronized (EMCloud.LOCK) {
            List<EMMessage> found = new ArrayList<>();
            for (EMMessage message : stored) {
                if (message.type == EMMessage.Type.TXT && matches(message, timeStamp, from, direction)
                        && ((EMTextMessageBody) message.body).getMessage().contains(keywords == null ? "" : keywords)) {
                    found.add(message);
                }
            }
            return page(found, maxCount, direction);
        }
    }

    private static boolean matches(EMMessage message, long timeStamp, String from, EMSearchDirection direction) {
        if (from != null && !from.isEmpty() && !from.equals(message.from)) {
            return false;
        }
        if (timeStamp <= 0) {
            return true;
        }
        return direction == EMSearchDirection.UP ? message.msgTime < timeStamp : message.msgTime > timeStamp;
    }

    private static List<EMMessage> page(List<EMMessage> found, int maxCount, EMSearchDirection direction) {
        if (found.size() > maxCount) {
            found = direction == EMSearchDirection.UP
                    ? found.subList(found.size() - maxCount, found.size()) : found.subList(0, maxCount);
        }
        return new ArrayList<>(found);
    }

    // ---------------------------------------------------------------- used by the service (under LOCK)

    int indexOf(String msgId) {
        for (int i = 0; i < stored.size(); i++) {
            if (stored.get(i).msgId.equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    EMMessage find(String msgId) {
        int index = indexOf(msgId);
        return index < 0 ? null : stored.get(index);
    }

    void add(EMMessage message) {
        listed = true;
        stored.add(message);
        sortByTime(stored);
        loaded.add(message);
        sortByTime(loaded);
    }

    private static void sortByTime(List<EMMessage> messages) {
        Collections.sort(messages, (a, b) -> Long.compare(a.msgTime, b.msgTime));
    }
}
