/*
 * Shows the user's avatar full-screen in a zoomable PhotoView and lets the user pick, crop and
 * upload a new one. loadImage picks the source in order: a freshly cropped local file, then a
 * colored placeholder built from the name when there is no avatar URL, then the URL through
 * Universal Image Loader, with a timed progress ring when the image is not in the disk cache. The
 * menu button opens PhotoSelectorActivity; onActivityResult encodes the crop and calls editInfo,
 * whose result arrives in handleMessage. On success the fields are re-read from SpfUtil, a
 * MIME_INFO_CHANGED_ACTION local broadcast is sent, and loadImage shows the cropped file.
 * cropFilePath links onActivityResult to loadImage and is cleared once shown.
 */
package com.zalrevio.mobileplatform.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.PictureUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.RoundProgressBarWidthNumber;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;

import org.apache.cordova.camera.PhotoConfig;

import uk.co.senab.photoview.PhotoView;

public class EditPersonImageActivity extends SoftBaseActivity {
    /**
     * Result codes for the editInfo request; fail and no-data are handled the same way.
     */
    public static final int EDIT_INFO_FAIL = 528;
    public static final int EDIT_INFO_NO_DATA = 529;
    public static final int EDIT_INFO_SUCCESS = 530;
    private String avatar = "";
    private String name = "";
    /**
     * -1 when the intent carries no sex; sent back unchanged with the new image.
     */
    private int sex;
    private String cropFilePath = "";

    private PhotoView image;
    private TextView ly_left;
    private ImageView menu;
    private RoundProgressBarWidthNumber progressBar;


