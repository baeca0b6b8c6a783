/*
 * Button that keeps the string resource ids behind its text and hint so reLoadLanguage can apply
 * them again after a language change. Ids come from the inflated XML attributes or from
 * setTextById, while setTextWithString clears the text id so a literal string is left alone on
 * reload.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zalrevio.common.util.StringUtils;

public class LangButton extends AppCompatButton implements LangView {

    private int textId, hintId;

    public LangButton(Context context) {
        super(context);
        init(null);
    }

    public LangButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LangButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        String noteText = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "text");
        if (noteText != null && noteText.length() >= 2) {
            textId = StringUtils.string2int(noteText.substring(1, noteText
                    .length()));
        }
        String reserved = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "hint");
        if (reserved != null && reserved.length() >= 2) {
            hintId = StringUtils.string2int(reserved.substring(1, reserved
                    .length()));
        }
    }


    @Override
    public void setTextById(int id) {
        textId = id;
        super.setText(id);
    }

    @Override
    public void setTextWithString(String text) {
        textId = 0;
        super.setText(text);
    }

    public void reLoadLanguage() {
        try {
            if (textId > 0) {
                setText(textId);
            }
            if (hintId > 0) {
                setHint(hintId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
