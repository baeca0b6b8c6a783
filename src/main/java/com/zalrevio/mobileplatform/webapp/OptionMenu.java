/*
 * Shows a dialog listing actions for one image and carries out the chosen one. The caller passes a
 * list of integer codes matching MenuText values, and the image URL or file path. onCreate sets
 * the layout and then binds a RecyclerView whose adapter turns each code into a row. Each row's
 * click dismisses the dialog and then does one of three things: copy the image into the public
 * DCIM/wzs folder, open ImageActivity on the URL, or decode a QR code from the image and hand the
 * text to a handler by type. The saving and scanning steps do their blocking work on a new thread
 * and post their results back through the context, so that context must be an Activity.
 */
package com.zalrevio.mobileplatform.webapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.zxing.Result;
import com.zalrevio.app.zxing.QRCodeResultHandler;
import com.zalrevio.app.zxing.QRCodeUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.PermissionUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.activity.ImageActivity;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;

public class OptionMenu extends AlertDialog {

    /**
     * Codes that callers put in the menu list; a row compares its entry with value(), so a list
     * [0, 2] gives a save row and a scan row, while an unknown code leaves that row's text and
     * click unset.
     */
    public static enum MenuText {
        SAVE_IMAGE(0),
        LOOK_BIG_IMAGE(1),
        SCAN_2D_CODE(2);

        private int value = 0;

