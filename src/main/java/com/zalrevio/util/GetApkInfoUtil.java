/*
 * Helpers for APK files: read package info from an archive path, read this app's version name,
 * derive a file name from a path, and rename a file. Failures come back as null or false.
 */
package com.zalrevio.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalrevio.common.util.LogUtil;

import java.io.File;

public class GetApkInfoUtil {
    private static final String TAG="GetApkInfoUtil";
    /**
     * 获取下载到本地的apk包的信息
     */
    public static PackageInfo getLocalApkInfo(Context context,String apkPath,PackageManager pm){
        PackageInfo pinfo = null;
        try {
            // GET_ACTIVITIES also fills in the archive's activities. The result is null when the
            // archive cannot be parsed or the call throws.
            pinfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            LogUtil.i(TAG, "获取包名信息失败");
        }
        return pinfo;
    }

    /**
     * 本应用的版本名，取不到时为 null
     */
    public static String getAppVersion(Context context){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.i(TAG, "获取版本名失败");
            return null;
        }
    }

    public static String getApkFileName(String apkPath){
        if(apkPath!=null&&apkPath.length()>0){
            // Keeps the text after the last '/' and drops the final four characters. For example,
            // "/sdcard/dl/app.apk" gives "app". That last segment must be at least four characters
            // long, or substring throws.
            return apkPath.substring(apkPath.lastIndexOf("/")+1,apkPath.length()-4);
        }
        return null;
    }

    /**
     * 文件重命名
     *
     * @param apkPath 原文件路径
     * @param oldname 目标文件路径
     */

    public static Boolean fileRename(String apkPath,String oldname){
        try{
            File apk = new File(apkPath);
            // renameTo reports failure by returning false rather than by throwing. oldname is used
            // as the destination path.
            return apk.renameTo(new File(oldname));
        }catch (Exception e){
            LogUtil.i(TAG,"重命名失败");
        }
        return false;
    }
}
