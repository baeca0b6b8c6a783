/*
 * Shows a feedback dialog that starts with a screenshot of the current screen, lets the user add
 * or remove up to three pictures in a grid, and submits the text with image URLs. The imageBean
 * list drives the grid: picture entries come first, then at most one add tile at the end, and
 * haveAdd records whether that tile is present. Picking goes through startActivityForResult on the
 * host activity, so that activity must pass its results to onActivityResult here. On submit each
 * picture is queued as an upload task, the upload service is started, and the computed remote URLs
 * are sent through FeedBackHttpService.
 */
package com.zalrevio.mobileplatform.shakefeedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.BaseFileUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.entity.UploadPhotoTask;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.graffiti.util.GraffitiUtil;
import com.zalrevio.mobileplatform.service.UploadService;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.SoftKeyboardUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.BasePhotoPreviewActivity;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.cordova.camera.FileUploadUtil;
import org.apache.cordova.camera.PhotoConfig;

public class ShakeFeedBackPanel {

    /**
     * Request code for the picture selector; onActivityResult ignores results with any other code.
     */
    private final static int FEED_BACK_CHOOSE_IMG = 0x181;

    /**
     * App code used both to build each upload object key and as the appCode of each upload task.
     */
    private final static String YZS_CODE = "20000";

    /**
     * Kinds of grid entries; value() is the int stored in FeedBackImage.type and compared by the
     * adapter, the upload loop and preview.
     */
    enum Type {

        IMAGE(0),

        ADD(1);

        private int value = 0;

