/*
 * Feeds a RecyclerView grid from a list of image address strings. The adapter inflates each cell
 * and exposes its image and delete views through Holder, but the BinderViewListener does all the
 * binding, so cells stay as inflated when no listener is set. The constructor and setData both
 * copy the given list into data, and null gives an empty grid.
 */
package com.zalrevio.mobileplatform.report.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.zalrevio.weizhushou.R

/**
 * 日报详情的图片网格，数据为图片地址；绑定全部交给 BinderViewListener
 */
class ImgGridAdapter(context: Context, myData: ArrayList<String>?) : RecyclerView.Adapter<ImgGridAdapter.Holder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var binderViewListener: BinderViewListener? = null
    /**
     * Public and mutable; a change made to it directly shows only after a notify call, which
     * setData does itself.
     */
    val data = ArrayList<String>()

    init {
        myData?.let { data.addAll(it) }
    }

    /**
     * Replaces the list with a copy of the given one; null empties it.
     */
    fun setData(myData: ArrayList<String>?) {
        data.clear()
        myData?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    fun setBinderViewListener(listener: BinderViewListener) {
        this.binderViewListener = listener
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(inflater.inflate(R.layout.view_wr_img_item, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The listener gets the whole list and indexes it by position itself.
        binderViewListener?.onBinderView(holder, position, data)
    }

    class Holder(item: View) : RecyclerView.ViewHolder(item) {
        var img: ImageView? = item.findViewById(R.id.img)
        var delete: View? = item.findViewById(R.id.delete)
    }

    interface BinderViewListener {
        fun onBinderView(holder: Holder, position: Int, data: ArrayList<String>)
    }
}
