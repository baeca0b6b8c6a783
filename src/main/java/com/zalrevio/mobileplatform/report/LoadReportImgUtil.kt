package com.zalrevio.mobileplatform.report

import android.app.Activity
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalrevio.db.entity.UploadPhotoTask
import com.orm.query.Select

import java.util.concurrent.ExecutorService

import org.apache.cordova.camera.FileUploadUtil

object LoadReportImgUtil {
    fun loadImg(
        activity: Activity?,
        url: String?,
        requestOptions: RequestOptions?,
        view: ImageView?,
        executorService: ExecutorService?
    ) {
        executorService?.execute {
            var imgUrl = if (url.isNullOrBlank()) "" else url
            val objectKey = FileUploadUtil.getObjectKey(imgUrl)
            // The database lookup runs on the worker thread; first() picks a single task even if
            // several share the key.
            val uploadPhotoTask = Select.from(UploadPhotoTask::class.java)
                .where("OBJECT_KEY=?", arrayOf(objectKey))
                .first()
            if(uploadPhotoTask != null){
                imgUrl = uploadPhotoTask.filePath
            }

            if(!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://") && !imgUrl.startsWith("file://")){
                imgUrl = "file://$imgUrl"
            }
            activity?.runOnUiThread {
                // File URLs are passed to Glide as a parsed Uri and web URLs as plain strings; the
                // options and the target view are each applied only when non-null.
                Glide.with(activity).load(if(imgUrl.startsWith("file://")) Uri.parse(imgUrl) else imgUrl).apply {
                    if(requestOptions != null){
                        apply(requestOptions)
                    }
                }.apply {
                    if(view != null){
                        into(view)
                    }
                }
            }

        }
    }
}