        private MenuText(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private Context context;
    private RecyclerView recyclerView;
    private ArrayList<Integer> menu;
    /**
     * Used only by the scan action's synchronous load, so the image is cached on disk and EXIF
     * orientation is applied before QR decoding.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).build();
    private String imageUrl;

    public OptionMenu(Context context, ArrayList<Integer> menu, String imageUrl) {
        super(context);
        this.context = context;
        // A null menu becomes an empty list, so getItemCount returns 0 and no rows are built.
        this.menu = (menu == null) ? new ArrayList<Integer>() : menu;
        this.imageUrl = StringUtils.getNoneNullString(imageUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before updateView, because updateView looks up the RecyclerView
        // inside it.
        setContentView(R.layout.webview_long_click_menu);
        updateView();
    }

    private void updateView() {
        recyclerView = (RecyclerView) findViewById(com.zalrevio.common.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new MyAdapter());
    }

    /**
     * 好比ListView的adapter
     */
    class MyAdapter extends RecyclerView.Adapter<Holder> {

        //RecyclerView创建ViewHolder的回调
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = getLayoutInflater().inflate(R.layout.webview_long_click_menu_item, parent, false);
            Holder holder = new Holder(inflate);
            return holder;
        }

        //RecyclerView绑定ViewHolder的回调，复写的onBindViewHolder有2个
        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            // Rows are only bound for positions that exist in menu, and only when a holder is
            // present.
            if (ListUtil.isNotOutOfBounds(menu, position) && holder != null) {
                // The background depends on position; with 3 items, row 0 gets the top shape, row
                // 1 the middle one and row 2 the bottom one, and a single item takes the top
                // branch.
                if (position == 0) {
                    holder.itemView.setBackgroundResource(R.drawable.bg_multi_news_item_top);
                } else if (position == (menu.size() - 1)) {
                    holder.itemView.setBackgroundResource(R.drawable.bg_multi_news_sub_item_bottom);
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.bg_multi_news_sub_item);
                }

                // Only the last row hides its divider, so there is no line under the final entry.
                if (position == (menu.size() - 1)) {
                    holder.bottomDivider.setVisibility(View.GONE);
                } else {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                }

                if(MenuText.SAVE_IMAGE.value() == menu.get(position)) {
                    holder.button.setText(R.string.save_image);
                    holder.itemView.setOnClickListener(v -> {
                        dismiss();
                        // The storage permission is requested from the topmost activity, cast to
                        // FragmentActivity for RxPermissions; if none is found or it is finishing,
                        // the click only dismisses.
                        FragmentActivity activity = (FragmentActivity) MyActivityManager.getActivityManager().getTopActivity();
                        if (activity != null && !activity.isFinishing()) {
                            new RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe(granted -> {
                                        if (granted) {
                                            // The copy runs on a new thread because
                                            // futureTarget.get() blocks until Glide has the file.
                                            new Thread(() -> {
                                                File file = null;
                                                // http and https URLs are fetched through Glide as a
                                                // file, and any other string is used as a local
                                                // path; an exception from get leaves file null and
                                                // ends in the failure toast.
                                                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                                                    FutureTarget<File> futureTarget = Glide.with(context).asFile().load(imageUrl).submit();
                                                    if (futureTarget != null) {
                                                        try {
                                                            file = futureTarget.get();
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                } else {
                                                    file = new File(imageUrl);
                                                }

                                                String path = "";
                                                if (file != null) {
                                                    try {
                                                        final boolean isGif = FileUtil.isGifFile(file);
                                                        // The extension depends only on the GIF check, so
                                                        // every non-GIF image is saved with .png.
                                                        final String postfixName = isGif ? ".gif" : ".png";

                                                        // The name uses the current time in milliseconds,
                                                        // giving DCIM/wzs/<millis>.png; path stays empty
                                                        // unless the copy succeeds, and then the file is
                                                        // synced to the album.
                                                        final String outPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/wzs/" + System.currentTimeMillis() + postfixName;
                                                        if (FileUtil.copyFile(file, new File(outPath))) {
                                                            FileUtil.syncToAlbum(context, outPath);
                                                            path = outPath;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // A final copy is made for the lambda; an empty path
                                                // on the UI thread selects the failure toast.
                                                final String finalPath = path;
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (TextUtils.isEmpty(finalPath)) {
                                                            ToastUtil.showToastDefault(R.string.image_save_fail);
                                                        } else {
                                                            ToastUtil.showToastDefault(context.getString(R.string.image_save_to_album));
                                                        }
                                                    }
                                                });
                                            }).start();
                                        } else {
                                            // When permission is refused, a tip about the storage
                                            // permission is shown instead.
                                            PermissionUtil.showPermissionTip(activity, R.string.p_write_ext_tip, true);
                                        }
                                    });
                        }
                    });

                }else if(MenuText.LOOK_BIG_IMAGE.value() == menu.get(position)) {
                    holder.button.setText(R.string.look_big_image);
                    // ImageActivity receives the same imageUrl under the "remoteUrl" extra.
                    holder.itemView.setOnClickListener((View.OnClickListener)(v) -> {
                        OptionMenu.this.dismiss();
                        Intent intent = new Intent(OptionMenu.this.context, ImageActivity.class);
                        intent.putExtra("remoteUrl", OptionMenu.this.imageUrl);
                        OptionMenu.this.context.startActivity(intent);
                    });

                }else if(MenuText.SCAN_2D_CODE.value() == menu.get(position)) {
                    holder.button.setText(R.string.scan_2d_code);

                    holder.itemView.setOnClickListener(v -> {
                        dismiss();
                        // Loads synchronously with the disk-cached, EXIF-aware options defined
                        // above, off the main thread.
                        new Thread(() -> {
                        // If the image cannot be loaded, bitmap is null and the click ends with no
                        // message.
                        Bitmap bitmap = MyApplication.getInstance().imageLoader.loadImageSync(imageUrl, options);
                        if (bitmap != null) {
                            Result result = QRCodeUtil.decode2DCodeImage(bitmap);
                            // The bitmap is recycled right after decoding, because only the
                            // decoded text is used after this point.
                            if (!bitmap.isRecycled()) bitmap.recycle();
                            String resultData = result.getText().toString();
                            // The decoded text is classified on this thread, and the handler runs
                            // on the UI thread: LOGIN and URL have their own handlers, and every
                            // other type goes to handleText.
                            QRCodeResultHandler.QRType qrType = QRCodeUtil.checkResultType(resultData);

                            ((Activity) context).runOnUiThread(() -> {
                            switch (qrType) {
                                case LOGIN:
                                    QRCodeUtil.handleLogin((Activity) context, resultData);
                                    break;

                                case URL:
                                    QRCodeUtil.handleUrl((Activity) context, resultData);
                                    break;

                                default:
                                    QRCodeUtil.handleText((Activity) context, resultData);
                                    break;
                            }
                            });

                        }
                        }).start();
                    });
                }
            }
        }

        //RecyclerView需要数据源长度的回调
        @Override
        public int getItemCount() {
            // An empty or null menu shows no rows.
            if (ListUtil.isEmpty(menu)) return 0;
            return menu.size();
        }

    }

    /**
     * Keeps the item's label and divider views, looked up once at creation, so binding only
     * changes text, background, visibility and click.
     */
    class Holder extends RecyclerView.ViewHolder {
        public TextView button;
        public View bottomDivider;

        public Holder(View inflate) {
            super(inflate);
            initView(inflate);
        }

        private void initView(View inflate) {
            this.button = (TextView) inflate.findViewById(R.id.button);
            this.bottomDivider = inflate.findViewById(R.id.bottomDivider);
        }

    }
}
