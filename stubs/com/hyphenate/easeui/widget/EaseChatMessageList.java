// Stand-in for EaseUI 3.x (customised) EaseChatMessageList: the pull-to-refresh list of a conversation's messages
// (those loaded into memory), one row per message: the app's own rows through its EaseCustomChatRowProvider,
// else the text, image and voice rows.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoice;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseChatMessageList extends RelativeLayout {

    public interface MessageListItemClickListener {
        void onResendClick(EMMessage message);

        /** True when the app handled the click; else the row handles it. */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final ListView listView;
    private MessageAdapter messageAdapter;
    private EMConversation conversation;
    private EaseCustomChatRowProvider customChatRowProvider;
    private MessageListItemClickListener itemClickListener;
    private boolean showUserNick;

    public EaseChatMessageList(Context context) {
        this(context, null);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        swipeRefreshLayout.addView(listView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the conversation with {@code toChatUsername}; chatType 1 single chat, 2 group, 3 chat room. */
    public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider) {
        this.customChatRowProvider = customChatRowProvider;
        conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        messageAdapter = new MessageAdapter();
        listView.setAdapter(messageAdapter);
        refreshSelectLast();
    }

    public void refresh() {
        runOnMain(() -> {
            if (messageAdapter != null) {
                messageAdapter.reload();
            }
        });
    }

    /** Refreshes and shows the last message. */
    public void refreshSelectLast() {
        runOnMain(() -> {
            if (messageAdapter != null) {
                messageAdapter.reload();
                if (messageAdapter.getCount() > 0) {
                    listView.setSelection(listView.getHeaderViewsCount() + messageAdapter.getCount() - 1);
                }
            }
        });
    }

    /** Refreshes and shows the message at this position. */
    public void refreshSeekTo(int position) {
        runOnMain(() -> {
            if (messageAdapter != null) {
                messageAdapter.reload();
                listView.setSelection(listView.getHeaderViewsCount() + position);
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /** The message at this position of the list (header views not counted). */
    public EMMessage getItem(int position) {
        return messageAdapter.getItem(position);
    }

    /** The messages the list shows, oldest first. */
    public List<EMMessage> getViewMsg() {
        return messageAdapter == null ? new ArrayList<>() : new ArrayList<>(messageAdapter.messages);
    }

    /** The image messages among those the list shows, oldest first. */
    public List<EMMessage> getViewLatestMultiImageMsg() {
        List<EMMessage> images = new ArrayList<>();
        for (EMMessage message : getViewMsg()) {
            if (message.getType() == EMMessage.Type.IMAGE) {
                images.add(message);
            }
        }
        return images;
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private class MessageAdapter extends BaseAdapter {
        /** The list's own kinds: text, image and voice, each received and sent. */
        private static final int OWN_TYPES = 6;
        private List<EMMessage> messages = new ArrayList<>();

        void reload() {
            // Unlike EaseUI's message adapter, which marks every message of the conversation as
            // read each time it reloads, this stub's reload only reads the messages and leaves
            // their unread state as it was.
            messages = conversation == null ? new ArrayList<>() : conversation.getAllMessages();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return OWN_TYPES + (customChatRowProvider != null ? customChatRowProvider.getCustomChatRowTypeCount() : 0);
        }

        @Override
        public int getItemViewType(int position) {
            EMMessage message = messages.get(position);
            if (customChatRowProvider != null) {
                int custom = customChatRowProvider.getCustomChatRowType(message);
                if (custom > 0) {
                    return OWN_TYPES + custom - 1;
                }
            }
            int sent = message.direct() == EMMessage.Direct.RECEIVE ? 0 : 1;
            switch (message.getType()) {
                case IMAGE:
                    return 2 + sent;
                case VOICE:
                    return 4 + sent;
                default:
                    return sent;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            EaseChatRow row = convertView instanceof EaseChatRow ? (EaseChatRow) convertView : createRow(message, position);
            row.setUpView(message, position, itemClickListener, showUserNick);
            return row;
        }

        private EaseChatRow createRow(EMMessage message, int position) {
            if (customChatRowProvider != null && customChatRowProvider.getCustomChatRowType(message) > 0) {
                EaseChatRow row = customChatRowProvider.getCustomChatRow(message, position, this);
                if (row != null) {
                    return row;
                }
            }
            switch (message.getType()) {
                case IMAGE:
                    return new EaseChatRowImage(getContext(), message, position, this);
                case VOICE:
                    return new EaseChatRowVoice(getContext(), message, position, this);
                // Every kind other than image and voice, such as location, video or file messages,
                // gets a text row in this stub, unlike EaseUI, which has its own row for each of
                // those kinds.
                default:
                    return new EaseChatRowText(getContext(), message, position, this);
            }
        }
    }
}
