/*
 * Shows a list of collected items in a RecyclerView, inflating one row layout per item and
 * exposing its four views through CollectHolder. Filling the row views is left entirely to
 * bindViewListener, which receives the adapter's whole list, the row position and the holder.
 */
package com.zalrevio.mobileplatform.collect.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrevio.db.entity.CollectEntity
import com.zalrevio.mobileplatform.collect.entity.RefreshWay
import com.zalrevio.weizhushou.R

class CollectAdapter(val context: Context) :
    RecyclerView.Adapter<CollectAdapter.CollectHolder>() {
    var inflater: LayoutInflater = LayoutInflater.from(context)
    var data: ArrayList<CollectEntity> = ArrayList()
    var bindViewListener: BindViewListener? = null

    /**
     * A PULL_DOWN refresh replaces the list, and any other refreshWay appends the page. For
     * example, holding 20 items and receiving 10 gives 10 after a pull down and 30 otherwise. An
     * empty page after a pull down leaves the list empty.
     */
    fun setData(pageData: List<CollectEntity>, refreshWay: Int) {
        if (refreshWay == RefreshWay.PULL_DOWN.ordinal) {
            data.clear()
        }
        if (pageData.isNotEmpty()) {
            data.addAll(pageData)
        }
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectHolder {
        val rootView = inflater.inflate(R.layout.view_collect_item, parent, false)
        return CollectHolder(rootView)
    }

    override fun onBindViewHolder(holder: CollectHolder, position: Int) {
        // With no listener set, nothing is bound to the row. The listener gets the whole backing
        // list, so it must index it with position itself.
        bindViewListener?.bindView(data, position, holder)
    }


    class CollectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.icon)
        var title: TextView = itemView.findViewById(R.id.title)
        var source: TextView = itemView.findViewById(R.id.source)
        var time: TextView = itemView.findViewById(R.id.time)
    }

    interface BindViewListener {
        /**
         * Receives the adapter's own mutable list, not a copy.
         */
        fun bindView(data: ArrayList<CollectEntity>, position: Int, holder: CollectHolder?)
    }
}
