/*
 * Turns colour strings into ints, with a fallback. Builds ColorStateLists for the pressed,
 * focused, enabled and disabled states.
 */
package com.zalrevio.util;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.zalrevio.common.util.StringUtils;

public class ColorUtil {
    /**
     * Returns defaultResColor when StringUtils.isNull reports the input or parsing throws. For
     * example, "ff0000" is normalised to "#ff0000" and parses to opaque red.
     */
    public static int getColor(String color,int defaultResColor){
        int result = defaultResColor;
        if (!StringUtils.isNull(color)) {
            color = replaceAllSymbol(color);
            try {
                result = Color.parseColor(color);
            }catch (Exception e){
            }
        }
        return result;
    }

    /**
     * Strips every '#' and then adds a single one in front, so "#abc" and "##abc" both become
     * "#abc". A null input is passed through getNoneNullString first.
     */
    public static String replaceAllSymbol(String color) {
        color = StringUtils.getNoneNullString(color);
        color = color.replaceAll("#", "");
        color = "#" + color;
        return color;
    }

    public static boolean isLegalColor(String color){
        try {
            Color.parseColor(color);
            return true;
        }catch (Exception e){
        }
        return false;
    }

    public static ColorStateList toColorStateList(int normalColor, int pressedColor,int focusedColor,int unableColor) {
        // Each colour pairs by index with the state set below it, and ColorStateList uses the
        // first set that matches. So pressed+enabled wins over enabled alone, a non-enabled view
        // whose window has focus gets unableColor, and the empty set catches everything else.
        int[] colors = new int[] { pressedColor, focusedColor, normalColor, focusedColor, unableColor, normalColor};
        int[][] states = new int[6][];
        states[0] = new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[] { android.R.attr.state_enabled };
        states[3] = new int[] { android.R.attr.state_focused };
        states[4] = new int[] { android.R.attr.state_window_focused};
        states[5] = new int[] { };
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    public static ColorStateList toColorStateList(int normalColor, int pressedColor){
        // In the two-colour form, focused uses the pressed colour and the unable slot uses the
        // normal colour.
        return  toColorStateList(normalColor,pressedColor,pressedColor,normalColor);
    }
}
