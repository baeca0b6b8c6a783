/*
 * Draws a shared-link card in a chat, with title, icon and description read from message
 * attributes, using the receive or send layout according to message direction. onSetUpView copies
 * the attributes into fields and resolves the sender and, for group chats, the group.
 * onBubbleClick later uses those same fields to fill the shared ShareBean and open the link in
 * WebAppActivity. Outgoing rows show send progress and status from the message status, and
 * incoming single-chat rows send a read receipt.
 */
package com.zalrevio.mobileplatform.im.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.share.util.ShareBean;
import com.zalrevio.mobileplatform.share.util.ShareType;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.weizhushou.R;

public class MysoftShareChatRow extends EaseChatRow {
    /**
     * The fields start empty, so a row without a message shows blank text and ignores clicks.
     */
    private String openUrl="";
    private String titleStr="";
    private String iconStr="";
    private String descriptionStr="";
    private TextView title;
    private RoundedImageView icon;
    private TextView description;
    /**
     * Stays single chat until onSetUpView reads the message.
     */
    private EMMessage.ChatType chatType=EMMessage.ChatType.Chat;
    private EaseUser sender;
    private EMGroup group;

    public MysoftShareChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.view_mysoft_share_receive : R.layout.view_mysoft_share_send, this);
    }

    @Override
    protected void onFindViewById() {
        title = (TextView) findViewById(R.id.title);
        icon = (RoundedImageView) findViewById(R.id.icon);
        description = (TextView) findViewById(R.id.description);
    }

    @Override
    protected void onUpdateView() {
       // Refreshes the whole list rather than just this row.
       adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSetUpView() {
        if(message!=null){
            titleStr=message.getStringAttribute(MysoftChatRowProvider.MYSOFT_SHARE_MSG_TITLE,"");
            iconStr=message.getStringAttribute(MysoftChatRowProvider.MYSOFT_SHARE_MSG_ICON,"");
            descriptionStr=message.getStringAttribute(MysoftChatRowProvider.MYSOFT_SHARE_MSG_DESCR,"");
            openUrl=message.getStringAttribute(MysoftChatRowProvider.MYSOFT_SHARE_MSG_OPEN_URL,"");
            chatType=message.getChatType();
            // The sender is looked up in both branches; group chats also resolve the group from
            // the recipient id, which onBubbleClick uses for the source label.
            if(chatType== EMMessage.ChatType.Chat){
                sender= EaseUserUtils.getUserInfo(message.getFrom());
            }else{
                sender= EaseUserUtils.getUserInfo(message.getFrom());
                group = EMClient.getInstance().groupManager().getGroup(message.getTo());
            }


        }
        // Uses the views bound in onFindViewById, so those must already be found here.
        title.setText(titleStr);
        MyAppUtil.displayImageView(R.drawable.im_share_icon_default,
                R.drawable.im_share_icon_default,icon,iconStr,0,false);
        description.setText(descriptionStr);
        handleTextMessage();
    }

    protected void handleTextMessage() {
        // On sending rows, CREATE and FAIL show the status view, INPROGRESS shows only the
        // progress bar, and SUCCESS hides both.
        if (message.direct() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            switch (message.status()) {
                case CREATE:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }else{
            // 发送已读回执
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                // Only unacked single-chat messages get a receipt; a failure is printed and the
                // row still draws.
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onBubbleClick() {

        // Clicks do nothing unless the context is an Activity and the message carried an open URL.
        if(context!=null&&context instanceof Activity&& !TextUtils.isEmpty(openUrl)) {
            // The ShareBean comes from MySoftDataManager and is overwritten in place, so each
            // click replaces the values from any earlier card.
            ShareBean shareBean = MySoftDataManager.getInstance().getShareBean();
            shareBean.setLogoUrl(iconStr);
            shareBean.setTitle(titleStr);
            shareBean.setContent(descriptionStr);
            shareBean.setUrl(openUrl);
            String userNickname="";
            if(sender!=null){
                userNickname=sender.getNickname();
            }
            // The source label is the sender nickname, followed by | and the group name in group
            // chats: nickname nick in group team gives nick|team. Without a sender the label
            // starts empty.
            String  source=userNickname;

            if(chatType== EMMessage.ChatType.GroupChat){

                if(group!=null){
                    source+="|"+group.getGroupName();
                }
            }

            // The link opens as a web page from this Activity and carries the source label built
            // above.
            JumpParam jumpParam = new JumpParam((Activity) context, openUrl);
            jumpParam.setShareType(ShareType.ALL.value());
            jumpParam.setSource( source);
            WebAppActivity.jumpToWebPage(jumpParam);
        }
    }


}
