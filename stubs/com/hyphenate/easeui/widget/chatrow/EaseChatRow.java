// Stand-in for EaseUI 3.x (customised, early row API) EaseChatRow: one message row of the chat list, built in
// code: a time line, the sender's avatar and nickname, a bubble holding the row's own content (what a subclass
// inflates into the row in onInflateView lands in the bubble), and the send progress, failure mark and read mark.
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class EaseChatRow extends LinearLayout {
    /** Messages closer in time than this share one time line. */
    private static final long TIME_LINE_GAP = 5 * 60 * 1000L;

    public interface EaseChatRowBaseView {
        void bindView(TextView timestamp, EMMessage message);
    }

    private static EaseChatRowBaseView chatRowBaseView;

    public static void setEaseChatRowBaseView(EaseChatRowBaseView baseView) {
        chatRowBaseView = baseView;
    }

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected EaseChatMessageList.MessageListItemClickListener itemClickListener;

    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected TextView usernickView;
    protected FrameLayout bubbleLayout;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected TextView ackedView;

    private boolean showUserNick;
    private boolean inflatingContent;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.inflater = LayoutInflater.from(context);
        buildFrame();
        inflatingContent = true;
        try {
            onInflateView();
        } finally {
            inflatingContent = false;
        }
        onFindViewById();
    }

    private void buildFrame() {
        setOrientation(VERTICAL);
        int pad = dp(6);
        setPadding(pad, pad, pad, pad);

        timeStampView = new TextView(context);
        timeStampView.setTextSize(12);
        timeStampView.setTextColor(Color.GRAY);
        timeStampView.setGravity(Gravity.CENTER);
        timeStampView.setPadding(0, 0, 0, pad);
        addView(timeStampView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        boolean send = message.direct() == EMMessage.Direct.SEND;
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(HORIZONTAL);
        line.setGravity(send ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.TOP);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        userAvatarView = new ImageView(context);
        userAvatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams avatarParams = new LayoutParams(dp(40), dp(40));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(send ? Gravity.END : Gravity.START);
        usernickView = new TextView(context);
        usernickView.setTextSize(12);
        usernickView.setTextColor(Color.GRAY);
        column.addView(usernickView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bubbleLayout = new FrameLayout(context);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(dp(6));
        bubble.setColor(send ? Color.rgb(0xC8, 0xE6, 0xFF) : Color.WHITE);
        bubble.setStroke(1, Color.rgb(0xDD, 0xDD, 0xDD));
        bubbleLayout.setBackground(bubble);
        bubbleLayout.setPadding(dp(8), dp(6), dp(8), dp(6));
        column.addView(bubbleLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams columnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
        columnParams.leftMargin = dp(6);
        columnParams.rightMargin = dp(6);

        LinearLayout state = new LinearLayout(context);
        state.setOrientation(VERTICAL);
        state.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        state.addView(progressBar, new LayoutParams(dp(20), dp(20)));
        statusView = new ImageView(context);
        GradientDrawable failed = new GradientDrawable();
        failed.setShape(GradientDrawable.OVAL);
        failed.setColor(Color.RED);
        statusView.setImageDrawable(failed);
        statusView.setContentDescription("发送失败，点击重发");
        state.addView(statusView, new LayoutParams(dp(18), dp(18)));
        ackedView = new TextView(context);
        ackedView.setTextSize(11);
        ackedView.setTextColor(Color.GRAY);
        ackedView.setText("已读");
        state.addView(ackedView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (send) {
            columnParams.weight = 0;
            line.addView(state, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            line.addView(column, columnParams);
            line.addView(userAvatarView, avatarParams);
        } else {
            line.addView(userAvatarView, avatarParams);
            line.addView(column, columnParams);
            line.addView(state, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** While a subclass inflates its content into the row, the content goes into the bubble. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // In this stub a subclass's onInflateView content is put into a bubble built in code. In
        // EaseUI, onInflateView inflates the whole row layout, avatar and status views included,
        // and the base row then finds those views by id.
        if (inflatingContent) {
            bubbleLayout.addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /** Binds the row to a message (a new row, or a recycled one of the same kind). */
    public void setUpView(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener,
                          boolean showUserNick) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        this.showUserNick = showUserNick;
        setUpBaseView();
        onSetUpView();
        setClickListener();
    }

    private void setUpBaseView() {
        EMMessage previous = position > 0 ? (EMMessage) adapter.getItem(position - 1) : null;
        if (previous == null || message.getMsgTime() - previous.getMsgTime() > TIME_LINE_GAP) {
            timeStampView.setVisibility(VISIBLE);
            if (chatRowBaseView != null) {
                chatRowBaseView.bindView(timeStampView, message);
            } else {
                timeStampView.setText(new SimpleDateFormat("M月d日 HH:mm", Locale.CHINESE).format(new Date(message.getMsgTime())));
            }
        } else {
            timeStampView.setVisibility(GONE);
        }
        EaseUserUtils.setUserAvatar(context, message.getFrom(), userAvatarView);
        if (showUserNick && message.direct() == EMMessage.Direct.RECEIVE) {
            usernickView.setVisibility(VISIBLE);
            EaseUserUtils.setUserNick(message.getFrom(), usernickView);
        } else {
            usernickView.setVisibility(GONE);
        }
        if (message.direct() == EMMessage.Direct.SEND) {
            EMMessage.Status status = message.status();
            progressBar.setVisibility(status == EMMessage.Status.INPROGRESS ? VISIBLE : GONE);
            statusView.setVisibility(status == EMMessage.Status.FAIL ? VISIBLE : GONE);
            ackedView.setVisibility(message.getChatType() == EMMessage.ChatType.Chat && message.isAcked() ? VISIBLE : GONE);
        } else {
            progressBar.setVisibility(GONE);
            statusView.setVisibility(GONE);
            ackedView.setVisibility(GONE);
        }
    }

    private void setClickListener() {
        bubbleLayout.setOnClickListener(v -> {
            if (itemClickListener == null || !itemClickListener.onBubbleClick(message)) {
                onBubbleClick();
            }
        });
        bubbleLayout.setOnLongClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onBubbleLongClick(message);
            }
            return true;
        });
        userAvatarView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onUserAvatarClick(message.getFrom());
            }
        });
        userAvatarView.setOnLongClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onUserAvatarLongClick(message.getFrom());
            }
            return true;
        });
        statusView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onResendClick(message);
            }
        });
    }

    /** Follows the send status of the row's message: each change updates the row. */
    protected void setMessageSendCallback() {
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                updateView();
            }

            @Override
            public void onError(int code, String error) {
                updateView();
            }

            @Override
            public void onProgress(int progress, String status) {
                updateView();
            }
        });
    }

    private void updateView() {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(this::onUpdateView);
        } else {
            post(this::onUpdateView);
        }
    }

    protected int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Inflates the row's content (it goes into the bubble). */
    protected abstract void onInflateView();

    protected abstract void onFindViewById();

    /** The message's send status changed. */
    protected abstract void onUpdateView();

    /** Shows the message in the content views. */
    protected abstract void onSetUpView();

    /** The bubble was clicked and the list's item listener did not take the click. */
    protected abstract void onBubbleClick();
}
