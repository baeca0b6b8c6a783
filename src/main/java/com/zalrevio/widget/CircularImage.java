/*
 * Circular image view for avatars and icons; it adds nothing to CircularImageView and only passes
 * each constructor through.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pkmmte.view.CircularImageView;

/**
 * 圆形头像、图标
 */
public class CircularImage extends CircularImageView {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
