/*
 * Binds each picked report image to a fixed-size grid cell, loads it through LoadReportImgUtil and
 * shows upload progress. A non-empty local file path is used first, otherwise the server path.
 * Loading gets the shared placeholder options and the executor passed in, which may be null.
 */
package com.zalrevio.mobileplatform.report.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrevio.mobileplatform.report.LoadReportImgUtil
import com.zalrevio.mobileplatform.report.activity.WriteReportActivity
import com.zalrevio.mobileplatform.report.entity.WriteReportImageBean
import com.zalrevio.weizhushou.R

import java.util.concurrent.ExecutorService

/**
 * 写日报的图片网格：本地图片优先，否则显示已上传的地址；上传中显示进度
 */
class WriteImgGridAdapter(private val activity: Activity, private val executorService: ExecutorService?) :
        BaseQuickAdapter<WriteReportImageBean, BaseViewHolder>(R.layout.view_wr_img_item) {

    /**
     * One options object is used for every cell: the same image shows while loading and on error.
     */
    private val requestOptions = RequestOptions()
            .placeholder(R.drawable.img_placeholder_6)
            .error(R.drawable.img_placeholder_6)

    override fun convert(holder: BaseViewHolder, item: WriteReportImageBean) {
        // Each bind forces the cell into a GRID_ITEM_WH square, replacing the layout's own size.
        val layoutParams = holder.itemView.layoutParams
        layoutParams.width = WriteReportActivity.GRID_ITEM_WH
        layoutParams.height = WriteReportActivity.GRID_ITEM_WH
        LoadReportImgUtil.loadImg(activity, if (item.filePath.isNotEmpty()) item.filePath else item.serverPath,
                requestOptions, holder.getView<ImageView>(R.id.img), executorService)
        val state = holder.getView<TextView>(R.id.uploadState)
        // Only state 1 shows the percentage; for example, progress 42 reads "42%". Every other
        // state hides it.
        if (item.uploadState == 1) {
            state.visibility = View.VISIBLE
            state.text = "${item.progress}%"
        } else {
            state.visibility = View.GONE
        }
    }
}
