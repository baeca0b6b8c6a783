/*
 * A Cordova plugin that opens the image or image-and-video picker, answers the page with the
 * picked files as local ids, and converts between those ids and file paths. execute stores the
 * callback context and hands the arguments to the parse utility. onActivityResult then answers
 * that stored context once and clears it, so each pick needs its own execute call. uploadImageV2
 * uploads a file either through the asynchronous V2 call or on a new thread, and reports through
 * the given ResultCall.
 */
package org.apache.cordova.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrevio.common.util.BaseFileUtils;
import com.zalrevio.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片/视频选择插件，以及本地资源 id 与文件路径的转换、文件上传
 */
public class CameraLauncher extends CordovaPlugin {

    /**
     * 选择模式：图片、视频、图片和视频
     */
    public enum Mode {
        IMG(0),
        VIDEO(1),
        ALL(2);

        /**
         * The number each mode carries, read back through value().
         */
        private int value;

        Mode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * The page sees local files only through ids of this form.
     */
    private static final String LOCAL_ID_PREFIX = "wzslocalresource://";

    /**
     * The context of the pick in progress. execute sets it and onActivityResult clears it after
     * answering, so a result that arrives with no pick pending is ignored.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equalsIgnoreCase("chooseImage")) {
            this.callbackContext = callbackContext;
            // chooseImage passes the whole argument array to the parser, whereas chooseImageVideo
            // reads only its first element.
            ChooseImageOrVideoParseUtil.INSTANCE.parseChooseImage(args, new PhotoConfig(), this, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("chooseImageVideo")) {
            this.callbackContext = callbackContext;
            JSONObject param = args.optJSONObject(0);
            // A missing or non-object first argument becomes an empty object, so the parser is
            // never given null.
            ChooseImageOrVideoParseUtil.INSTANCE.parseChooseImageVideo(param != null ? param : new JSONObject(), new PhotoConfig(), this, callbackContext);
            return true;
        }
        // Any other action returns false, which Cordova reports to the page as an invalid action.
        return false;
    }

    /**
     * 256 answers chooseImage, 257 chooseImageVideo. The picked files go back as localIds;
     * cancelling answers code 0 with no ids.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == 256 || requestCode == 257) && callbackContext != null) {
            try {
                JSONObject result = new JSONObject();
                JSONArray localIds = new JSONArray();
                boolean isOriginal = false;
                // A cancelled picker or a null intent goes straight to the answer, with empty
                // localIds and isOriginal false.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Bundle bundle = intent.getBundleExtra("result");
                    if (bundle != null) {
                        isOriginal = bundle.getBoolean("isOriginal", false);
                        ArrayList<String> paths = bundle.getStringArrayList("paths");
                        if (paths != null) {
                            for (String path : paths) {
                                // Empty entries are skipped instead of becoming ids that hold only
                                // the prefix.
                                if (!TextUtils.isEmpty(path)) {
                                    localIds.put(pathToLocalId(path));
                                }
                            }
                        }
                    }
                }
                result.put("code", 0);
                result.put("message", "");
                result.put("localIds", localIds);
                result.put("isOriginal", isOriginal);
                callbackContext.success(result);
            } catch (Exception e) {
                // If building the answer throws, the page gets the exception text as an error
                // instead.
                callbackContext.error(e.toString());
            }
            // Cleared after either answer, so a later result for the same request code finds no
            // context and is not sent.
            callbackContext = null;
        }
    }

    public static String pathToLocalId(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return LOCAL_ID_PREFIX + path;
    }

    /**
     * An id without the prefix is taken as a path already.
     */
    public static String localIdToPath(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return "";
        }
        return localId.startsWith(LOCAL_ID_PREFIX) ? localId.substring(LOCAL_ID_PREFIX.length()) : localId;
    }

    /**
     * Uploads filePath to OSS under a key made of the file's MD5 and suffix. The result reaches
     * resultCall as FileUploadUtil's V2 upload reports it (code 0 progress, 1 done, -1 failed);
     * sync uploads in one blocking put on a worker thread and reports no progress, and progress
     * false turns progress reports off.
     */
    public static void uploadImageV2(Context context, int fileType, String projectCode, int isOriginal, boolean sync,
                                     String filePath, boolean progress, int interval, FileUploadUtil.ResultCall resultCall) {
        // Made the same way as the picker's ids, so the page can match an upload result to the
        // file it picked.
        final String localId = pathToLocalId(filePath);
        final FileUploadUtil uploadUtil = new FileUploadUtil();
        // appendObjectKey places the MD5-and-suffix name under projectCode; the sync branch later
        // derives the server URL from this same key.
        final String objectKey = uploadUtil.appendObjectKey(projectCode,
                FileUtil.getFileMD5(new File(filePath)) + "." + BaseFileUtils.parseFileSuffix(filePath));
        // Passed unchanged to both upload calls.
        final int maxK = 300;
        if (!sync) {
            uploadUtil.uploadDataToAliYunV2(fileType, projectCode, filePath, localId, objectKey, isOriginal, maxK,
                    progress ? interval : -1, resultCall);
            return;
        }
        new Thread(() -> {
            // Runs on the new thread, so resultCall's methods are also called on that thread, not
            // on the caller's.
            UploadResult uploadResult = uploadUtil.uploadDataToAliYun(fileType, projectCode, filePath, objectKey, isOriginal, maxK);
            try {
                JSONObject data = new JSONObject();
                if (uploadResult.isSuccess) {
                    data.put("code", 1);
                    data.put("localResourceId", localId);
                    // Built from the same objectKey the upload used.
                    data.put("serverUrl", FileUploadUtil.getRemoteUrl(objectKey));
                    data.put("progress", 100);
                    if (resultCall != null) resultCall.onSuccess(data);
                } else {
                    data.put("code", -1);
                    data.put("message", uploadResult.info);
                    if (resultCall != null) resultCall.onFailure(data);
                }
            } catch (Exception e) {
                // If building the JSON throws, the exception is only printed and neither callback
                // runs.
                e.printStackTrace();
            }
        }).start();
    }
}
