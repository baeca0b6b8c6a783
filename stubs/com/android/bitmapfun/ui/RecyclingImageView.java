// Stand-in for BitmapFun's RecyclingImageView (com.android.bitmapfun, a sample-code module no
// registry serves): the ImageView that PAImageFetcher loads bitmaps into.
package com.android.bitmapfun.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RecyclingImageView extends AppCompatImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
