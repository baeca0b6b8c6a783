/*
 * Text view counterpart of LangButton. It stores the string resource ids of its text and hint,
 * taken from inflation or setTextById, and reLoadLanguage reapplies them so the view follows a
 * language change. A literal string set through setTextWithString zeroes the text id so reloading
 * does not replace it.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalrevio.common.util.StringUtils;

public class LangTextView extends AppCompatTextView implements LangView {

    private int textId, hintId;

    public LangTextView(Context context) {
        super(context);
        init(null);
    }

    public LangTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LangTextView(Context context, AttributeSet attrs, int defStyle) {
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


    /**
     * Only ids above zero are reapplied. If resolving the text id throws, for instance for an id
     * with no matching resource, the exception is printed and the hint is not reapplied.
     */
    @Override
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
