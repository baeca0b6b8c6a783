/*
 * Full-screen image viewer that shows a local path when one is given, and otherwise a remote URL,
 * through the application's Universal Image Loader with disk caching. For a remote image that is
 * not yet in the disk cache, MyImageLoadingListener shows a round progress bar and starts a
 * simulated progress loop. In that loop handleMessage adds 2 every 200 ms and stops at DUMMY_LOAD.
 * When loading ends, the listener stops the loop and hides the bar, first filling it to 100 on
 * success. Tapping the image closes the activity.
 */
package com.zalrevio.mobileplatform.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.RoundProgressBarWidthNumber;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends SoftBaseActivity {

    /**
     * Message code the activity posts to itself for each simulated progress tick.
     */
    private static final int MSG_PROGRESS_UPDATE = 272;

    private String localUrl = "";
    private String remoteUrl = "";
    private PhotoView image;
    private RoundProgressBarWidthNumber progressBar;
    /**
     * Cap for the simulated progress. Starting from 0 in steps of 2, it stops at 96 after 48
     * ticks, about 9.4 s after loading starts.
     */
    private static final int DUMMY_LOAD = 95;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS_UPDATE:
                // Each tick reads the bar's current value, so setting 100 or 0 elsewhere changes
                // where the loop continues from.
                int progress = progressBar.getProgress() + 2;
                progressBar.setProgress(progress);
                if(progress>=DUMMY_LOAD){
                    // Clears any queued ticks once the cap is reached.
                    mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                }else{
                    mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 200);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image);

        initData();
        initView();
        loadImage();
    }

    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            localUrl = StringUtils.getNoneNullString(intent.getStringExtra("localUrl"));
            remoteUrl = StringUtils.getNoneNullString(intent.getStringExtra("remoteUrl"));
        }
    }

    private void initView() {
        initHeadView();
        // The PhotoView is looked up by an id from the com.lxj.xpopup R class.
        image = (PhotoView)findViewById(com.lxj.xpopup.R.id.image);
        image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });

        progressBar = (RoundProgressBarWidthNumber)findViewById(R.id.progress_bar);
        // Stays hidden unless the listener starts the simulated progress.
        progressBar.setVisibility(View.GONE);

    }

    private void initHeadView() {
        setHeadViewVisibility(View.GONE);
    }

    private void loadImage() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnFail(R.drawable.ic_picture_preview_loadfailed)
                .build();

        // A local path takes precedence and is loaded without a listener, so no progress bar
        // appears.
        if(!StringUtils.isNull(localUrl)){
            MyApplication.getInstance().imageLoader.displayImage(localUrl, image, options);
        }else {
            // The disk cache is checked before the display call so the listener knows whether to
            // simulate progress.
            Boolean haveCache = DiskCacheUtils.findInCache(remoteUrl, MyApplication.getInstance().imageLoader
                    .getDiskCache()) != null;
            MyApplication.getInstance().imageLoader.displayImage(remoteUrl, image, options, new MyImageLoadingListener(haveCache, this));
        }
    }

    /**
     * Static and holding only a weak reference, so a pending loader callback does not keep a
     * closed activity in memory.
     */
    public static class MyImageLoadingListener implements ImageLoadingListener {
        private WeakReference<ImageActivity> activityRef;
        public boolean haveCache;

        public MyImageLoadingListener(boolean haveCache, ImageActivity activity) {
            activityRef = new WeakReference<>(activity);
            this.haveCache = haveCache;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Each callback returns early when the reference, the activity or its running state is
            // gone.
            if(activityRef==null)return;
            ImageActivity activity = activityRef.get();
            if(activity==null||activity.isFinishing())return;
            if (haveCache) {
                // 直接显示
                activity.progressBar.setVisibility(View.GONE);
            } else {
                // 显示进度，模拟读取进程
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressBar.setProgress(0);
                activity.mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if(activityRef==null)return;
            ImageActivity activity = activityRef.get();
            if(activity==null||activity.isFinishing())return;
            // The loop is stopped only if this listener started it, that is, no cache and a
            // visible bar.
            if(!haveCache&&activity.progressBar.getVisibility()==View.VISIBLE){
                activity.mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                activity.progressBar.setVisibility(View.GONE);

            }
            // The loader's failure type is appended in parentheses to the load-failure text.
            ToastUtil.showToastDefault(activity.
                    getString(R.string.image_load_fail)+"("+failReason.getType()+")");
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if(activityRef==null)return;
            ImageActivity activity = activityRef.get();
            if(activity==null||activity.isFinishing())return;
            if(!haveCache&&activity.progressBar.getVisibility()==View.VISIBLE){
                // 跑满进度并消失
                activity.progressBar.setProgress(100);
                activity.mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                activity.progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if(activityRef==null)return;
            ImageActivity activity = activityRef.get();
            if(activity==null||activity.isFinishing())return;
            if(!haveCache&&activity.progressBar.getVisibility()==View.VISIBLE){
                activity.mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                activity.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
