/*
 * Cordova plugin that serves two JavaScript actions: uploading a local file and previewing a
 * remote one. For uploadFile it turns the caller's localId into a path through CameraLauncher,
 * checks that the file exists, then passes the upload to CameraLauncher.uploadImageV2 and relays
 * progress, success and failure through the same CallbackContext. For filePreview it accepts only
 * an http or https URL, works out the file extension and opens either the photo previewer or the
 * file reader activity. A matched action returns true even when it reports a parameter error; any
 * other action returns false.
 */
package org.apache.cordova.MFile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrevio.common.util.BaseFileUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.file.activity.FileReaderPreActivity;
import com.zalrevio.mobileplatform.file.entity.FileInfo;
import com.zalrevio.mobileplatform.file.util.FileReaderHelper;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.UriCodecUtil;
import com.zalrevio.weizhushou.R;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.BasePhotoPreviewActivity;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginUtils;
import org.apache.cordova.camera.CameraLauncher;
import org.apache.cordova.camera.FileUploadUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class MFile extends CordovaPlugin {

    /**
     * uploadFile passes FILE's value 1 as the upload type argument of uploadImageV2.
     */
    public enum UPLOAD_TYPE {

        IMAGE(0),
        FILE(1);

        private int value = 0;

        UPLOAD_TYPE(int v) {
            this.value = v;
        }

        public int value() {
            return value;
        }
    }

    public MFile() {
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) {
        if (action.equalsIgnoreCase("uploadFile")) {
            JSONObject objVal = args.optJSONObject(0);
            String appCode = "";
            boolean sync = false;
            String localId = "";
            int timeout = 1000;
            if (objVal != null) {
                appCode = objVal.optString("appCode", "");
                sync = objVal.optBoolean("sync", false);
                localId = objVal.optString("localId", "");
                // The timeout comes from the interval key and is raised to at least 1000, so 300
                // becomes 1000 while 2500 stays.
                timeout = objVal.optInt("interval", 1000);
                if (timeout < 1000) {
                    timeout = 1000;
                }
            }

            // If no file exists at the resolved path, the caller receives code -1 with the
            // parameter-error text and no upload starts.
            String local = CameraLauncher.localIdToPath(StringUtils.getNoneNullString(localId));
            if (!FileUtil.isFileExists(local)) {
                if (callbackContext != null) {
                    callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
                }
                return true;
            }
            CameraLauncher.uploadImageV2(cordova.getActivity(), UPLOAD_TYPE.FILE.value(), appCode, 0, sync, local, true, timeout, new FileUploadUtil.ResultCall() {
                @Override
                public void onProgress(JSONObject progressJson) {
                    // Progress updates go out as OK with the trailing flag true, while the final
                    // success and failure calls pass false.
                    PluginUtils.sendCallBack(callbackContext, PluginResult.Status.OK, progressJson, true);
                }

                @Override
                public void onSuccess(JSONObject responseJson) {
                    PluginUtils.sendCallBack(callbackContext, PluginResult.Status.OK, responseJson, false);
                }

                @Override
                public void onFailure(JSONObject errorJson) {
                    PluginUtils.sendCallBack(callbackContext, PluginResult.Status.ERROR, errorJson, false);
                }
            });
            return true;
        }else if(action.equalsIgnoreCase("filePreview")){
            JSONObject objVal = args.optJSONObject(0);
            String fileUrl = "";
            String fileName = "";
            String markFileExtension = "";
            String downLoadBtnName = "";
            Long fileSize = 0L;
            if(objVal != null) {
                fileUrl = objVal.optString("fileUrl", "");
                fileName = objVal.optString("fileName", "");
                markFileExtension = objVal.optString("fileExtension", "");
                fileSize = objVal.optLong("fileSize", 0L);
                downLoadBtnName = objVal.optString("downloadBtnName", "");
            }
            if(TextUtils.isEmpty(fileUrl) || (!fileUrl.startsWith("http://") && !fileUrl.startsWith("https://"))){
                if (callbackContext != null) {
                    callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
                }
                return true;
            }
            // The extension falls back from the explicit fileExtension to the suffix of fileName,
            // then to the suffix of fileUrl; an empty extension with name report.pdf yields the
            // suffix taken from report.pdf.
            String fileExtension = markFileExtension;
            if(TextUtils.isEmpty(fileExtension)){
                fileExtension = BaseFileUtils.parseFileSuffix(fileName);
            }
            if(TextUtils.isEmpty(fileExtension)){
                fileExtension = BaseFileUtils.parseFileSuffix(fileUrl);
            }
            // Supported images under 5 MB open in the photo viewer, everything else in the file reader
            if(FileReaderHelper.INSTANCE.getSupportImg().contains(fileExtension) && fileSize < 5 * 1024 * 1024){
                // The size limit is strictly below 5242880 bytes, and fileSize defaults to 0, so a
                // supported image sent without fileSize opens in the photo viewer.
                List<PhotoModel> photoList = new ArrayList<>();
                PhotoModel photo = new PhotoModel();
                photo.setImagePath(UriCodecUtil.dealUrl(fileUrl));
                photoList.add(photo);
                Bundle photoBundle = new Bundle();
                // The list is cast to ArrayList because putSerializable needs a Serializable and
                // the List type is not one.
                photoBundle.putSerializable("photos", (ArrayList) photoList);
                photoBundle.putInt("position", 0);
                photoBundle.putInt("showMode", BasePhotoPreviewActivity.ShowMode.CHECK.value());
                photoBundle.putInt("previewMode", BasePhotoPreviewActivity.PreviewMode.PLUGIN.value());
                CommonUtils.launchActivity(cordova.getActivity(), PhotoPreviewActivity.class, photoBundle);
            }else{
                Intent intent = new Intent(cordova.getActivity(), FileReaderPreActivity.class);
                // The file reader gets the URL without dealUrl processing, together with the name,
                // resolved extension, size and download button label.
                intent.putExtra("fileInfo",new FileInfo(fileUrl, fileName,fileExtension, fileSize,downLoadBtnName));
                cordova.getActivity().startActivity(intent);
            }
            // Code 0 is sent right after the launch, without waiting for the user to view or close
            // the preview.
            if (callbackContext != null) {
                callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0,""));
            }
            return true;
        }
        return false;
    }
}
