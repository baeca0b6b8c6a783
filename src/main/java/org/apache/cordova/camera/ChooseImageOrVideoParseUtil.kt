/*
 * Turns Cordova plugin arguments for picking images, or images and videos, into a PhotoConfig and
 * then starts PhotoSelectorActivity for a result through the plugin. parseChooseImage reads a
 * positional JSON array, and parseChooseImageVideo reads a keyed JSON object. Both write into the
 * caller's config in place, clamp out-of-range values and map a list of source strings to a
 * SourceType. The camera permission is requested first only when the source resolves to camera
 * alone; a denial shows a tip and reports an error through the optional callback.
 */
package org.apache.cordova.camera

import android.Manifest
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.zalrevio.common.util.PermissionUtil
import com.zalrevio.common.util.StringUtils
import com.zalrevio.util.DialogUtil
import com.zalrevio.weizhushou.R
import com.photoselector.ui.PhotoSelectorActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state of its own; everything parsed is written into the PhotoConfig the caller passes
 * in, which is then attached whole to the launch intent.
 */
object ChooseImageOrVideoParseUtil {

    /**
     * 图片选择的传参格式为JSON数组。
     *
     * @param arrayParam 选择图片传进来的参数
     * @param config 存储解析好的数据
     * @param cameraLauncher 发起选择的插件
     * @param callbackContext 回调
     */
    fun parseChooseImage(
        arrayParam: JSONArray,
        config: PhotoConfig,
        cameraLauncher: CameraLauncher,
        callbackContext: CallbackContext?
    ) {
        // Index 0 is the count, index 1 the width and index 2 the height; a missing or non-numeric
        // entry falls back to 1, 200 and 200.
        config.maxCount = arrayParam.optInt(0, 1)

        config.targetWidth = arrayParam.optInt(1, 200)
        config.targetHeight = arrayParam.optInt(2, 200)

        // Clamping runs after all three reads, so a count of 0 becomes 1 and a width of -5 becomes
        // 200.
        if (config.maxCount < 1) {
            config.maxCount = 1
        }

        if (config.targetWidth < 1) {
            config.targetWidth = 200
        }
        if (config.targetHeight < 1) {
            config.targetHeight = 200
        }

        // Turning on editing forces a single pick, so an input like [9, 200, 200, true] ends with
        // maxCount 1.
        config.isAllowEdit = arrayParam.optBoolean(3, false)
        if (config.isAllowEdit) {
            config.maxCount = 1
        }

        // Index 4 is an optional array of source strings; a missing or empty array leaves the list
        // empty, which resolves to ALL below.
        val cameras: MutableList<String> = ArrayList()
        val jsonArray = arrayParam.optJSONArray(4)
        if (!PluginUtils.isJsonArrayEmpty(jsonArray)) {
            val len = jsonArray!!.length()
            for (i in 0 until len) {
                cameras.add(StringUtils.optString(jsonArray, i))
            }
        }
        when {
            // The branch order matters: any two entries give ALL whatever they are, so ["album",
            // "album"] is ALL; with three entries album wins over camera; a single unknown string
            // falls through to ALL.
            cameras.size == 2 -> {
                config.sourceType = SourceType.ALL.value()
            }
            cameras.contains("album") -> {
                config.sourceType = SourceType.ALBUM.value()
            }
            cameras.contains("camera") -> {
                config.sourceType = SourceType.CAMERA.value()
            }
            else -> {
                config.sourceType = SourceType.ALL.value()
            }
        }

        // Album and mixed sources launch at once; only camera-only needs the runtime permission
        // before the selector opens.
        if (config.sourceType == SourceType.CAMERA.value()) {
            // The permission request and the launch are posted to the UI thread; the host activity
            // must be a FragmentActivity or the cast throws.
            cameraLauncher.cordova.activity.runOnUiThread {
                RxPermissions(
                    cameraLauncher.cordova
                        .activity as FragmentActivity
                )
                    .request(Manifest.permission.CAMERA)
                    .subscribe { granted ->
                        if (granted) {
                            val intent = Intent()
                            intent.setClass(
                                cameraLauncher.cordova.activity,
                                PhotoSelectorActivity::class.java
                            )
                            intent.putExtra("config", config)
                            // Cordova delivers the result to cameraLauncher's activity-result
                            // handler with request code 256.
                            cameraLauncher.cordova
                                .startActivityForResult(
                                    cameraLauncher,
                                    intent,
                                    256
                                )
                        } else {
                            // On denial the tip is shown and, if a callback was given, an error
                            // object with code -2 and the localized camera-permission text is
                            // sent; with a null callback nothing is reported.
                            PermissionUtil.showPermissionTip(
                                cameraLauncher.cordova.activity,
                                R.string.p_camera,
                                true
                            )
                            callbackContext?.error(PluginUtils.jsonObectWithCodeAndMessage(-2,
                                cameraLauncher.cordova.activity.getString(
                                    R.string.camera_permission
                                )
                            ))
                        }
                    }
            }
        } else {
            val intent = Intent()
            intent.setClass(cameraLauncher.cordova.activity, PhotoSelectorActivity::class.java)
            intent.putExtra("config", config)
            cameraLauncher.cordova
                .startActivityForResult(
                    cameraLauncher,
                    intent,
                    256
                )
        }
    }