        Type(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Holds the host activity without keeping it alive; each path that needs it goes through
     * getActivity() and stops when that returns null.
     */
    private WeakReference<Activity> weakReference;

    private Activity getActivity() {
        return weakReference != null ? weakReference.get() : null;
    }

    private AlertDialog dialog;

    /**
     * True while the add tile sits at the end of imageBean; removeAdd relies on that tile being
     * the last entry.
     */
    private boolean haveAdd = false;

    private ImageView close;

    private EditText feedbackTxt;

    private RecyclerView imageList;

    private TextView submit;

    /**
     * Used both as the grid column count and as the picture limit, so all pictures fit in one row.
     */
    private final static int COLUMN_ROW = 3;

    private MyAdapter adapter;

    /**
     * Grid model: picture entries followed by at most one ADD entry at the end, e.g. [screenshot,
     * picked, ADD].
     */
    private ArrayList<FeedBackImage> imageBean = new ArrayList<>();

    /**
     * Taken from the latest picker result and applied to every upload task at submit, the
     * screenshot included.
     */
    private boolean isOriginal = false;

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnFail(R.drawable.ic_picture_preview_loadfailed)
            .build();

    /**
     * Takes a screenshot first and builds the dialog only inside its callback, so a successful
     * screenshot becomes the first grid entry. The activity is checked again in the callback
     * because it may have been released while the screenshot ran.
     */
    private void initViewAndShow(final Activity activity) {

        if (activity == null) {
            return;
        }

        weakReference = new WeakReference<>(activity);

        if (getActivity() == null) {
            return;
        }

        GraffitiUtil.screenShot(getActivity(), GraffitiUtil.relativePath(), false, new GraffitiUtil.ResultCallBack() {
            @Override
            public void onResult(boolean success, String imagePath) {
                if (getActivity() == null) {
                    return;
                }

                // Each showing starts from an empty list, so pictures from an earlier dialog are
                // not kept; if the screenshot fails the grid holds only the add tile.
                imageBean.clear();

                if (success) {
                    imageBean.add(generateDefaultScreen(imagePath));
                }

                insertAdd();

                dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setCanceledOnTouchOutside(false);
                // Window size, gravity and content are set after show(), and the layout views can
                // be looked up only after setContentView.
                dialog.show();

                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);
                window.setContentView(R.layout.view_shake_feed_back);
                // Clearing these flags lets the EditText take focus and bring up the soft
                // keyboard; the keyboard stays hidden until the field is tapped, and the window
                // pans rather than resizes.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                close = (ImageView) dialog.findViewById(com.hyphenate.easeui.R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

                feedbackTxt = (EditText) dialog.findViewById(R.id.feedbackTxt);
                imageList = (RecyclerView) dialog.findViewById(R.id.imageList);
                imageList.setLayoutManager(new GridLayoutManager(getActivity(), COLUMN_ROW));
                adapter = new MyAdapter();
                imageList.setAdapter(adapter);

                submit = (TextView) dialog.findViewById(R.id.submit);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: non-empty trimmed text, then a network connection,
                        // then a live activity; each failure stops before anything is queued.
                        String text = feedbackTxt.getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            ToastUtil.showToastDefault(R.string.please_input_feed_content);
                            return;
                        }

                        if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
                            ToastUtil.showToastDefault(R.string.no_net);
                            return;
                        }

                        if (getActivity() == null) {
                            return;
                        }

                        // Queues the uploads and returns their remote URLs without waiting for any
                        // upload, so the feedback is sent right away with those URLs.
                        ArrayList<String> list = startAsynUploadImage();

                        FeedBackHttpService.sendFeedBack(getActivity(), text, list);

                        dismiss();
                    }
                });
            }
        });

    }

    class MyAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(MySoftDataManager.getInstance().getContext()).inflate(R.layout.view_shake_feed_back_image_item, viewGroup, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int index) {

            // The position is captured for the click listeners below, which later use it as the
            // index into imageBean.
            final int position = holder.getAdapterPosition();

            // Holders are recycled, so visibility, bitmap and listeners are reset before binding;
            // an out-of-range or null entry leaves the cell empty.
            holder.roundImage.setImageBitmap(null);
            holder.roundImage.setOnClickListener(null);
            holder.roundImage.setVisibility(View.GONE);

            holder.normalImage.setOnClickListener(null);
            holder.normalImage.setVisibility(View.GONE);

            holder.delete.setVisibility(View.GONE);
            holder.delete.setOnClickListener(null);

            if (!ListUtil.isNotOutOfBounds(imageBean, position)) {
                return;
            }

            final FeedBackImage imageItem = imageBean.get(position);
            if (imageItem == null) {
                return;
            }

            if (imageItem.type == Type.IMAGE.value()) {

                String imagePath = StringUtils.getNoneNullString(imageItem.imagePath).startsWith("file://") ? imageItem.imagePath : "file://" + imageItem.imagePath;

                holder.roundImage.setVisibility(View.VISIBLE);
                holder.roundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preview(position);
                    }
                });

                holder.delete.setVisibility(View.VISIBLE);
                ViewUtil.enlargeClickRect(holder.delete);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing a picture frees a slot, so the add tile is appended again if it
                        // was absent because the grid was full, e.g. three pictures become two
                        // pictures plus ADD.
                        imageBean.remove(position);

                        if (!haveAdd) {
                            insertAdd();
                        }

                        notifyDataSetChanged();
                    }
                });

                MyApplication.getInstance().imageLoader.displayImage(imagePath,
                        holder.roundImage,
                        options);

            } else {

                holder.normalImage.setVisibility(View.VISIBLE);
                holder.normalImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (getActivity() == null) {
                            return;
                        }

                        PhotoConfig config = new PhotoConfig();
                        config.setAllowEdit(false);
                        // imageBean includes the add tile here, so the limit passed to the picker
                        // is the number of free slots: with one picture plus ADD the size is 2,
                        // and 3 - 2 + 1 = 2.
                        config.setMaxCount(COLUMN_ROW - imageBean.size() + 1);

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PhotoSelectorActivity.class);
                        intent.putExtra("config", config);
                        getActivity().startActivityForResult(intent, FEED_BACK_CHOOSE_IMG);
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list shows no cells.
            return ListUtil.isEmpty(imageBean) ? 0 : imageBean.size();
        }

    }

    class Holder extends RecyclerView.ViewHolder {

        private RoundedImageView roundImage;

        private ImageView normalImage;

        private ImageView delete;

        public Holder(View itemView) {
            super(itemView);

            roundImage = (RoundedImageView) itemView.findViewById(R.id.roundImage);
            normalImage = (ImageView) itemView.findViewById(R.id.normalImage);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

    }

    /**
     * For each picture, the object key is built from the file's MD5 plus its suffix under
     * YZS_CODE, and the remote URL is derived from that key rather than from an upload result.
     * Each task, with a maxK of 300 and the current isOriginal flag, is saved before the upload
     * service is started; the add tile is skipped. URLs come back in grid order.
     */
    private ArrayList<String> startAsynUploadImage() {

        ArrayList<String> urls = new ArrayList<>();

        for (FeedBackImage imageData : imageBean) {

            if (imageData != null && imageData.type == Type.IMAGE.value()) {

                String file_md5 = FileUtil.getFileMD5(new File(imageData.imagePath)) + "." + BaseFileUtils.parseFileSuffix(imageData.imagePath);

                String objectKey = new FileUploadUtil().appendObjectKey(YZS_CODE, file_md5);

                String url = FileUploadUtil.getRemoteUrl(objectKey);

                UploadPhotoTask uploadPhotoTask = new UploadPhotoTask();

                uploadPhotoTask.appCode = YZS_CODE;
                uploadPhotoTask.maxK = 300;
                uploadPhotoTask.objectKey = objectKey;
                uploadPhotoTask.filePath = imageData.imagePath;
                uploadPhotoTask.isOriginal = isOriginal ? 1 : 0;

                uploadPhotoTask.save();

                urls.add(url);
            }

        }

        // The service is started once, after all tasks are saved; if starting it throws, the URL
        // list is still returned.
        try {
            if (getActivity() != null) {
                getActivity().startService(new Intent(getActivity(), UploadService.class));
            }
        } catch (Exception e) {

        }

        return urls;
    }

    /**
     * index is the adapter position. Since the add tile is always last, picture positions match
     * indices in the picture-only list built here, and an index outside that list opens nothing.
     */
    private void preview(int index) {

        if (getActivity() == null) {
            return;
        }

        ArrayList<PhotoModel> photoModelArrayList = new ArrayList<>();

        for (FeedBackImage imageData : imageBean) {

            if (imageData != null && imageData.type == Type.IMAGE.value() && !TextUtils.isEmpty(imageData.imagePath)) {

                PhotoModel ziyuanPhoto = new PhotoModel();
                ziyuanPhoto.setImagePath(imageData.imagePath);

                photoModelArrayList.add(ziyuanPhoto);
            }

        }

        if (index >= 0 && index < photoModelArrayList.size()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("photos", photoModelArrayList);
            bundle.putInt("position", index);
            bundle.putInt("showMode", BasePhotoPreviewActivity.ShowMode.CHECK.value());
            bundle.putInt("previewMode", BasePhotoPreviewActivity.PreviewMode.PLUGIN.value());
            CommonUtils.launchActivity(getActivity(), PhotoPreviewActivity.class, bundle);
        }
    }


    /**
     * Only an OK result with request code FEED_BACK_CHOOSE_IMG and a result bundle is handled. The
     * add tile is removed first so new pictures follow the existing ones, and it is added back
     * only while fewer than COLUMN_ROW entries remain; e.g. one picture plus two picked gives
     * three entries and no add tile.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == FEED_BACK_CHOOSE_IMG) {

                if (data != null) {

                    Bundle resultBundle = data.getBundleExtra("result");

                    if (resultBundle != null) {
                        ArrayList<String> photoRetList = resultBundle.getStringArrayList("paths");

                        // Read before the empty check, so even an empty pick changes the
                        // original-size choice used at submit.
                        isOriginal = resultBundle.getBoolean("isOriginal", false);

                        if (!ListUtil.isEmpty(photoRetList)) {

                            if (haveAdd) {
                                removeAdd();
                            }

                            for (String uri : photoRetList) {
                                // Empty paths are skipped.
                                if (!TextUtils.isEmpty(uri)) {

                                    FeedBackImage imageData = new FeedBackImage();
                                    imageData.type = Type.IMAGE.value();
                                    imageData.imagePath = uri;
                                    imageBean.add(imageData);

                                }
                            }

                            if (imageBean.size() < COLUMN_ROW) {
                                insertAdd();
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Any exception thrown while the panel is being set up is caught here, so this method does not
     * throw.
     */
    public void showPanel(Activity fromActivity) {
        try {
            initViewAndShow(fromActivity);
        } catch (Exception e) {

        }
    }

    /**
     * False before the first show and after dismiss, since dismiss clears the dialog reference.
     */
    public boolean isShow() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Hides the keyboard first, then dismisses and drops the dialog; a dialog that is not showing
     * is left as it is.
     */
    private void dismiss() {
        SoftKeyboardUtil.hideSoftKeyboard(getActivity());
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    //插入新增
    private void insertAdd() {
        // Appends at the end, keeping the add tile last as removeAdd and preview expect.
        FeedBackImage imageData = new FeedBackImage();
        imageData.type = Type.ADD.value();
        imageBean.add(imageBean.size(), imageData);
        haveAdd = true;
    }

    //移除新增
    private void removeAdd() {
        // Removes the last entry without checking its type; the only caller does so while haveAdd
        // is true.
        if (!ListUtil.isEmpty(imageBean)) {
            imageBean.remove(imageBean.size() - 1);
            haveAdd = false;
        }
    }

    /**
     * Wraps the screenshot path as a picture entry, with the path made non-null.
     */
    private FeedBackImage generateDefaultScreen(String path) {
        FeedBackImage imageData = new FeedBackImage();
        imageData.type = Type.IMAGE.value();
        imageData.imagePath = StringUtils.getNoneNullString(path);
        return imageData;
    }
}
