// Stand-in for the Hyphenate IM SDK 3.x EMClient: the client of the in-process IM service (EMCloud). Logs a user
// in with name and password (the first login of a name registers it with that password; later logins must match),
// tells connection listeners of connect and disconnect, and hands out the chat, group and chat-room managers.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatRoomManager = new EMChatRoomManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Unlike the Hyphenate SDK, where login runs asynchronously and answers its callback from
     * another thread, this stub runs the whole check and answers the callback, or the connection
     * listeners, on the calling thread before it returns.
     */
    public void login(String userName, String password, EMCallBack callback) {
        int error = 0;
        String description = null;
        boolean newlyConnected = false;
        if (userName == null || userName.isEmpty()) {
            error = EMCloud.ERROR_INVALID_USER_NAME;
            description = "empty user name";
        } else if (password == null || password.isEmpty()) {
            error = EMCloud.ERROR_INVALID_PASSWORD;
            description = "empty password";
        } else {
            synchronized (EMCloud.LOCK) {
                if (EMCloud.currentUser != null && !EMCloud.currentUser.equals(userName)) {
                    error = EMCloud.ERROR_ANOTHER_USER_LOGGED_IN;
                    description = EMCloud.currentUser + " is logged in";
                } else {
                    error = EMCloud.authenticate(userName, password);
                    if (error != 0) {
                        description = "wrong password for " + userName;
                    } else if (!EMCloud.connected) {
                        // a new session starts with nothing loaded into memory
                        for (EMConversation conversation : EMCloud.conversationsOf(userName).values()) {
                            conversation.loaded.clear();
                        }
                        EMCloud.currentUser = userName;
                        EMCloud.connected = true;
                        newlyConnected = true;
                    }
                }
            }
        }
        if (error != 0) {
            if (callback != null) {
                callback.onError(error, description);
            }
            return;
        }
        if (newlyConnected) {
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * As with login, the callback and the listeners run on the calling thread before this returns,
     * not later from another thread as in the Hyphenate SDK.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (EMCloud.LOCK) {
            if (EMCloud.currentUser == null) {
                if (callback != null) {
                    callback.onError(EMCloud.ERROR_NOT_LOGGED_IN, "not logged in");
                }
                return;
            }
            EMCloud.currentUser = null;
            EMCloud.connected = false;
        }
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(EMCloud.ERROR_LOGGED_OUT);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isConnected() {
        synchronized (EMCloud.LOCK) {
            return EMCloud.loggedIn();
        }
    }

    public boolean isLoggedInBefore() {
        synchronized (EMCloud.LOCK) {
            return EMCloud.currentUser != null;
        }
    }

    public String getCurrentUser() {
        synchronized (EMCloud.LOCK) {
            return EMCloud.currentUser;
        }
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatRoomManager;
    }
}
