// Stand-in for EaseUI 3.x EaseChatRowVoice: the row of a voice message; a click plays or stops it.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

/**
 * EaseUI's row shows an animated speaker icon and an unread dot for unheard received voice; this
 * stub shows only a text label.
 */
public class EaseChatRowVoice extends EaseChatRow {
    private TextView voiceView;

    public EaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        TextView text = new TextView(context);
        text.setTextSize(16);
        text.setTextColor(Color.BLACK);
        addView(text);
    }

    @Override
    protected void onFindViewById() {
        voiceView = (TextView) bubbleLayout.getChildAt(0);
    }

    @Override
    protected void onSetUpView() {
        int length = ((EMVoiceMessageBody) message.getBody()).getLength();
        boolean playing = EaseChatRowVoicePlayClickListener.isPlaying
                && message.getMsgId().equals(EaseChatRowVoicePlayClickListener.playMsgId);
        voiceView.setText((playing ? "\u25A0 " : "\u25B6 ") + length + "''");
        // longer recordings get a wider bubble
        voiceView.setMinWidth(dp(60 + Math.min(length, 60) * 2));
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        new EaseChatRowVoicePlayClickListener(message, adapter, context).onClick(this);
    }
}
