/*
 * Shows a full-screen share dialog with a picture composed on the spot. A background image and a
 * tenant logo load in parallel, and each load's ending callback sends one TASK_FINISH message.
 * When the handler counts two messages, refreshUI starts a worker thread. That thread draws the
 * tip text, a time-and-sender note and the logo onto a copy of the background, then writes the
 * result to a file the share content points to. It then posts the picture back to the preview. The
 * drawing and the dismiss-time recycling of bitmaps lock the panel, so they cannot overlap.
 */
package com.zalrevio.mobileplatform.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.share.util.ShareMenuItem;
import com.zalrevio.mobileplatform.share.util.ShareUtil;
import com.zalrevio.mobileplatform.workbench.util.WorkBenchUtil;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.PictureUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WorkBenchTipSharePanel implements ISharePanel {
    private RecyclerView recyclerView;
    private AlertDialog dialog;
    private Context context;
    private LayoutInflater inflater;
    private ShareUtil.ShareContent shareContent;

    private RelativeLayout rootView;
    private boolean isInitView = false;
    private TextPaint textPaint;
    private Typeface typeFace;
    /**
     * Loaded images are cached in memory and on disk, and EXIF orientation is applied.
     */
    private DisplayImageOptions bgOption = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .considerExifParams(true).build();

    /**
     * Bundled fallback background, decoded here and decoded again in getShareBg if a dismissal has
     * recycled it.
     */
    private Bitmap defaultOriginalBg;
    /**
     * Downloaded background. It is null when the last load started but did not complete, which
     * makes getShareBg use the fallback.
     */
    private Bitmap originalBg;
    private Bitmap qyLogo;
    /**
     * Composed picture shown in the preview and saved for sharing; recycled when the dialog is
     * dismissed.
     */
    private Bitmap shareBg;

    /**
     * Path, relative to FileUtil's storage path, where the composed picture is written.
     */
    private final String localShareBgPath = "work-bench/share.jpg";

    private ImageView imageView;
    private MyHandler taskHandler;
    /**
     * Number of finished image loads, reset when loads start and again when composition begins.
     */
    public int taskCount = 0;
    private final static int TASK_FINISH = 291;
    /**
     * Box the logo is scaled into: 234 by 36 dp, converted to pixels.
     */
    private final int DEFAULT_LOGO_WIDTH = DensityUtils.dip2px(234);
    private final int DEFAULT_LOGO_HEIGHT = DensityUtils.dip2px(36);

    public WorkBenchTipSharePanel(Context context,ShareUtil.ShareContent shareContent){
        this.context = context;
        if(this.context != null){
            inflater = LayoutInflater.from(this.context);
        }
        this.shareContent = shareContent;
        typeFace = WorkBenchUtil.getTypeFace(context);
        defaultOriginalBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_work_bench_share);
        // The handler holds the panel only weakly. Because it is created without a looper
        // argument, it runs on the looper of the thread that constructs the panel.
        taskHandler = new MyHandler(this);
    }

    @Override
    public void showPanel(ArrayList<ShareMenuItem> menus) {
        ArrayList<ShareMenuItem> data =(menus == null ? new ArrayList<ShareMenuItem>() : menus);
        try{
            initViewAndShow(data);
        }catch (Exception e){}
    }

    private void initViewAndShow(ArrayList<ShareMenuItem> menus){
        if(context != null){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }

            dialog = new AlertDialog.Builder(context).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Takes the same monitor as refreshUI, so the bitmaps are not recycled while a
                    // worker thread is still drawing from them.
                    synchronized (WorkBenchTipSharePanel.this) {
                        if(shareBg != null && !shareBg.isRecycled())
                            shareBg.recycle();

                        if(defaultOriginalBg != null && !defaultOriginalBg.isRecycled())
                            defaultOriginalBg.recycle();
                    }

                }
            });
            dialog.show();

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setContentView(R.layout.view_work_bench_tip_share);
            rootView = dialog.findViewById(R.id.rootView);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            recyclerView = (RecyclerView) dialog.findViewById(com.zalrevio.common.R.id.recyclerView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(new HorizontalAdapter(inflater, menus, shareContent, this));

            imageView = (ImageView) dialog.findViewById(com.lxj.xpopup.R.id.image);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // The preview is a square whose side equals the screen width.
            layoutParams.width = DensityUtils.screenWidth;
            layoutParams.height = DensityUtils.screenWidth;
            imageView.setLayoutParams(layoutParams);
            textPaint = new TextPaint();

            // Starts the two image loads; the picture appears only after both have finished.
            refreshWorkBenchShareMainBg();
            isInitView = true;
        }
    }

    public void refreshWorkBenchShareMainBg() {
        // Reset first so that this round's messages count from zero.
        taskCount = 0;
        MyApplication.getInstance().imageLoader.loadImage(MySoftDataManager.getWorkBenchTip().shareImage, bgOption, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Cleared so that a failed or cancelled load leaves null and the bundled
                // background is used.
                originalBg = null;
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                taskHandler.sendEmptyMessage(TASK_FINISH);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                originalBg = loadedImage;
                taskHandler.sendEmptyMessage(TASK_FINISH);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                taskHandler.sendEmptyMessage(TASK_FINISH);
            }
        });

        // The logo URL comes from preferences and defaults to an empty string.
        MyApplication.getInstance().imageLoader.loadImage((String) SpfUtil.getValue("tenant_logo_url", ""), bgOption, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                qyLogo = null;
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                taskHandler.sendEmptyMessage(TASK_FINISH);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                qyLogo = loadedImage;
                taskHandler.sendEmptyMessage(TASK_FINISH);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                taskHandler.sendEmptyMessage(TASK_FINISH);
            }
        });

    }

    public void refreshUI() {
        // Composition and file writing run off the main thread, and setShareBg posts the view
        // update back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (WorkBenchTipSharePanel.this) {
                    taskCount = 0;
                    // Runs under the panel lock, so a dismissal cannot recycle bitmaps between
                    // composing and saving.
                    shareBg = getShareBg();
                    setShareBg();
                }
            }
        }).start();
    }

    private void setShareBg() {
        // The path is set before writing, so it names this file even when no picture was composed
        // or the write failed. In either case any older file at that path has already been
        // deleted.
        shareContent.imagePath = FileUtil.getStoragePath(context) + File.separator + localShareBgPath;
        if (FileUtil.isFileExists(shareContent.imagePath)) {
            File file = new File(shareContent.imagePath);
            file.delete();
        }

        try {
            if (shareBg != null && !shareBg.isRecycled()) {
                // The stream is only closed when no exception is thrown; on failure the stack
                // trace is printed and the view update still follows.
                ByteArrayOutputStream stream = PictureUtil.compressStream(shareBg, 500);
                FileUtil.writeFileInStorage(context, localShareBgPath, stream.toByteArray());
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shareBg != null && !shareBg.isRecycled()) {
                    // Checked again on the UI thread, because a dismissal may have recycled the
                    // bitmap after it was written.
                    ViewUtil.setBackground(imageView, new BitmapDrawable(context.getResources(), shareBg));
                }
            }
        });
    }

    private Bitmap getShareBg() {
        // If the download left no image, the bundled background is used, and it is decoded again
        // if it was recycled.
        if (originalBg == null) {
            if (defaultOriginalBg == null || defaultOriginalBg.isRecycled()) {
                defaultOriginalBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_work_bench_share);
            }
            originalBg = defaultOriginalBg;
        }
        //创建画布以及画板
        Bitmap bitmap = Bitmap.createBitmap(originalBg.getWidth(), originalBg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //绘制原始的背景图
        canvas.drawBitmap(originalBg, 0, 0, null);

        // Margins scale with the picture. For a 1000 by 1500 background, pl is 40 px and the title
        // starts at y = 495.
        int pl = (int) (bitmap.getWidth() * 0.04);
        int topHeight = (int) (bitmap.getHeight() * 0.33);
        String title = MySoftDataManager.getWorkBenchTip().text;
        String annotation = formatAnnotation();
        //绘制标题
        if (!TextUtils.isEmpty(title)) {
            textPaint.reset();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(DensityUtils.sp2px(22));
            textPaint.setColor(Color.WHITE);
            if (typeFace != null) textPaint.setTypeface(typeFace);
            // The column estimate uses only the first character's width. With 920 px available and
            // a 50 px first glyph, maxColumnIndex is 18, so the title is cut to 36 characters
            // before line fitting.
            float fontWidth = textPaint.measureText(title, 0, 1);
            int maxColumnIndex = (int) ((bitmap.getWidth() - pl * 2) / fontWidth);
            // A title that fits on one line moves the note down two line heights; a two-line title
            // moves it 3.5 line heights. A line height here is the title paint's descent minus its
            // ascent.
            if (drawText(canvas, textPaint, title, maxColumnIndex * 2, pl, topHeight, bitmap.getWidth(), 1.5f) < 2) {
                topHeight += (int) ((textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent) * 2);
            } else {
                topHeight += (int) ((textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent) * 3.5);
            }
        }
        //绘制标注
        if (!TextUtils.isEmpty(annotation)) {
            textPaint.reset();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(DensityUtils.sp2px(12));
            textPaint.setColor(Color.WHITE);
            if (typeFace != null) textPaint.setTypeface(typeFace);
            float fontWidth = textPaint.measureText(annotation, 0, 1);
            int maxColumnIndex = (int) ((bitmap.getWidth() - pl * 2) / fontWidth);
            drawText(canvas, textPaint, annotation, maxColumnIndex * 2, pl, topHeight, bitmap.getWidth(), 1.5f);
        }
        // The logo is scaled into the fixed box and drawn inset pl from the top-left corner. Only
        // the scaled copy is recycled, so the loaded logo stays usable.
        if (qyLogo != null && !qyLogo.isRecycled()) {
            Bitmap qyLogoBitmap =  PictureUtil.getZoomImageByMatrix(qyLogo, DEFAULT_LOGO_WIDTH, DEFAULT_LOGO_HEIGHT, false);
            if(qyLogoBitmap != null){
                canvas.drawBitmap(qyLogoBitmap, pl, pl, null);
                if(!qyLogoBitmap.isRecycled()){
                    qyLogoBitmap.recycle();
                }
            }
        }

        return bitmap;
    }

    /**
     * Cuts the text to deleteIndex characters and lays it out at paintWidth minus twice
     * deleteLineIndex. It then drops trailing characters until the text fits in two lines and
     * draws it with its top-left corner at (deleteLineIndex, deleteWidthBeside). The result is the
     * number of lines drawn, or 0 without drawing for empty text or a negative deleteIndex.
     */
    public static int drawText(Canvas mCanvas, TextPaint mPaint, String textString,
                               int deleteIndex, int deleteLineIndex, int deleteWidthBeside,
                               int paintWidth, float spacingmult) {
        if (textString.length() == 0 || deleteIndex < 0) {
            return 0;
        }
        StringBuilder sb = new StringBuilder(textString);
        if (deleteIndex < sb.length()) {
            sb.delete(deleteIndex, sb.length());
        }
        StaticLayout layout = new StaticLayout(sb.toString(), mPaint, paintWidth - deleteLineIndex * 2,
                Layout.Alignment.ALIGN_NORMAL, spacingmult, 0.0f, false);
        // Each pass removes one character and lays the text out again, so the work grows with how
        // far the text overflows two lines.
        while (layout.getLineCount() > 2) {
            if (sb.length() < 1) {
                break;
            }
            sb.delete(sb.length() - 1, sb.length());

            layout = new StaticLayout(sb.toString(), mPaint, paintWidth - deleteLineIndex * 2,
                    Layout.Alignment.ALIGN_NORMAL, spacingmult, 0.0f, false);
        }

        // The translation is undone after drawing, so the canvas origin is left where the caller
        // had it.
        mCanvas.translate(deleteLineIndex, deleteWidthBeside);
        layout.draw(mCanvas);
        mCanvas.translate(-deleteLineIndex, -deleteWidthBeside);
        return layout.getLineCount();
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setTitle(int id) {

    }

    @Override
    public boolean isShowing() {
        if(isUiInitOK()){
            if(dialog != null){
                return dialog.isShowing();
            }
        }
        return false;
    }

    public void show() {
        if(isUiInitOK()){
            if(dialog != null && !dialog.isShowing()){
                dialog.show();
            }
        }
    }

    @Override
    public void dismiss() {
        if(isUiInitOK()){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
                // Cleared after dismissing, so a later show() finds no dialog and does nothing.
                dialog = null;
            }
        }
    }

    private boolean isUiInitOK(){
        return isInitView;
    }

    private String formatAnnotation() {
        long currentTime = System.currentTimeMillis();
        // The pattern gives month/day followed by 24-hour time. The rest of the note is a space,
        // the share-from text, the stored user name (empty if unset) and the closing string.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        String s = sdf.format(new Date(currentTime));
        return new StringBuilder(s).append(" ").append(context.getString(R.string.share_from))
                .append(SpfUtil.getValue("name", ""))
                .append(context.getString(R.string.share_who_yzs))
                .toString();
    }

    private static class MyHandler extends Handler {
        private final WeakReference<WorkBenchTipSharePanel> weak;

        public MyHandler(WorkBenchTipSharePanel panel) {
            this.weak = new WeakReference<>(panel);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TASK_FINISH:
                    // If the panel has been collected, the message is ignored.
                    if (weak.get() != null) {
                        weak.get().taskCount++;
                        // The second message triggers composition, and refreshUI then resets the
                        // count to zero.
                        if (weak.get().taskCount == 2) {
                            // background and logo loading have both finished
                            weak.get().refreshUI();
                        }
                    }
                    break;
            }
        }
    }
}
