/*
 * Lets the user draw over an image named by the "graffitiPath" intent extra and return the result.
 * A path starting with "http" is downloaded through the application's image loader. Any other path
 * is read from local storage once a timer sees that drawLayout has been measured. Either way the
 * bitmap is scaled to fill drawLayout and wrapped in ScrawlTools, which the color and clear
 * buttons then drive. The header's right button writes the drawing to storage and finishes with
 * its path in the "path" extra, while back and the left button finish with RESULT_CANCELED.
 */
package com.zalrevio.mobileplatform.graffiti.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.operate.OperateUtils;
import cn.jarlen.photoedit.scrawl.DrawAttribute;
import cn.jarlen.photoedit.scrawl.DrawingBoardView;
import cn.jarlen.photoedit.scrawl.ScrawlTools;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.graffiti.util.GraffitiUtil;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.PictureUtil;
import com.zalrevio.weizhushou.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.MScreenShot.MScreenShot;

/**
 * 留痕页面
 */
public class GraffitiActivity extends SoftBaseActivity implements View.OnClickListener {
    /**
     * Source image location; an "http" prefix (which also covers https) selects download, anything
     * else is treated as a local file path.
     */
    public String graffitiPath = "";
    // 画板
    public LinearLayout drawLayout;
    /**
     * Sized to the scaled bitmap and marked ready only inside compressedByBitmap.
     */
    private DrawingBoardView drawView;
    private ImageView errorBg;
    private LinearLayout drawRoot;

    private TextView redBtn, blueBtn, greenBtn, clearBtn;

    /**
     * Stays null until an image has been loaded, so paint and clear calls check it (and
     * drawView.isReady) and do nothing before then.
     */
    private ScrawlTools casualWaterUtil = null;

    /**
     * Held in a field so onDestroy can recycle the last captured drawing.
     */
    private Bitmap screenShotBitmap = null;

    private MyHandler myHandler;
    /**
     * Polls until drawLayout has a width; cancelled by MyHandler on success or by onDestroy.
     */
    public Timer timer = new Timer();

    // 右边文字 默认为完成
    private String rightBtnText = "";

