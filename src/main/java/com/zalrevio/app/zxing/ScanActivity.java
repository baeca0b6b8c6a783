/*
 * Scan screen that feeds camera preview frames and picked gallery images to QRCodeUtil on one
 * background executor, and acts on the first non-empty text decoded. The camera opens only once a
 * surface exists and the activity is resumed. It closes on pause, on surface loss and after a
 * result. Frames decode one at a time, guarded by the decoding flag. Results come back through
 * mHandler to handleMessage, where onScanned sets finished; that stops further frames, drops late
 * results and keeps the camera from reopening.
 */
package com.zalrevio.app.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫一扫：从相机画面或相册图片中识别二维码（scanMode为1时识别条形码）。
 * 以startActivityForResult启动时把结果放在"result"中返回，否则按结果类型打开登录确认或结果页面
 */
public class ScanActivity extends SoftBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** 二维码 */
    public static final int SCAN_MODE_QR_CODE = 0;
    /** 条形码 */
    public static final int SCAN_MODE_BAR_CODE = 1;

    private static final int REQUEST_PICK_IMAGE = 0x701;
    private static final int MSG_DECODED = 0x702;
    private static final int MSG_IMAGE_NO_CODE = 0x703;
    /** Longest side a picked image is scaled down to before decoding. */
    private static final int MAX_IMAGE_SIZE = 1024;

    private SurfaceView preview;
    private Camera camera;
    /**
     * Lets onResume open the camera only when a surface already exists; until then surfaceCreated
     * does it.
     */
    private boolean hasSurface;
    /**
     * Volatile because the preview callback sets it and a task on the executor thread clears it.
     */
    private volatile boolean decoding;
    /**
     * Set once a result is accepted; read by the preview callback and by handleMessage.
     */
    private volatile boolean finished;
    private BarcodeFormat[] formats;
    /**
     * One thread, so a camera frame and a picked image never decode at the same time.
     */
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan);
        int scanMode = getIntent().getIntExtra("scanMode", SCAN_MODE_QR_CODE);
        // Bar-code mode tries nine 1D formats; any other scanMode value falls back to QR only.
        formats = scanMode == SCAN_MODE_BAR_CODE
                ? new BarcodeFormat[]{BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.ITF, BarcodeFormat.CODABAR}
                : new BarcodeFormat[]{BarcodeFormat.QR_CODE};
        ((TextView) findViewById(R.id.scanHint)).setText(scanMode == SCAN_MODE_BAR_CODE
                ? R.string.frame_scan_hint_bar_code : R.string.frame_scan_hint_qr_code);

        setLeftLayoutVisibility(View.VISIBLE);
        setTitle(getString(R.string.frame_scan_title));
        setRightOneVisibility(View.VISIBLE);
        setRightOneContent(getString(R.string.frame_scan_album));
        getHeadView().getRightOneBtn().setOnClickListener(v -> pickImage());

        preview = (SurfaceView) findViewById(R.id.scanPreview);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            openCamera(preview.getHolder());
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decodeExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        // Prevents a second open when both onResume and surfaceCreated run, and any reopening
        // after a result.
        if (camera != null || finished) {
            return;
        }
        try {
            // Camera.open gives null on a device without a back camera; throwing here sends that
            // case to the catch, which cleans up and shows the toast.
            camera = Camera.open();
            if (camera == null) {
                throw new IllegalStateException("no back camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The screen is portrait and the sensor landscape.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.i(getClass(), e);
            closeCamera();
            ToastUtil.showToastDefault(R.string.scan_camera_failed);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                // The callback is removed before stopping, so no frame reaches the activity after
                // release.
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception e) {
                LogUtil.i(getClass(), e);
            }
            // Released even when stopping threw.
            camera.release();
            camera = null;
        }
    }

    /**
     * One frame is decoded at a time; frames that arrive meanwhile are skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoding || finished || data == null) {
            return;
        }
        // Read before the hand-off, so the task needs only width, height and the frame bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Set before submitting; the task clears it in finally, even when decoding throws, so
        // scanning does not stall.
        decoding = true;
        final int width = size.width;
        final int height = size.height;
        decodeExecutor.execute(() -> {
            try {
                // Turned upright, so bar codes lie across the frame as on screen.
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Copies only the first width * height bytes, the luminance plane, turned
                        // 90 degrees clockwise: pixel (x, y) goes to row x, column height - 1 - y.
                        // In a 4 by 2 frame, (0, 0) goes to index 1 and (3, 1) to index 6.
                        rotated[x * height + height - y - 1] = data[y * width + x];
                    }
                }
                // Width and height are swapped to match the turned buffer, which is height pixels
                // wide and width pixels tall, read in full.
                Result result = QRCodeUtil.decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false), formats);
                if (result != null) {
                    // Only a hit is reported; after a miss the next frame tries again.
                    mHandler.obtainMessage(MSG_DECODED, result.getText()).sendToTarget();
                }
            } finally {
                decoding = false;
            }
        });
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without an image address are ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            final Uri uri = data.getData();
            decodeExecutor.execute(() -> {
                // A failed load gives a null bitmap, for which decode2DCodeImage returns null, so
                // it is reported as no code.
                Bitmap bitmap = loadImage(uri);
                Result result = QRCodeUtil.decode2DCodeImage(bitmap);
                if (bitmap != null) {
                    // Recycled only after decoding, since decode2DCodeImage reads its pixels.
                    bitmap.recycle();
                }
                if (result != null) {
                    mHandler.obtainMessage(MSG_DECODED, result.getText()).sendToTarget();
                } else {
                    mHandler.sendEmptyMessage(MSG_IMAGE_NO_CODE);
                }
            });
        }
    }

    private Bitmap loadImage(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the bounds, to choose a sample size without loading
            // pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Doubles the sample until the longer side fits MAX_IMAGE_SIZE: a 4000 by 3000 image
            // gives 4000, 2000, then 1000, so sample ends at 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            LogUtil.i(getClass(), e);
            return null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The finished check drops results still queued after one was accepted, such as one from a
        // frame decoded just before onScanned ran.
        if (msg.what == MSG_DECODED && !finished) {
            onScanned((String) msg.obj);
        } else if (msg.what == MSG_IMAGE_NO_CODE) {
            ToastUtil.showToastDefault(R.string.frame_scan_no_code);
        }
    }

    /**
     * A caller waiting for a result gets the text back; otherwise the text is opened here.
     */
    private void onScanned(String text) {
        // Empty text is ignored and scanning continues.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        finished = true;
        // Closed here too, so no more frames are decoded while the activity finishes.
        closeCamera();
        // A caller that used startActivityForResult gets the text under result; otherwise
        // handleResult opens the next screen before this one finishes.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } else {
            QRCodeResultHandler.handleResult(this, text);
        }
        finish();
    }
}
