// Stand-in for the Hyphenate IM SDK 3.x EMChatRoomManager. The app joins no chat room, so the in-process IM
// service keeps no chat-room membership and leaving one has nothing to undo.
package com.hyphenate.chat;

public class EMChatRoomManager {
    EMChatRoomManager() {
    }

    public void leaveChatRoom(String roomId) {
    }
}