    /**
     * Order matters: the layout must be set before findViewById, and initData must fill
     * graffitiPath and rightBtnText before initView reads them.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_graffiti);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra is null when absent; the header falls back to the default label and the
            // path check goes through getNoneNullString.
            graffitiPath = intent.getStringExtra("graffitiPath");
            rightBtnText = intent.getStringExtra("rightBtnText");
        }
        // Created before initView schedules the timer, because the timer task posts to this
        // handler.
        myHandler = new MyHandler(this);
    }

    private void initView() {
        initHeadView();
        drawLayout = (LinearLayout) findViewById(R.id.drawLayout);
        drawView = (DrawingBoardView) findViewById(R.id.drawView);
        errorBg = (ImageView) findViewById(R.id.errorBg);
        drawRoot = (LinearLayout) findViewById(R.id.drawRoot);

        redBtn = (TextView) findViewById(R.id.redBtn);
        redBtn.setOnClickListener(this);
        blueBtn = (TextView) findViewById(R.id.blueBtn);
        blueBtn.setOnClickListener(this);
        greenBtn = (TextView) findViewById(R.id.greenBtn);
        greenBtn.setOnClickListener(this);
        clearBtn = (TextView) findViewById(R.id.clearBtn);
        clearBtn.setOnClickListener(this);

        // 设置按钮左右边距 (屏幕宽度 - 按钮宽度 * 4) / 8等分
        int btnMargin = (DensityUtils.screenWidth - (DensityUtils.dip2px(30.0F) * 4)) / 8;

        // Example: with screenWidth 1080 and dip2px(30) = 90, btnMargin = (1080 - 360) / 8 = 90,
        // so four buttons and eight equal margins fill the width.
        LinearLayout.LayoutParams redp = (LinearLayout.LayoutParams) redBtn.getLayoutParams();
        redp.leftMargin = btnMargin;
        redp.rightMargin = btnMargin;
        redBtn.setLayoutParams(redp);

        LinearLayout.LayoutParams bluep = (LinearLayout.LayoutParams) blueBtn.getLayoutParams();
        bluep.leftMargin = btnMargin;
        bluep.rightMargin = btnMargin;
        blueBtn.setLayoutParams(bluep);

        LinearLayout.LayoutParams greenp = (LinearLayout.LayoutParams) greenBtn.getLayoutParams();
        greenp.leftMargin = btnMargin;
        greenp.rightMargin = btnMargin;
        greenBtn.setLayoutParams(greenp);

        LinearLayout.LayoutParams clearp = (LinearLayout.LayoutParams) clearBtn.getLayoutParams();
        clearp.leftMargin = btnMargin;
        clearp.rightMargin = btnMargin;
        clearBtn.setLayoutParams(clearp);


        // getNoneNullString turns a null path into a string, so a missing extra takes the local
        // branch.
        if (StringUtils.getNoneNullString(graffitiPath).startsWith("http") || StringUtils.getNoneNullString(graffitiPath).startsWith("https")) {
            // 网络图片，需要先下载
            toggleView(false);
            // Loader callbacks are wrapped in runOnUiThread because they show dialogs and change
            // views.
            MyApplication.getInstance().imageLoader.loadImage(graffitiPath, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                        }
                    });
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            // Failure and cancellation both report to the H5 side and leave the
                            // error background showing with the save button hidden.
                            senDownloadFailCallBack();
                        }
                    });
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            toggleView(true);
                            // drawRoot was GONE during the download, so compression is posted
                            // behind the layout pass that making it visible requests, letting
                            // compressionFiller see drawLayout's real size.
                            drawLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    compressedByBitmap(loadedImage);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            senDownloadFailCallBack();
                        }
                    });
                }
            });

        } else {
            /**
             * 本地留痕图片
             * 由于界面元素尺寸未处理完成，获取h5页面的图片，延时获取。
             */
            toggleView(true);
            // First tick after 10 ms, then one per second until MyHandler finds a nonzero
            // drawLayout width.
            timer.schedule(task, 10, 1000);
        }
    }

    /**
     * 向H5页面发送下载失败信息
     */
    private void senDownloadFailCallBack() {
        try {
            // Sends error code -3 with the download-failure text; any exception thrown while
            // sending is ignored.
            if (MScreenShot.screenShotCallBack != null) {
                MScreenShot.sendErrCallBack(MScreenShot.screenShotCallBack, -3, getString(R.string.graffiti_image_download_fail));
            }
        } catch (Exception e) {

        }
        // Cleared in every case, including when sending threw, so the same callback is not
        // answered twice.
        MScreenShot.screenShotCallBack = null;
    }


    /**
     * true shows the drawing area and the save button; false shows the error image and hides save,
     * so nothing can be saved without an image.
     */
    private void toggleView(boolean visible) {
        if (visible) {
            drawRoot.setVisibility(View.VISIBLE);
            errorBg.setVisibility(View.GONE);
            setRightTwoVisibility(View.VISIBLE);
        } else {
            drawRoot.setVisibility(View.GONE);
            errorBg.setVisibility(View.VISIBLE);
            setRightTwoVisibility(View.GONE);
        }
    }

    private void initHeadView() {
        setLeftEnableClick(true);
        setLeftLableText(R.string.graffiti_image);
        setLeftLabelVisibility(View.VISIBLE);
        setRightTwoVisibility(View.VISIBLE);
        setRightTwoTextColor(Color.parseColor("#229aff"));
        // Uses the caller's label when given, otherwise the default completion text.
        setRightTwoContent(TextUtils.isEmpty(rightBtnText) ? GraffitiActivity.this.getString(R.string.graffiti_complete) : rightBtnText);

        // Fixed 20dp height with wrap-content width, so longer custom labels widen the button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(20.0F));
        layoutParams.rightMargin = DensityUtils.dip2px(12.0F);
        setRightTwoLayoutParams(layoutParams);
        setRightTwoLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 写入本地
                writeScreenShotToDisk();
            }
        });
    }

    /**
     * 点一下，刷新按钮背景色
     *
     * @param clickBtn 点击的按钮
     */
    private void refreshBtnBg(TextView clickBtn) {
        // Only the three color buttons reach here; each case marks the tapped one selected and the
        // other two unselected.
        switch (clickBtn.getId()) {
            case R.id.redBtn:
                clickBtn.setBackgroundResource(R.drawable.pencil_red_select);
                blueBtn.setBackgroundResource(R.drawable.pencil_blue_unselect);
                greenBtn.setBackgroundResource(R.drawable.pencil_green_unselect);
                break;
            case R.id.blueBtn:
                redBtn.setBackgroundResource(R.drawable.pencil_red_unselect);
                clickBtn.setBackgroundResource(R.drawable.pencil_blue_select);
                greenBtn.setBackgroundResource(R.drawable.pencil_green_unselect);
                break;
            case R.id.greenBtn:
                redBtn.setBackgroundResource(R.drawable.pencil_red_unselect);
                blueBtn.setBackgroundResource(R.drawable.pencil_blue_unselect);
                clickBtn.setBackgroundResource(R.drawable.pencil_green_select);
                break;
        }
    }

    /**
     * Runs on the Timer's background thread, so it only sends message 1 and leaves view access to
     * the main-thread handler.
     */
    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            myHandler.sendMessage(msg);
        }

    };

    // 静态内部类通过弱引用持有Activity，避免内存泄露
    static class MyHandler extends Handler {
        /**
         * Weak reference: once the activity is collected, queued messages are dropped instead of
         * keeping it alive.
         */
        private WeakReference<GraffitiActivity> mOuter;

        public MyHandler(GraffitiActivity activity) {
            mOuter = new WeakReference<GraffitiActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            GraffitiActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case 1:
                        // A width of 0 means drawLayout has not been laid out yet, so this tick
                        // does nothing and the next one tries again.
                        int width = outer.drawLayout.getWidth();
                        if (width != 0) {
                            // The timer is cancelled before loading so a later tick cannot load
                            // the image a second time.
                            outer.timer.cancel();
                            outer.compressedByPath(outer.graffitiPath);
                        }

                        break;
                }
            }

        }
    }

    /**
     * Base-class hook; timer messages go to MyHandler instead, so nothing arrives here.
     */
    @Override
    public void handleMessage(final Message msg) {

    }


    /**
     * 路径 压缩本地图片  铺满
     *
     * @param graffitiPath 图片路径
     */
    public void compressedByPath(String graffitiPath) {
        // When the file does not exist nothing is loaded, the canvas stays empty and the painter
        // stays null.
        if (FileUtil.isFileExists(graffitiPath)) {
            compressedByBitmap(PictureUtil.getImage(graffitiPath));
        }
    }


    /**
     * 压缩本地图片  铺满
     *
     * @param beforeBitmap 留痕bitmap
     */
    private void compressedByBitmap(Bitmap beforeBitmap) {
        if (beforeBitmap == null || beforeBitmap.isRecycled()) {
            return;
        }

        // compressionFiller scales the bitmap to fill drawLayout; drawView then takes the scaled
        // size so the canvas matches the bitmap pixel for pixel.
        Bitmap bitmap = new OperateUtils(GraffitiActivity.this).compressionFiller(beforeBitmap, drawLayout);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        drawView.setLayoutParams(params);
        // Binding the bitmap and calling setReady enables the guards in the paint, clear and save
        // methods.
        casualWaterUtil = new ScrawlTools(this, drawView, bitmap, false, "");
        drawView.setReady(true);

        //默认红色
        setPaintColor(Color.RED);
    }


    /**
     * 设置画笔大小
     */
    private void setPaintSize(int paintsize) {
        // Both checks keep calls made before an image loads from reaching a null ScrawlTools.
        if (casualWaterUtil == null || !drawView.isReady())
            return;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize above 1 decodes the marker downscaled by that factor, e.g. 2 halves its
        // width and height, so a larger value gives a smaller brush.
        opts.inSampleSize = paintsize; // 大小
        Bitmap mbrush = BitmapFactory.decodeResource(getResources(), R.drawable.marker, opts);
        casualWaterUtil.creatDrawPainter(DrawAttribute.DrawStatus.PEN_WATER, mbrush, 0xFFADB8BD);
    }

    private void setPaintColor(int color) {
        if (casualWaterUtil == null || !drawView.isReady())
            return;
        // Each color change decodes the marker drawable again and replaces the current painter.
        Bitmap mbrush = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
        casualWaterUtil.creatDrawPainter(DrawAttribute.DrawStatus.PEN_WATER, mbrush, color);
    }


    /**
     * 设置画笔状态
     *
     * @param drawStatus 状态表示
     * @param res        背景图
     */
    private void setPaintState(DrawAttribute.DrawStatus drawStatus, int res) {
        if (casualWaterUtil == null || !drawView.isReady())
            return;
        Bitmap mbrush = BitmapFactory.decodeResource(getResources(), res);
        // Every status set here uses the same fixed color; only the brush drawable varies.
        casualWaterUtil.creatDrawPainter(drawStatus, mbrush, 0xFFADB8BD);
    }


    /**
     * 生成留痕图片到本地
     */
    private void writeScreenShotToDisk() {
        try {
            // Reset first so an unready view cannot leave an older capture to be written.
            screenShotBitmap = null;
            if (this.drawView != null && drawView.isReady()) {
                screenShotBitmap = this.drawView.getDrawBitmap();
            }
            if (screenShotBitmap != null) {
                ByteArrayOutputStream baos = PictureUtil.compressStream(screenShotBitmap, 500);

                // Storage root plus GraffitiUtil's relative path; the same full path is returned
                // to the caller.
                String rootPath = FileUtil.getStoragePath(this) + "/";
                String path = rootPath + GraffitiUtil.relativePath();

                FileUtil.writeFileInStorageFullPath(MySoftDataManager.getInstance().getContext(), path, baos.toByteArray());
                baos.close();
                // A result is set only after the write succeeds; if the view is not ready or an
                // exception occurs, the activity stays open with no result.
                setResult(RESULT_OK, new Intent().putExtra("path", path));
                GraffitiActivity.this.finish();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 画笔 回调事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redBtn:
                refreshBtnBg((TextView) v);
                setPaintColor(Color.parseColor("#e83828"));
                break;
            case R.id.blueBtn:
                refreshBtnBg((TextView) v);
                setPaintColor(Color.parseColor("#0490f2"));
                break;
            case R.id.greenBtn:
                refreshBtnBg((TextView) v);
                setPaintColor(Color.parseColor("#52af18"));
                break;
            case R.id.clearBtn:
                // Clearing is ignored until an image has been loaded.
                if (casualWaterUtil == null || !drawView.isReady())
                    return;
                casualWaterUtil.clear();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling timer so no tick fires after destroy; calling cancel again after
        // MyHandler already did is harmless.
        timer.cancel();

        // Frees the last captured drawing if it has not already been recycled.
        if (screenShotBitmap != null && !screenShotBitmap.isRecycled()) {
            screenShotBitmap.recycle();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // The back key behaves the same as the left header button.
        onLeftButtonClick();
    }

    @Override
    protected void onLeftButtonClick() {
        setResult(RESULT_CANCELED);
        GraffitiActivity.this.finish();
    }
}
