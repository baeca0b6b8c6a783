/*
 * RecyclerView adapter for FIDO setting rows. It inflates one fixed item layout, and Holder looks
 * up the row's labels, icon and dividers. All filling of a row is left to the BinderViewListener,
 * which receives the holder, the position and the whole data list.
 */
package com.zalrevio.mobileplatform.fido.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrevio.mobileplatform.fido.entity.FidoSetting
import com.zalrevio.weizhushou.R

class FidoSettingAdapter(val context: Context?) :
    RecyclerView.Adapter<FidoSettingAdapter.Holder>() {
    private var inflater: LayoutInflater? = context?.let { LayoutInflater.from(it) }
    private var binderViewListener: BinderViewListener? = null
    val data = ArrayList<FidoSetting>()

    /**
     * Appends to the current list rather than replacing it, so calling twice duplicates rows; a
     * null argument only triggers a full refresh.
     */
    fun setData(myData: ArrayList<FidoSetting>?) {
        myData?.let {
            data.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun setBinderViewListener(listener: BinderViewListener) {
        this.binderViewListener = listener
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Requires a non-null context at construction, since inflater is null otherwise and the !!
        // throws.
        return Holder(inflater!!.inflate(R.layout.view_fido_setting_item, parent, false))
    }

    /**
     * Without a registered listener nothing is bound, so rows show only the inflated layout.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (null != binderViewListener) {
            binderViewListener!!.onBinderView(holder, position, data)
        }
    }

    /**
     * holder
     */
    class Holder(item: View) : RecyclerView.ViewHolder(item) {
        var leftLabel: TextView? = item.findViewById(R.id.leftLabel)
        var rightLabel: TextView? = item.findViewById(R.id.rightLabel)
        var expandIcon: ImageView? = item.findViewById(R.id.expandIcon)
        var topDivider: View? = item.findViewById(R.id.topDivider)
        var bottomDivider: View? = item.findViewById(R.id.bottomDivider)
    }

    interface BinderViewListener {
        fun onBinderView(holder: Holder, position: Int, data: ArrayList<FidoSetting>)
    }
}
