/*
 * Final display step for images loaded by Universal Image Loader: the loader hands over the
 * decoded bitmap, which is set on the target view, first passed through ImageUtils.grayBitmap when
 * the gray flag was given at construction.
 */
package com.zalrevio.mobileplatform.app;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class MyAppBitmapDisplayer  implements BitmapDisplayer {

    private boolean mIsGray = false;
    private float pRoundpx;

    /**
     * 构造函数
     * @param roundpx 圆角大小
     * @param gray 是否灰色图片
     */
    public MyAppBitmapDisplayer(float roundpx, boolean gray){
        mIsGray = gray;
        pRoundpx = roundpx;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware,
                        LoadedFrom loadedFrom) {
        // The flag is fixed per displayer instance, so every image shown through it is treated
        // alike.
        if(mIsGray){
            //灰度化图片
            imageAware.setImageBitmap(ImageUtils.grayBitmap(bitmap));
        }else{
            imageAware.setImageBitmap(bitmap);
        }
    }
}
