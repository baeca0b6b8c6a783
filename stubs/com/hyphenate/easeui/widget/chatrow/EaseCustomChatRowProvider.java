// Stand-in for EaseUI 3.x EaseCustomChatRowProvider: the app's own row kinds for the chat list.
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {
    /** The number of the app's own row kinds. */
    int getCustomChatRowTypeCount();

    /** The app's row kind of a message, 1 to getCustomChatRowTypeCount(); 0 when the list's own rows show it. */
    int getCustomChatRowType(EMMessage message);

    /** The app's row for a message, or null when the list's own rows show it. */
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