    /**
     * 图片视频选择的传参格式为JSON对象。
     *
     * @param paramObj 选择图片视频传进来的参数
     * @param config 存储解析好的数据
     * @param cameraLauncher 发起选择的插件
     * @param callbackContext 回调
     */
    fun parseChooseImageVideo(
        paramObj: JSONObject,
        config: PhotoConfig,
        cameraLauncher: CameraLauncher,
        callbackContext: CallbackContext?

    ) {
        //image
        paramObj.optJSONObject("image")?.let {
            // These fields are written only when an "image" object is present; otherwise the
            // config keeps its earlier values until the clamps below.
            config.targetWidth = it.optInt("width", 200)
            config.targetHeight = it.optInt("height", 200)
            config.isAllowEdit = it.optBoolean("crop", false)
        }

        //count
        config.maxCount = paramObj.optInt("count", 1)
        //mode
        config.mode = paramObj.optInt("mode", CameraLauncher.Mode.IMG.value())

        //sourceType
        val cameras: MutableList<String> = ArrayList()
        // The same source mapping as parseChooseImage, read here from the "sourceType" key.
        val jsonArray = paramObj.optJSONArray("sourceType")
        if (!PluginUtils.isJsonArrayEmpty(jsonArray)) {
            val len = jsonArray!!.length()
            for (i in 0 until len) {
                cameras.add(StringUtils.optString(jsonArray, i))
            }
        }
        when {
            cameras.size == 2 -> {
                config.sourceType = SourceType.ALL.value()
            }
            cameras.contains("album") -> {
                config.sourceType = SourceType.ALBUM.value()
            }
            cameras.contains("camera") -> {
                config.sourceType = SourceType.CAMERA.value()
            }
            else -> {
                config.sourceType = SourceType.ALL.value()
            }
        }

        //video
        paramObj.optJSONObject("video")?.let {
            // A missing, zero or negative maxSize is stored as -1, so 0 becomes -1 and 50 stays
            // 50; without a "video" object maxVideoSize is left unchanged.
            val maxSize = it.optInt("maxSize", -1)

            config.maxVideoSize = if (maxSize > 0) maxSize else -1
        }

        //兼容处理
        if (config.targetWidth < 1) {
            config.targetWidth = 200
        }
        if (config.targetHeight < 1) {
            config.targetHeight = 200
        }
        if (config.maxCount < 1) {
            config.maxCount = 1
        }
        // Any mode other than IMG, VIDEO or ALL is reset to IMG, so 7 becomes IMG.
        if (config.mode != CameraLauncher.Mode.IMG.value()
            && config.mode != CameraLauncher.Mode.VIDEO.value()
            && config.mode != CameraLauncher.Mode.ALL.value()
        ) {
            config.mode = CameraLauncher.Mode.IMG.value()
        }

        // As in parseChooseImage, only a camera-only source goes through the permission request
        // before launching.
        if (config.sourceType == SourceType.CAMERA.value()) {
            cameraLauncher.cordova.activity.runOnUiThread {
                RxPermissions(
                    cameraLauncher.cordova
                        .activity as FragmentActivity
                )
                    .request(Manifest.permission.CAMERA)
                    .subscribe { granted ->
                        if (granted) {
                            // In ALL mode with camera as the source, the user picks photo or video
                            // in a dialog, and the permission is requested again inside the
                            // dialog's callback.
                            if (config.mode == CameraLauncher.Mode.ALL.value()) {
                                DialogUtil.selectCameraMode(
                                    cameraLauncher.cordova.activity
                                ) { mode ->
                                    RxPermissions(
                                        cameraLauncher.cordova
                                            .activity as FragmentActivity
                                    )
                                        .request(Manifest.permission.CAMERA)
                                        .subscribe { granted ->
                                            if (granted) {
                                                // Only an exact match with this label selects IMG;
                                                // every other label the dialog returns selects
                                                // VIDEO, and the choice is written into config
                                                // before the intent is built.
                                                if (mode == "拍照") {
                                                    config.mode =
                                                        CameraLauncher.Mode.IMG.value()
                                                } else {
                                                    config.mode =
                                                        CameraLauncher.Mode.VIDEO.value()
                                                }
                                                val intent = Intent()
                                                intent.setClass(
                                                    cameraLauncher.cordova.activity,
                                                    PhotoSelectorActivity::class.java
                                                )
                                                intent.putExtra(
                                                    "config",
                                                    config
                                                )
                                                // This method launches with request code 257, while
                                                // parseChooseImage uses 256.
                                                cameraLauncher.cordova
                                                    .startActivityForResult(
                                                        cameraLauncher,
                                                        intent,
                                                        257
                                                    )
                                            } else {
                                                // A denial in the nested request gives the same tip
                                                // and the same -2 error as the outer denial.
                                                PermissionUtil.showPermissionTip(
                                                    cameraLauncher.cordova.activity,
                                                    R.string.p_camera,
                                                    true
                                                )
                                                callbackContext?.error(PluginUtils.jsonObectWithCodeAndMessage(-2,
                                                    cameraLauncher.cordova.activity.getString(
                                                        R.string.camera_permission
                                                    )
                                                ))
                                            }
                                        }
                                }
                            } else {
                                // In IMG or VIDEO mode the selector opens directly, with the mode
                                // unchanged.
                                val intent = Intent()
                                intent.setClass(
                                    cameraLauncher.cordova.activity,
                                    PhotoSelectorActivity::class.java
                                )
                                intent.putExtra("config", config)
                                cameraLauncher.cordova
                                    .startActivityForResult(
                                        cameraLauncher,
                                        intent,
                                        257
                                    )
                            }
                        } else {
                            // This is the outer denial path; no dialog is shown and the selector
                            // is not started.
                            PermissionUtil.showPermissionTip(
                                cameraLauncher.cordova.activity,
                                R.string.p_camera,
                                true
                            )
                            callbackContext?.error(PluginUtils.jsonObectWithCodeAndMessage(-2,
                                cameraLauncher.cordova.activity.getString(
                                    R.string.camera_permission
                                )
                            ))
                        }
                    }
            }
        } else {
            // For album or mixed sources no permission is checked here, and mode may still be ALL
            // when the config reaches the selector.
            val intent = Intent()
            intent.setClass(cameraLauncher.cordova.activity, PhotoSelectorActivity::class.java)
            intent.putExtra("config", config)
            cameraLauncher.cordova
                .startActivityForResult(
                    cameraLauncher,
                    intent,
                    257
                )
        }
    }
}
