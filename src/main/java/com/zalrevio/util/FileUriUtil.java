package com.zalrevio.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class FileUriUtil {

    /**
     * 获取文件uri，失败返回null
     * */
    public static Uri getUriForFile(Context ctx,File file){
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // The authority must match a FileProvider declared in the manifest. A mismatch, or
                // a file outside its configured paths, throws and ends as null.
                return FileProvider.getUriForFile(ctx,"com.zalrevio.weizhushou.fileProvider",file);
            }else{
                return Uri.fromFile(file);
            }
        }catch (Exception e){return null;}
    }

    public static void grantUriPermission(Context context,Uri contentUri,Intent intent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Grants are made to each package because the intent's flags reach only the activity
            // that finally handles it. The intent must already carry its action and data for
            // resolution to find matches. Below N, the intent is left unchanged.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(resInfoList != null){
                for (ResolveInfo resolveInfo: resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        }
    }
}
