// Stand-in for the Hyphenate IM SDK 3.x EMChatManager: sends messages through the in-process IM service, which
// stores each in the sender's conversation and delivers a copy to the other party's conversation (or to every
// other group member's); this client's message listeners hear of each delivery and of what reaches its user.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(EMMessage message) {
        EMCloud.Delivery delivery;
        synchronized (EMCloud.LOCK) {
            if (EMCloud.loggedIn()) {
                delivery = EMCloud.send(EMCloud.currentUser, message);
            } else {
                message.status = EMMessage.Status.FAIL;
                delivery = new EMCloud.Delivery(EMCloud.ERROR_NOT_LOGGED_IN, "not logged in");
            }
        }
        EMCloud.answer(message, delivery);
        // Unlike the Hyphenate SDK, whose sendMessage returns at once and hears of delivery later
        // through acks from the server, this stub sends on the calling thread under the shared
        // lock. It calls onMessageDelivered before returning, as soon as at least one recipient
        // got a copy.
        if (delivery.error == 0 && delivery.recipients > 0) {
            List<EMMessage> delivered = Collections.singletonList(message);
            for (EMMessageListener listener : listeners) {
                listener.onMessageDelivered(delivered);
            }
        }
    }

    void notifyReceived(EMMessage message) {
        List<EMMessage> messages = Collections.singletonList(message);
        for (EMMessageListener listener : listeners) {
            if (message.type == EMMessage.Type.CMD) {
                listener.onCmdMessageReceived(messages);
            } else {
                listener.onMessageReceived(messages);
            }
        }
    }

    /** The conversation with this id, or null. */
    public EMConversation getConversation(String id) {
        synchronized (EMCloud.LOCK) {
            if (!EMCloud.loggedIn() || id == null) {
                return null;
            }
            EMConversation conversation = EMCloud.conversation(EMCloud.currentUser, id, null, false);
            return conversation != null && conversation.listed ? conversation : null;
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        synchronized (EMCloud.LOCK) {
            if (!EMCloud.loggedIn() || id == null) {
                return null;
            }
            EMConversation conversation = EMCloud.conversation(EMCloud.currentUser, id, type, createIfNotExists);
            return conversation != null && conversation.listed ? conversation : null;
        }
    }

    public Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> all = new LinkedHashMap<>();
        synchronized (EMCloud.LOCK) {
            if (EMCloud.loggedIn()) {
                for (EMConversation conversation : EMCloud.conversationsOf(EMCloud.currentUser).values()) {
                    if (conversation.listed) {
                        all.put(conversation.conversationId(), conversation);
                    }
                }
            }
        }
        return all;
    }

    /** Loads each conversation's latest message into memory. */
    public void loadAllConversations() {
        synchronized (EMCloud.LOCK) {
            if (EMCloud.loggedIn()) {
                for (EMConversation conversation : EMCloud.conversationsOf(EMCloud.currentUser).values()) {
                    if (conversation.loaded.isEmpty() && !conversation.stored.isEmpty()) {
                        conversation.loaded.add(conversation.stored.get(conversation.stored.size() - 1));
                    }
                }
            }
        }
    }

    /** Takes the conversation off the list; with deleteMessages its messages go too, else they come back with it. */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        synchronized (EMCloud.LOCK) {
            if (!EMCloud.loggedIn() || id == null) {
                return false;
            }
            EMConversation conversation = EMCloud.conversation(EMCloud.currentUser, id, null, false);
            if (conversation == null || !conversation.listed) {
                return false;
            }
            conversation.listed = false;
            conversation.loaded.clear();
            if (deleteMessages) {
                conversation.stored.clear();
            }
            return true;
        }
    }

    /** Marks a received one-to-one message as read, for this user and for its sender {@code to}. */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        synchronized (EMCloud.LOCK) {
            EMCloud.checkLoggedIn();
            EMConversation mine = EMCloud.conversation(EMCloud.currentUser, to, null, false);
            EMMessage received = mine == null ? null : mine.find(messageId);
            if (received == null) {
                throw new HyphenateException(EMCloud.ERROR_INVALID_RECIPIENT, "no message " + messageId + " from " + to);
            }
            // Unlike the SDK, which sends a read ack over the network, this stub marks the
            // sender's stored copy acked directly under the same lock.
            received.acked = true;
            received.unread = false;
            EMConversation senders = EMCloud.conversation(to, EMCloud.currentUser, null, false);
            EMMessage sent = senders == null ? null : senders.find(messageId);
            if (sent != null) {
                sent.acked = true;
            }
        }
    }
}
