/*
 * Stand-in for the UnionPay FIDO SDK's gesture pad parameters (see FidoSDK; no pad is shown).
 * The wrong-gesture counts are kept in the shared preferences "fido_pattern", one per key.
 */
package cn.com.union.fido.ui.pattern;

import android.app.Activity;
import android.content.Context;

public class PatternParameters {
    private Activity activity;
    private int alpha;
    private int backgroundColor;
    private int breakpoint;
    private int errorPathDuration;
    private int highlightColor;
    private int inputLength;
    private int[] location;
    private int pathMode;
    private int bCircleSize;
    private int vibrator;
    private boolean showArrows;
    private int thumbnailsWH;
    private int thumbUncheckedColor;
    private int thumbCheckedColor;
    private int truePathDuration;
    private int bCircleColor;

    public static void resetErrorCount(String key, Context context) {
        context.getSharedPreferences("fido_pattern", Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBreakpoint(int breakpoint) {
        this.breakpoint = breakpoint;
    }

    public void setErrorPathDuration(int errorPathDuration) {
        this.errorPathDuration = errorPathDuration;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setInputLength(int inputLength) {
        this.inputLength = inputLength;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }

    public void setPathMode(int pathMode) {
        this.pathMode = pathMode;
    }

    public void setSetBCircleSize(int bCircleSize) {
        this.bCircleSize = bCircleSize;
    }

    public void setSetVibrator(int vibrator) {
        this.vibrator = vibrator;
    }

    public void setShowArrows(boolean showArrows) {
        this.showArrows = showArrows;
    }

    public void setThumbnailsWH(int thumbnailsWH) {
        this.thumbnailsWH = thumbnailsWH;
    }

    public void setThumbunUncheckedColor(int thumbUncheckedColor) {
        this.thumbUncheckedColor = thumbUncheckedColor;
    }

    public void setThumbuncheckedColor(int thumbCheckedColor) {
        this.thumbCheckedColor = thumbCheckedColor;
    }

    public void setTruePathDuration(int truePathDuration) {
        this.truePathDuration = truePathDuration;
    }

    public void setbCircleColor(int bCircleColor) {
        this.bCircleColor = bCircleColor;
    }
}
