package com.zalrevio.mobileplatform.im.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.zalrevio.weizhushou.R;

/**
 * 讨论组提示消息(修改群名称、话题变更、群主变更)：居中显示提示文字，不显示头像和昵称
 */
public class MysoftTipChatRow extends EaseChatRow {
    private TextView tipContent;

    public MysoftTipChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.view_mysoft_tip_msg, this);
    }

    @Override
    protected void onFindViewById() {
        tipContent = (TextView) findViewById(R.id.im_tip_content);
        bubbleLayout.setBackground(null);
        bubbleLayout.setPadding(0, 0, 0, 0);
        // 气泡所在的列及其所在的行都居中
        ViewGroup column = (ViewGroup) bubbleLayout.getParent();
        if (column instanceof LinearLayout) {
            ((LinearLayout) column).setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (column != null && column.getParent() instanceof LinearLayout) {
            ((LinearLayout) column.getParent()).setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSetUpView() {
        userAvatarView.setVisibility(View.GONE);
        usernickView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        ackedView.setVisibility(View.GONE);
        String content = "";
        if (message != null && message.getBody() instanceof EMTextMessageBody) {
            content = ((EMTextMessageBody) message.getBody()).getMessage();
        }
        tipContent.setText(content);
    }

    @Override
    protected void onBubbleClick() {
    }
}
