/*
 * Shows a full-screen dialog with a thumbnail of a screenshot file and a horizontal row of share
 * targets. Because the screenshot may not be readable yet, a single-thread scheduler retries
 * loading it until it loads or 21 attempts have failed. Each showing replaces that scheduler and
 * resets the bitmap and counter under the panel's lock. The dismiss listener and LoadBitmapTask
 * both check which scheduler they belong to, so work from an older showing neither stores nor
 * recycles the newer showing's bitmap. dismiss() and show() have no effect and isShowing() returns
 * false until a first build has finished.
 */
package com.zalrevio.mobileplatform.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.share.util.ShareMenuItem;
import com.zalrevio.mobileplatform.share.util.ShareUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Description: 截屏分享面板
 */

public class ScreenShotSharePanel implements ISharePanel {

    private AlertDialog mDialog;
    private Context context;
    private ShareUtil.ShareContent shareContent;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    /**
     * Set only at the end of a build, so until one build completes the public controls stay inert.
     */
    private boolean isInitView = false;
    private TextView cancel;
    private ImageView image;//截屏截图的缩略图
    private String fileUrl = "";
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnFail(R.drawable.ic_picture_preview_loadfailed)//设置图片加载或解码过程中发生错误显示的图片
            .build();

    public ScreenShotSharePanel(Context context, ShareUtil.ShareContent shareContent) {
        this.context = context;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        this.shareContent = shareContent;
    }

    /**
     * Counts attempts of the current poll; guarded by the panel's lock and reset to zero on each
     * show.
     */
    private int loadCount = 0;
    /**
     * Holds the latest loaded screenshot; the poll thread and the dismiss listener share it under
     * the panel's lock.
     */
    private Bitmap bitmap;
    /**
     * A single polling thread. Once shut down it cannot accept new polling, so each show
     * replaces it with a new one.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private void initViewAndShow(ArrayList<ShareMenuItem> mShareMenuItems) {
        if (context != null) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }

            // Old polling must stop before its bitmap is recycled and the fields are reset;
            // holding the lock keeps a running task from storing a bitmap between those steps.
            synchronized (this) {
                executor.shutdownNow();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
                executor = Executors.newScheduledThreadPool(1);
                loadCount = 0;
            }
            // Captured so the dismiss listener acts on this showing's scheduler even after a later
            // show has replaced the field.
            final ScheduledExecutorService pollExecutor = executor;

            mDialog = new AlertDialog.Builder(context).create();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    synchronized (ScreenShotSharePanel.this) {
                        if (!pollExecutor.isShutdown()) {
                            pollExecutor.shutdownNow();
                        }
                        // The bitmap is recycled only if no newer show has swapped the scheduler,
                        // because after a swap the field belongs to the newer showing.
                        if (pollExecutor == executor && bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            });

            // The content view is set after show() because an AlertDialog installs its own layout
            // when first shown, which would replace one set earlier.
            mDialog.show();

            Window window = mDialog.getWindow();

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            window.setContentView(R.layout.view_screen_shot_share);

            cancel = mDialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            ViewUtil.enlargeClickRect(cancel);

            image = mDialog.findViewById(R.id.image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            if (!StringUtils.getNoneNullString(shareContent.imagePath).startsWith("file://")) {
                fileUrl = "file://" + shareContent.imagePath;
            } else {
                fileUrl = shareContent.imagePath;
            }

            // Poll for the screenshot file until it can be loaded
            executor.scheduleWithFixedDelay(new LoadBitmapTask(), 0, 200, TimeUnit.MILLISECONDS);

            recyclerView = mDialog.findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            HorizontalAdapter adapter = new HorizontalAdapter(inflater, mShareMenuItems, shareContent,this);
            recyclerView.setAdapter(adapter);

            isInitView = true;
        }
    }

    private boolean isUiInitOK() {
        return isInitView;
    }

    @Override
    public void showPanel(ArrayList<ShareMenuItem> mShareMenuItems) {
        if (mShareMenuItems == null) {
            mShareMenuItems = new ArrayList<>();
        }
        try {
            // Any failure while building the dialog is logged and the half-built dialog is closed.
            initViewAndShow(mShareMenuItems);
        } catch (Exception e) {
            // Dismissing here also fires the dismiss listener if it was already attached, which
            // stops any polling already scheduled.
            LogUtil.i(getClass(), "showPanel failed:" + e);
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    @Override
    public void dismiss() {
        if (isUiInitOK()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    public void show() {
        if (isUiInitOK()) {
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    @Override
    public boolean isShowing() {
        if (isUiInitOK()) {
            if (mDialog != null) {
                return mDialog.isShowing();
            }
        }
        return false;
    }

    @Override
    public void setTitle(int titileId) {
        //do nothing 该面板不需要设置标题
    }

    @Override
    public void setTitle(String title) {
        //do nothing 该面板不需要设置标题
    }

    /**
     * Runs once per poll tick on the scheduler thread. The first tick starts at once, and because
     * the delay is fixed, each later tick starts 200 ms after the previous one returns, so slow
     * loads stretch the interval.
     */
    class LoadBitmapTask implements Runnable {

        /**
         * Initialized when the task is created, right after the scheduler is replaced, so it names
         * the scheduler of the showing that created it.
         */
        private final ScheduledExecutorService pollExecutor = executor;

        @Override
        public void run() {
            LogUtil.i(getClass(), "start load bitmap time:" + System.currentTimeMillis());
            final Bitmap loaded = MyApplication.getInstance().imageLoader.loadImageSync(fileUrl, options);
            synchronized (ScreenShotSharePanel.this) {
                // A shut-down scheduler means this showing ended while the load ran, so the result
                // is recycled instead of stored.
                if (pollExecutor.isShutdown()) {
                    if (loaded != null && !loaded.isRecycled()) {
                        loaded.recycle();
                    }
                    return;
                }
                bitmap = loaded;
                loadCount++;
                // Polling stops on success or once loadCount passes 20, that is after the 21st
                // failed attempt.
                if (bitmap != null || loadCount > 20) {
                    if (bitmap != null && context != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because a dismiss can recycle the
                                // bitmap before this runnable runs.
                                if (!loaded.isRecycled()) {
                                    image.setImageBitmap(loaded);
                                }
                            }
                        });
                    }
                    if (!pollExecutor.isShutdown()) {
                        pollExecutor.shutdownNow();
                    }
                    LogUtil.i(getClass(), "loadCount:" + loadCount);
                }
            }
        }
    }
}
