/*
 * Image view that waits until it has a size before loading, so each LoadImage request carries the
 * view's real width and height into PAImageFetcher. setLoadImageData parks the data until the
 * first onSizeChanged and loads directly after that. load skips data equal to what it last loaded
 * and picks up an optional placeholder bitmap. In resize mode it fetches 50 ms later and sizes the
 * view to the loaded image.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.android.bitmapfun.ui.RecyclingImageView;
import com.android.bitmapfun.util.ImageWorker;
import com.android.bitmapfun.util.LoadImage;
import com.android.bitmapfun.util.PAImageFetcher;

public class LoadCacheImageView extends RecyclingImageView {

    private static final int NO_LOADING_RES_ID = -1;
    /**
     * -1 means no placeholder. The id is read when load runs, so a deferred load uses the id from
     * the latest setLoadImageData call.
     */
    private int loadingResId = NO_LOADING_RES_ID;

    private boolean firstSizeChangedDone;

    /**
     * Only the last data set before the first size change is kept, and it is cleared once loaded.
     */
    private LoadImage initialLoadData;

    private LoadImage currentData;

    public LoadCacheImageView(Context context) {
        super(context);
    }

    public LoadCacheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first size change starts the deferred load; later resizes do not reload.
        if (!firstSizeChangedDone) {
            firstSizeChangedDone = true;
            onFirstSizeChanged();
        }
    }

    private void onFirstSizeChanged() {
        if (initialLoadData != null) {
            load(initialLoadData);
            initialLoadData = null;
        }
    }

    private void load(LoadImage data) {
        if (currentData != null && currentData.equals(data)) {
            return;
        }
        currentData = data;
        // Before the first size change getWidth and getHeight are zero, which is why loading waits
        // for it.
        data.setWidth(getWidth());
        data.setHeight(getHeight());
        Bitmap loadingBitmap = null;
        if (loadingResId != NO_LOADING_RES_ID) {
            Drawable d = ContextCompat.getDrawable(getContext(), loadingResId);
            // Only a BitmapDrawable yields a placeholder; any other kind of drawable leaves it
            // null.
            if (d != null && d instanceof BitmapDrawable) {
                loadingBitmap = ((BitmapDrawable) d).getBitmap();
            }

        }
        if (isResizeFromBitmap) {
            ImageWorker.Callback loadImageCallback = new ImageWorker.Callback() {
                @Override
                public void onProgress(LoadImage loadImage, long total) {

                }

                @Override
                public void onProgressEnd(LoadImage loadImage) {
                    // When loading ends, the view's layout params take the image's output width
                    // and height.
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.width = loadImage.getOutWidth();
                    layoutParams.height = loadImage.getOutHeight();
                    setLayoutParams(layoutParams);
                }
            };
            // loadingBitmap is reassigned above, so the Runnable needs this final copy; the fetch
            // itself runs 50 ms after posting.
            final Bitmap finalLoadingBitmap = loadingBitmap;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    PAImageFetcher.getInstance().loadImage(data, LoadCacheImageView.this,
                            finalLoadingBitmap, loadImageCallback);
                }
            }, 50);
        } else {
            PAImageFetcher.getInstance().loadImage(data, LoadCacheImageView.this,
                    loadingBitmap);
        }
    }

    public void setLoadImageData(LoadImage data) {
        setLoadImageData(data, NO_LOADING_RES_ID);
    }

    public void setLoadImageData(LoadImage data, int loadingResId) {

        this.loadingResId = loadingResId;
        if (!firstSizeChangedDone) {
            initialLoadData = data;
            return;
        }
        load(data);
    }

    //在使用这个的时候要考虑好clip to bounds是不是要设置为true。
    private boolean isResizeFromBitmap = false;

    public void setResizeImageViewFromBitmap(boolean resize) {
        this.isResizeFromBitmap = resize;
    }

}
