// Stand-in for PhotoSelector's BasePhotoPreviewActivity (com.photoselector, a source module no
// registry serves): a full-screen pager of pictures on black with "n/total" at the top; swipe to
// move, tap a picture to close.
package com.photoselector.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public abstract class BasePhotoPreviewActivity extends Activity {

    /** What the preview lets the user do, passed as the int extra "showMode". */
    public enum ShowMode {
        /** Look at the pictures only. */
        CHECK(0);

        private final int value;

        ShowMode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** Who opened the preview, passed as the int extra "previewMode". */
    public enum PreviewMode {
        /** A screen or plug-in of the app, with its own list of pictures. */
        PLUGIN(0);

        private final int value;

        PreviewMode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final ExecutorService mLoader = PhotoDecoder.newExecutor(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<PhotoModel> mPhotos = new ArrayList<>();
    private ViewPager mPager;
    private TextView mIndexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mPager = new ViewPager(this);
        root.addView(mPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndexView = new TextView(this);
        mIndexView.setTextColor(Color.WHITE);
        mIndexView.setTextSize(16);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mIndexView.setPadding(padding, padding * 2, padding, padding);
        root.addView(mIndexView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex(position);
            }
        });
    }

    /** Shows the pictures, starting at position. */
    protected void bindPhotos(List<PhotoModel> photos, int position) {
        mPhotos.clear();
        if (photos != null) {
            mPhotos.addAll(photos);
        }
        mPager.setAdapter(new PhotoAdapter());
        int start = Math.max(0, Math.min(position, mPhotos.size() - 1));
        mPager.setCurrentItem(start, false);
        updateIndex(start);
    }

    @Override
    protected void onDestroy() {
        mLoader.shutdownNow();
        super.onDestroy();
    }

    private void updateIndex(int position) {
        mIndexView.setText(mPhotos.isEmpty() ? "" : (position + 1) + "/" + mPhotos.size());
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(v -> finish());
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final String path = mPhotos.get(position).getImagePath();
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            mLoader.execute(() -> {
                Bitmap bitmap = PhotoDecoder.decode(getApplicationContext(), path, metrics.widthPixels, metrics.heightPixels);
                mMainHandler.post(() -> {
                    if (bitmap != null && !isFinishing()) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            });
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
