/*
 * Tells the chat list which TXT messages get a custom row, by reading boolean attributes on the
 * message. A share message becomes a received or sent share row depending on its direction, and a
 * tip message becomes a tip row. Anything else gets type 0 and no custom row. The string constants
 * are message attribute key names; the share keys are read by MysoftShareChatRow.
 */
package com.zalrevio.mobileplatform.im.util;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

public class MysoftChatRowProvider implements EaseCustomChatRowProvider {
    public static final String MYSOFT_SHARE_MSG="MYSOFT_SHARE_MSG";
    public static final String MYSOFT_SHARE_MSG_TITLE="MYSOFT_SHARE_MSG_TITLE";
    public static final String MYSOFT_SHARE_MSG_ICON="MYSOFT_SHARE_MSG_ICON";
    public static final String MYSOFT_SHARE_MSG_DESCR="MYSOFT_SHARE_MSG_DESCR";
    public static final String MYSOFT_SHARE_MSG_OPEN_URL="MYSOFT_SHARE_MSG_OPEN_URL";
    public static final String MYSOFT_TIP_MSG="MYSOFT_TIP_MSG";
    public static final String TIP_TYPE="TIP_TYPE";
    public static final String MODIFY_PERSON_ID="MODIFY_PERSON_ID";
    public static final String GROUP_NAME="GROUP_NAME";
    public static final String GROUP_ID="GROUP_ID";
    public static final int MESSAGE_TYPE_MYSOFT_RECV_SHARE_MSG = 1;
    public static final int MESSAGE_TYPE_MYSOFT_SEND_SHARE_MSG = 2;
    public static final int MESSAGE_TYPE_MYSOFT_TIP_MSG = 3;
    /**
     * The Activity handed to every row this provider builds.
     */
    private Activity activity;


    public MysoftChatRowProvider(Activity activity){
        this.activity=activity;
    }


    @Override
    public int getCustomChatRowType(EMMessage message) {
        // Share is tested before tip, so a message carrying both is shown as a share row;
        // getCustomChatRow must keep the same order so the type and the row agree.
        if (message.getType() == EMMessage.Type.TXT) {
            if(message.getBooleanAttribute(MYSOFT_SHARE_MSG,false)){
                return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_MYSOFT_RECV_SHARE_MSG : MESSAGE_TYPE_MYSOFT_SEND_SHARE_MSG;
            }else{
                if(message.getBooleanAttribute(MYSOFT_TIP_MSG,false)){
                     return MESSAGE_TYPE_MYSOFT_TIP_MSG;
                }
            }
        }
        // 0 marks a message left to the default rows.
        return 0;
    }

    @Override
    public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
        if (message.getType() == EMMessage.Type.TXT) {
            if(message.getBooleanAttribute(MYSOFT_SHARE_MSG,false)){
                return new MysoftShareChatRow(activity, message, position, adapter);
            }else{
                if(message.getBooleanAttribute(MYSOFT_TIP_MSG,false)){
                    return new MysoftTipChatRow(activity, message, position, adapter);
                }
            }
        }
        // No custom row for other messages, matching type 0 above.
        return null;

    }

    @Override
    public int getCustomChatRowTypeCount() {
        // Matches the three custom types, numbered 1 to 3.
        return 3;
    }
}
