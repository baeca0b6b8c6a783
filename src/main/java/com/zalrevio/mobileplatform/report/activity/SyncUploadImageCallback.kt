/*
 * Bridges upload callbacks for one report image to an RxJava emitter. Each callback writes state
 * into the shared WriteReportImageBean, then emits the image's list position so an observer can
 * refresh that item. uploadState is 1 while uploading, 2 on success and 3 on failure. Success and
 * failure both complete the emitter, so each upload ends the stream.
 */
package com.zalrevio.mobileplatform.report.activity

import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.loge
import com.zalrevio.mobileplatform.report.entity.WriteReportImageBean
import io.reactivex.ObservableEmitter
import org.apache.cordova.camera.FileUploadUtil

class SyncUploadImageCallback(
        private val imageBean: WriteReportImageBean,
        private val emitter: ObservableEmitter<Int>,
        private val position: Int,
) : FileUploadUtil.UpLoadCallback {
    override fun progress(
            request: PutObjectRequest,
            progress: Int,
            currentSize: Long, totalSize: Long,
    ) {

        imageBean.progress = progress
        imageBean.uploadState = 1

        emitter.onNext(position)
    }

    override fun onSuccess(
            request: PutObjectRequest?,
            result: PutObjectResult?,
            localFilePath: String?,
            serverPath: String?,
    ) {

        // A null server path is stored as an empty string.
        imageBean.serverPath = serverPath ?: ""

        imageBean.uploadState = 2
        // Progress is forced to 100 whatever the last progress callback reported.
        imageBean.progress = 100

        emitter.onNext(position)
        emitter.onComplete()
    }

    override fun onFailure(errorMessage: String, localFilePath: String) {

        loge("异常")

        imageBean.uploadState = 3

        emitter.onNext(position)
        emitter.onComplete()
    }
}
