// Stand-in for EaseUI 3.x EaseChatInputMenu: the chat input bar built in code: a voice/keyboard switch, the text
// field (or the press-to-speak button), a "+" that opens the extend menu and a send button. Typed text and picked
// big expressions go to the ChatInputMenuListener the app registers.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;

import java.util.List;

public class EaseChatInputMenu extends LinearLayout {

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        void onBigExpressionClicked(EaseEmojicon emojicon);

        /** The press-to-speak button was touched; true when the touch was used. */
        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }

    private final Button voiceSwitch;
    private final EditText editText;
    private final Button speakButton;
    private final Button moreButton;
    private final Button sendButton;
    private final LinearLayout extendContainer;
    private final EaseChatExtendMenu extendMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context) {
        this(context, null);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        voiceSwitch = new Button(context);
        voiceSwitch.setText("语音");
        bar.addView(voiceSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setMaxLines(4);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        speakButton = new Button(context);
        speakButton.setText("按住 说话");
        speakButton.setVisibility(GONE);
        bar.addView(speakButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        moreButton = new Button(context);
        moreButton.setText("+");
        bar.addView(moreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setVisibility(GONE);
        bar.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        extendContainer = new LinearLayout(context);
        extendContainer.setOrientation(VERTICAL);
        extendContainer.setVisibility(GONE);
        addView(extendContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        extendMenu = new EaseChatExtendMenu(context);
        extendContainer.addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasText = s.length() > 0;
                sendButton.setVisibility(hasText ? VISIBLE : GONE);
                moreButton.setVisibility(hasText ? GONE : VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hideExtendMenuContainer();
            }
        });
        sendButton.setOnClickListener(v -> {
            String content = editText.getText().toString();
            if (content.length() > 0) {
                editText.setText("");
                if (listener != null) {
                    listener.onSendMessage(content);
                }
            }
        });
        voiceSwitch.setOnClickListener(v -> setVoiceMode(speakButton.getVisibility() != VISIBLE));
        moreButton.setOnClickListener(v -> {
            if (extendContainer.getVisibility() == VISIBLE) {
                hideExtendMenuContainer();
            } else {
                setVoiceMode(false);
                hideKeyboard();
                extendContainer.setVisibility(VISIBLE);
            }
        });
        speakButton.setOnTouchListener((v, event) -> listener != null && listener.onPressToSpeakBtnTouch(v, event));
    }

    /** Finishes the menu; the big expressions given (may be null) are offered in the extend area. */
    public void init(List<EaseEmojicon> bigExpressions) {
        // Null or empty adds nothing in this stub; EaseUI's init instead fills in its default
        // emoji group, and it takes emoji groups rather than single big expressions.
        if (bigExpressions == null || bigExpressions.isEmpty()) {
            return;
        }
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (final EaseEmojicon emojicon : bigExpressions) {
            Button button = new Button(getContext());
            button.setText(emojicon.getName());
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBigExpressionClicked(emojicon);
                }
            });
            row.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        extendContainer.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    /** Adds an action to the extend menu: the name and icon are resource ids. */
    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        extendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void hideExtendMenuContainer() {
        extendContainer.setVisibility(GONE);
    }

    private void setVoiceMode(boolean voice) {
        speakButton.setVisibility(voice ? VISIBLE : GONE);
        editText.setVisibility(voice ? GONE : VISIBLE);
        voiceSwitch.setText(voice ? "键盘" : "语音");
        if (voice) {
            hideExtendMenuContainer();
            hideKeyboard();
            sendButton.setVisibility(GONE);
            moreButton.setVisibility(VISIBLE);
        } else {
            editText.requestFocus();
            boolean hasText = editText.length() > 0;
            sendButton.setVisibility(hasText ? VISIBLE : GONE);
            moreButton.setVisibility(hasText ? GONE : VISIBLE);
        }
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
