/*
 * Downloads an upgrade APK into a download folder under external storage and installs it.
 * startDownloadApk guards a single running download with the persisted isDowning flag. It passes
 * the work to SettingV3HttpService.downloadApk with a main-thread handler that clears the flag and
 * forwards each result message to the caller's handler, and it reports 101 at once if the download
 * could not start. installApk finds the same file by version code, can check its MD5, and opens
 * the system installer.
 */
package com.zalrevio.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.mine.entity.UpgradeInfo;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.DownloadNotification;

import java.io.File;

/**
 * 升级包的下载与安装。下载中 SpfUtil 的 isDowning 为 true，结果（100 成功 / 101 失败）发给调用方的 handler。
 */
public class UpgradeUtil {

    /**
     * The name depends only on the version code, so version 57 becomes wzs_57.apk; both methods
     * build the path here so they find the same file.
     */
    private static File getApkFile(Context context, UpgradeInfo upgradeInfo) {
        return new File(FileUtil.getExternalStoragePath(context) + File.separator + "download",
                "wzs_" + upgradeInfo.getVersion_code() + ".apk");
    }

    /**
     * 下载升级包并在通知栏显示进度；已有下载在进行时只提示
     */
    public static void startDownloadApk(Context context, final Handler handler, UpgradeInfo upgradeInfo) {
        if (context == null || upgradeInfo == null) {
            return;
        }
        // The flag is shared through SpfUtil; while it is true, the method shows a toast and
        // starts nothing.
        if ((Boolean) SpfUtil.getValue("isDowning", false)) {
            ToastUtil.showToastDefault(R.string.notify_downloading);
            return;
        }
        File apkFile = getApkFile(context, upgradeInfo);
        File dir = apkFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        DownloadNotification notification = DownloadNotification.getInstance(context);
        notification.reset();
        notification.startUpdateNotification();
        // The flag is set before the download starts; resultHandler is the only place in this
        // class that clears it.
        SpfUtil.setValue("isDowning", true);
        Handler resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any message that reaches this handler clears the flag, not only 100 or 101.
                SpfUtil.setValue("isDowning", false);
                if (handler != null) {
                    // Message.obtain(msg) makes a copy, because msg is recycled after
                    // handleMessage returns and a message cannot be sent twice.
                    handler.sendMessage(Message.obtain(msg));
                }
            }
        };
        // A false return means the download never started, so 101 goes through resultHandler,
        // which clears the flag and tells the caller.
        if (!SettingV3HttpService.downloadApk(resultHandler, upgradeInfo, apkFile, notification)) {
            resultHandler.sendEmptyMessage(101);
        }
    }

    /**
     * 安装下载好的升级包
     *
     * @param checkMd5 是否先核对升级包的 MD5，不一致时删除升级包并给 handler 发 101
     */
    public static void installApk(Context context, Handler handler, UpgradeInfo upgradeInfo, boolean checkMd5) {
        if (context == null || upgradeInfo == null) {
            return;
        }
        File apkFile = getApkFile(context, upgradeInfo);
        // A missing file, or a path that is a directory, is reported as failure 101.
        if (!apkFile.isFile()) {
            if (handler != null) {
                handler.sendEmptyMessage(101);
            }
            return;
        }
        // The comparison ignores case, so digests that differ only in letter case still match.
        if (checkMd5 && !FileUtil.getFileMD5(apkFile).equalsIgnoreCase(upgradeInfo.getMd5())) {
            apkFile.delete();
            if (handler != null) {
                handler.sendEmptyMessage(101);
            }
            return;
        }
        // With no URI for the file, the install stops without telling the handler.
        Uri uri = FileUriUtil.getUriForFile(context, apkFile);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUriUtil.grantUriPermission(context, uri, intent);
        context.startActivity(intent);
    }
}
