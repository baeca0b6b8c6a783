/*
 * Shows a remote picture full-screen in a PopupWindow over an Activity. The constructor inflates
 * the popup layout, starts loading the image into its ImageView with the avatar drawable as
 * fallback, and stores the resulting window. toggleBigPersonImgPopUpWindow then shows it centred
 * over the activity's layout_base view, or dismisses it. Showing sets the activity window's alpha
 * to 0 and the dismiss listener sets it back to 1, so the activity is hidden only while the popup
 * is up. The Context must be an Activity, since it is cast for the inflater, the window and
 * findViewById.
 */
package com.zalrevio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.weizhushou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 在弹出窗口中加载并显示大图的工具类
 */
public class LoadBigImgUtil {

    private Context context;
    private PopupWindow mPopupWindow;

    public LoadBigImgUtil(Context context, String picUrL) {
        this.context = context;
        // The image request starts here, before the popup is first shown, so the picture may
        // already be loaded when it opens.
        mPopupWindow = initBigPersonImgPopUpWinow(picUrL);
    }

    /**
     * 初始化显示大头像的PopUpWindow
     */
    public PopupWindow initBigPersonImgPopUpWinow(String picUrL) {
        View popView = ((Activity) context).getLayoutInflater().inflate(R.layout.view_person_image_pop_up_window, null);
        ImageView big_person_img = (ImageView) popView.findViewById(R.id.big_person_img);
        RelativeLayout imgLayout = (RelativeLayout) popView.findViewById(R.id.imgLayout);
        loadBigPersonImg(context, picUrL, big_person_img, R.drawable.avatar);
        // This local shadows the field; the field receives the window only through the
        // constructor's assignment of the return value.
        final PopupWindow mPopupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup receive key events such as back.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new PaintDrawable());
        // Runs on every dismissal, whether it comes from the toggle or from the system, so the
        // window alpha is restored.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.alpha = 1.0f;
                ((Activity) context).getWindow().setAttributes(params);

            }
        });


        // Any touch on the image layout toggles the popup, which dismisses it while it is showing;
        // returning false leaves the event unconsumed.
        imgLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // view消失
                toggleBigPersonImgPopUpWindow();
                return false;
            }
        });
        return mPopupWindow;
    }

    /**
     * 显示或隐藏大头像
     */
    public void toggleBigPersonImgPopUpWindow() {
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                // Alpha 0 makes the activity behind the popup fully transparent while the popup
                // covers it.
                params.alpha = 0.0f;
                ((Activity) context).getWindow().setAttributes(params);
                // Requires the activity's layout to contain a view with the id layout_base to
                // anchor the popup.
                mPopupWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.layout_base), Gravity.CENTER, 0, 0);
            }
        }
    }

    public void loadBigPersonImg(final Context context, String url, final ImageView myView, int defaultImage) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The default image covers both an empty URL and a failed load; no scaling is applied, and
        // results are cached in memory and on disk.
        builder.showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
                .cacheOnDisc(true);
        DisplayImageOptions options = builder.build();

        MyApplication.getInstance().imageLoader.displayImage(url, myView, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {

                    LogUtil.i(getClass(), "getWidth=" + loadedImage.getWidth());
                    LogUtil.i(getClass(), "getHeight=" + loadedImage.getHeight());

                    // The cast assumes the ImageView sits in a RelativeLayout. The view becomes a
                    // square whose sides equal the screen width, and the bitmap is set as its
                    // background rather than its image, so it stretches to fill that square.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myView.getLayoutParams();
                    layoutParams.width = DensityUtils.screenWidth;
                    layoutParams.height = DensityUtils.screenWidth;
                    myView.setLayoutParams(layoutParams);

                    ViewUtil.setBackground(myView, new BitmapDrawable(context.getResources(), loadedImage));

                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }
}
