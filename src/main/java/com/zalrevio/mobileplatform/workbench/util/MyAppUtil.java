/*
 * Static helpers that read this app's package info and manifest meta-data through the
 * PackageManager, clear its notifications, and load network images into ImageViews with Universal
 * Image Loader. Package lookups that fail are logged and turned into empty strings or default
 * values instead of throwing.
 */
package com.zalrevio.mobileplatform.workbench.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.util.LogUtil;

/**
 * 应用信息（版本、meta-data）、通知与图片显示
 */
public class MyAppUtil {
    private static final String TAG = "MyAppUtil";

    /**
     * Uses the context held by MySoftCommonDataManager. Any exception is logged and yields null,
     * which the public getters turn into "".
     */
    private static PackageInfo getPackageInfo() {
        Context context = MySoftCommonDataManager.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.i(TAG, e);
            return null;
        }
    }

    /**
     * 版本名，如 1.0.0
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // A manifest without a versionName also gives "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 构建号（versionCode）
     */
    public static String getBuildNo() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * 版本名加构建号，如 1.0.0.12
     */
    public static String getExactVersionName() {
        return getVersionName() + "." + getBuildNo();
    }

    /**
     * 引导页的版本：每个版本的引导页只显示一次
     */
    public static String getGuidePageVersion() {
        // Tied to the version name only, so a new build number alone does not show the guide
        // again.
        return getVersionName();
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * versionCode 是否比已安装的 packageName 新（未安装时为 true）
     */
    public static boolean isNew(Context context, int versionCode, String packageName) {
        // A package that is not installed throws NameNotFoundException and counts as new. With 12
        // installed, versionCode 12 gives false and 13 gives true.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return versionCode > info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    private static Bundle getMetaData(Context context) {
        try {
            // Without GET_META_DATA the returned ApplicationInfo has no metaData bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            LogUtil.i(TAG, e);
            return null;
        }
    }

    public static int getMetaDataInt(Context context, String key, int defaultValue) {
        Bundle metaData = getMetaData(context);
        // A missing bundle or a missing key both give defaultValue.
        return metaData == null ? defaultValue : metaData.getInt(key, defaultValue);
    }

    public static boolean getMetaDataBoolean(Context context, String key, boolean defaultValue) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? defaultValue : metaData.getBoolean(key, defaultValue);
    }

    /**
     * 清除本应用的所有通知
     */
    public static void cancelAllNotification() {
        Context context = MySoftCommonDataManager.getInstance().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * 显示网络图片
     *
     * @param showImageOnLoading 加载中的图
     * @param showImageForEmpty  地址为空或加载失败时的图
     * @param round              圆角（dp），0 为直角
     * @param isGray             是否置灰显示
     */
    public static void displayImageView(int showImageOnLoading, int showImageForEmpty, ImageView imageView, String imgUrl, float round, boolean isGray) {
        if (imageView == null) {
            return;
        }
        // One placeholder is used for both an empty URL and a failed load; images are cached in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(showImageOnLoading)
                .showImageForEmptyUri(showImageForEmpty)
                .showImageOnFail(showImageForEmpty)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(round > 0 ? new RoundedBitmapDisplayer((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, round,
                        imageView.getResources().getDisplayMetrics())) : new SimpleBitmapDisplayer())
                .build();
        // Saturation 0 renders the image in grey.
        if (isGray) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            // Clearing the filter stops a view that was greyed earlier, such as a reused list row,
            // from staying grey.
            imageView.clearColorFilter();
        }
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }
}