    /**
     * Ceiling for the timed progress; only a finished load sets 100.
     */
    private static final int DUMMY_LOAD = 95;
    private static final int REQUEST_CODE_TAKE_PHOTO = 256;
    private static final int MSG_PROGRESS_UPDATE = 272;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case EDIT_INFO_FAIL:
            case EDIT_INFO_NO_DATA:
                hideProgressDialog();
                // Prefers the message carried in msg.obj, falling back to the generic failure
                // string when it is missing or empty.
                NewHttpUtil.BASE_RESPONSE response = (NewHttpUtil.BASE_RESPONSE) msg.obj;
                if (response != null && !StringUtils.isNull(response.message)) {
                    ToastUtil.showToastDefault(response.message);
                } else {
                    ToastUtil.showToastDefault(R.string.edit_self_image_fail);
                }
                break;
            case EDIT_INFO_SUCCESS:
                hideProgressDialog();
                // Re-reads the "avatar", "name" and "sex" preference keys; the sex default is
                // boxed so the cast to Integer matches.
                avatar = (String) SpfUtil.getValue("avatar", "");
                name = (String) SpfUtil.getValue("name", "");
                sex = (Integer) SpfUtil.getValue("sex", Integer.valueOf(-1));
                LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().getContext())
                        .sendBroadcast(new Intent("MIME_INFO_CHANGED_ACTION"));
                // cropFilePath still holds the path from onActivityResult, so the cropped local
                // file is shown instead of downloading the new avatar.
                loadImage();
                break;
            case MSG_PROGRESS_UPDATE:
                // Adds 2 per tick: the first tick runs at once and later ones 200 ms apart. The
                // 48th tick, about 9.4 s in, reaches 96, which is at least 95, so the loop stops
                // there until the load ends.
                int progress = progressBar.getProgress();
                progress += 2;
                progressBar.setProgress(progress);
                if (progress >= DUMMY_LOAD) {
                    mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 200);
                }
                break;
            default:
                break;
        }
    }

    private Bitmap createBitmapByName(String name) {
        Bitmap bitmap = null;
        try {
            // Builds a screen-width square filled with a color derived from the pinyin of name,
            // then draws the default avatar drawable scaled to the same size over it. Any
            // exception is swallowed; if it occurs before the bitmap exists, null is returned.
            bitmap = Bitmap.createBitmap(DensityUtils.screenWidth, DensityUtils.screenWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(DrawableUtil.getColorByPinyin(PinYinUtil.getInstance().getFullPinYin(name)));

            canvas.drawRect(0, 0, DensityUtils.screenWidth, DensityUtils.screenWidth, paint);

            Bitmap defaultPaint = PictureUtil.getZoomImageByMatrix(BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default),
                    DensityUtils.screenWidth, DensityUtils.screenWidth, true);

            canvas.drawBitmap(defaultPaint, 0, 0, null);

            canvas.save();
            // The scaled overlay is recycled once its pixels are drawn into the result bitmap.
            if (!defaultPaint.isRecycled()) {
                defaultPaint.recycle();
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_person_image);

        // initData must run before loadImage, which reads avatar and name; initView must run
        // before it too, for the views.
        initData();
        initView();
        loadImage();
    }

    private void loadImage() {
        //编辑之后
        if (FileUtil.isFileExists(cropFilePath)) {
            progressBar.setVisibility(View.GONE);
            image.setImageBitmap(PictureUtil.getImage(cropFilePath));
            // Cleared so later calls fall back to the avatar URL or placeholder.
            cropFilePath = "";
        } else {
            if (TextUtils.isEmpty(avatar)) { //默认头像
                progressBar.setVisibility(View.GONE);
                image.setImageBitmap(createBitmapByName(name));
            } else { //显示头像
                // Checked before loading starts: a cached image never shows the progress ring, and
                // the callbacks below only undo the ring when it was started.
                final Boolean haveCache = DiskCacheUtils.findInCache(avatar, MyApplication.getInstance().imageLoader.getDiskCache()) != null;
                DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                        .cacheOnDisc(true)
                        .showImageOnFail(R.drawable.ic_picture_preview_loadfailed)
                        .build();
                MyApplication.getInstance().imageLoader.displayImage(avatar, image, imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (haveCache) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(0);
                            mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Stops the timed progress loop and hides the ring only if this load
                        // started it.
                        if (!haveCache && progressBar.getVisibility() == View.VISIBLE) {
                            mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                            progressBar.setVisibility(View.GONE);
                        }
                        // The toast adds the failure type in brackets after the generic message.
                        ToastUtil.showToastDefault(getString(R.string.image_load_fail) + "(" + failReason.getType() + ")");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (!haveCache && progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setProgress(100);
                            mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (!haveCache && progressBar.getVisibility() == View.VISIBLE) {
                            mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            avatar = StringUtils.getNoneNullString(intent.getStringExtra("avatar"));
            name = StringUtils.getNoneNullString(intent.getStringExtra("name"));
            // -1 stands for a missing value, matching the preference default used after an upload.
            sex = intent.getIntExtra("sex", -1);
        }
    }

    private void initView() {
        initHead();

        image = (PhotoView) findViewById(R.id.image);
        progressBar = (RoundProgressBarWidthNumber) findViewById(R.id.progress_bar);
    }

    private void initHead() {
        setHeadViewVisibility(View.GONE);
        // The shared header is hidden; the layout's own myHead view supplies the back button,
        // which calls onLeftButtonClick.
        ly_left = (TextView) ((RelativeLayout) findViewById(R.id.myHead)).findViewById(R.id.ly_left);
        ly_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonClick();
            }
        });

        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the picker for an editable photo, sized square at screen width, passed
                // under the "config" extra; the result returns with REQUEST_CODE_TAKE_PHOTO.
                PhotoConfig photoConfig = new PhotoConfig();
                photoConfig.setAllowEdit(true);//是否可编辑
                photoConfig.setTargetHeight(DensityUtils.screenWidth);//自定义拍照图片高度
                photoConfig.setTargetWidth(DensityUtils.screenWidth);//自定义拍照图片宽度
                Bundle extras = new Bundle();
                extras.putParcelable("config", photoConfig);
                CommonUtils.launchActivityForResult(EditPersonImageActivity.this, PhotoSelectorActivity.class, extras, REQUEST_CODE_TAKE_PHOTO);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            // 获取单张
            cropFilePath = StringUtils.getNoneNullString(data.getStringExtra("cropPath"));
            String base64String = PictureUtil.bitmapToString(cropFilePath, 300);

            // Sends name and sex unchanged along with the encoded image. On a false return only
            // the no-network toast appears, and cropFilePath stays set.
            if(!SettingV3HttpService.editInfo(this, mHandler, name, base64String, sex)) {
                ToastUtil.showToastDefault(R.string.no_net);
            }else {
                showProgressDialog(getString(R.string.edit_self_image_uploading));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
