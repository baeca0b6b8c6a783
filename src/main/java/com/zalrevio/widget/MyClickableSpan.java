/*
 * A clickable text span whose color and click action both come from a MySpanInterface given
 * through setInterface. Without one it neither restyles the text nor reacts to clicks.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {
    String string;
    MySpanInterface mySpanInterface;
    Context context;

    public MyClickableSpan(String str, Context context) {
        string = str;
        this.context = context;
    }

    public void setInterface(MySpanInterface mySpanInterface) {
        this.mySpanInterface = mySpanInterface;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Super is not called, so with no interface the paint keeps its current state instead of
        // getting the default link color and underline.
        if (mySpanInterface != null) {
            textPaint.setColor(mySpanInterface.getColor());
            textPaint.setUnderlineText(false);  //去除超链接的下划线
            textPaint.clearShadowLayer();
        }

    }

    @Override
    public void onClick(View view) {
        if (mySpanInterface != null)
            mySpanInterface.onClick();
    }

    public interface MySpanInterface {
        void onClick();
        int getColor();
    }
}
