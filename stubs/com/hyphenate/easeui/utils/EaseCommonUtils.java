// Stand-in for EaseUI 3.x (customised) EaseCommonUtils: message digests for lists and notifications, the chat-type
// numbers the app uses (1 single chat, 2 group, 3 chat room), big-expression messages, and the storage check.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.os.Environment;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class EaseCommonUtils {
    private static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "big_expression";
    private static final String MESSAGE_ATTR_EXPRESSION_ID = "expression_id";

    /**
     * The context is not used in this stub, which hard-codes the digest words; EaseUI reads them
     * from its string resources through the context.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT:
                if (message.getBooleanAttribute(MESSAGE_ATTR_IS_BIG_EXPRESSION, false)) {
                    return "[动画表情]";
                }
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            default:
                return "";
        }
    }

    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == 1) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == 2) {
            return EMConversation.EMConversationType.GroupChat;
        }
        return EMConversation.EMConversationType.ChatRoom;
    }

    public static int conversationTypeToChatType(EMConversation.EMConversationType type) {
        if (type == EMConversation.EMConversationType.GroupChat) {
            return 2;
        } else if (type == EMConversation.EMConversationType.ChatRoom) {
            return 3;
        }
        return 1;
    }

    /** A text message "[name]" marked as the big expression with this identity code. */
    public static EMMessage createExpressionMessage(String toChatUsername, String expressionName, String identityCode) {
        EMMessage message = EMMessage.createTxtSendMessage("[" + expressionName + "]", toChatUsername);
        if (identityCode != null) {
            message.setAttribute(MESSAGE_ATTR_EXPRESSION_ID, identityCode);
        }
        message.setAttribute(MESSAGE_ATTR_IS_BIG_EXPRESSION, true);
        return message;
    }

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
