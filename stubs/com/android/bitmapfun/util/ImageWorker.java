// Stand-in for BitmapFun's ImageWorker (com.android.bitmapfun, a sample-code module no registry
// serves): loads bitmaps off the main thread into ImageViews, showing a placeholder meanwhile,
// keeping recent bitmaps in memory, and dropping results for views that were given another image
// in the meantime.
package com.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ImageWorker {

    /** Told on the main thread how a load goes. */
    public interface Callback {

        /** @param total the bytes loaded so far */
        void onProgress(LoadImage loadImage, long total);

        /** The bitmap is set; getOutWidth/getOutHeight give its size. */
        void onProgressEnd(LoadImage loadImage);
    }

    private final LruCache<String, Bitmap> mMemoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "ImageWorker");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, LoadImage> mRequests = new WeakHashMap<>();

    /** Loads the bitmap for data in the background; null when it cannot be had. */
    protected abstract Bitmap processBitmap(Context context, LoadImage data, ProgressListener progress);

    interface ProgressListener {
        void onProgress(long loaded);
    }

    public void loadImage(LoadImage data, ImageView imageView, Bitmap loadingBitmap) {
        loadImage(data, imageView, loadingBitmap, null);
    }

    /** Call on the main thread. */
    public void loadImage(final LoadImage data, final ImageView imageView, Bitmap loadingBitmap, final Callback callback) {
        if (data == null || imageView == null) {
            return;
        }
        mRequests.put(imageView, data);
        Bitmap cached = mMemoryCache.get(data.getKey());
        if (cached != null) {
            setBitmap(data, imageView, cached, callback);
            return;
        }
        imageView.setImageBitmap(loadingBitmap);
        final Context context = imageView.getContext().getApplicationContext();
        mExecutor.execute(() -> {
            Bitmap bitmap = processBitmap(context, data, loaded -> {
                if (callback != null) {
                    mMainHandler.post(() -> callback.onProgress(data, loaded));
                }
            });
            if (bitmap != null) {
                mMemoryCache.put(data.getKey(), bitmap);
            }
            mMainHandler.post(() -> {
                if (bitmap != null && mRequests.get(imageView) == data) {
                    setBitmap(data, imageView, bitmap, callback);
                }
            });
        });
    }

    private void setBitmap(LoadImage data, ImageView imageView, Bitmap bitmap, Callback callback) {
        data.setOutSize(bitmap.getWidth(), bitmap.getHeight());
        imageView.setImageBitmap(bitmap);
        mRequests.remove(imageView);
        if (callback != null) {
            callback.onProgressEnd(data);
        }
    }
}
