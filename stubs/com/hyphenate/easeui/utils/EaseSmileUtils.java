// Stand-in for EaseUI 3.x EaseSmileUtils: turns the emoticon codes of message text into emoji.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class EaseSmileUtils {
    /** Emoticon codes and the emoji they stand for. */
    private static final String[][] SMILES = {
            {"[):]", "\uD83D\uDE0A"}, {"[:D]", "\uD83D\uDE03"}, {"[;)]", "\uD83D\uDE09"}, {"[:-o]", "\uD83D\uDE2E"},
            {"[:p]", "\uD83D\uDE1B"}, {"[(H)]", "\uD83D\uDE0E"}, {"[:@]", "\uD83D\uDE20"}, {"[:s]", "\uD83D\uDE15"},
            {"[:$]", "\uD83D\uDE33"}, {"[:(]", "\uD83D\uDE1E"}, {"[:'(]", "\uD83D\uDE22"}, {"[(a)]", "\uD83D\uDE07"},
            {"[(l)]", "\u2764\uFE0F"}, {"[(y)]", "\uD83D\uDC4D"}, {"[(n)]", "\uD83D\uDC4E"}, {"[(k)]", "\uD83D\uDE18"}};

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return getSmiledText(text);
    }

    public static Spannable getSmiledText(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        for (String[] smile : SMILES) {
            int index = builder.toString().indexOf(smile[0]);
            while (index >= 0) {
                // Replaces the code with emoji characters, which changes the text length; EaseUI
                // keeps the code and covers it with an image span.
                builder.replace(index, index + smile[0].length(), smile[1]);
                index = builder.toString().indexOf(smile[0], index + smile[1].length());
            }
        }
        return builder;
    }
}
