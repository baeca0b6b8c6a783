/*
 * A RecyclerView adapter over a list of MultiUser accounts that only inflates rows and caches
 * their child views in Holder. All filling of those views is left to the BinderViewListener set
 * from outside. The inflater is built from the constructor's context, so a non-null context is
 * needed before any row is created.
 */
package com.zalrevio.mobileplatform.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrevio.db.entity.MultiUser
import com.zalrevio.weizhushou.R

class SwitchAccountAdapter(val context: Context?) :
  RecyclerView.Adapter<SwitchAccountAdapter.Holder>() {
  private var inflater: LayoutInflater? = null
  val data = ArrayList<MultiUser>()
  private var binderViewListener: BinderViewListener? = null

  init {
    inflater = context?.let { LayoutInflater.from(it) }
  }

  /**
   * Appends to the existing list rather than replacing it, so calling it twice with the same list
   * shows every entry twice. A null argument only triggers a refresh.
   */
  fun setData(myData: ArrayList<MultiUser>?) {
    if (myData != null) this.data.addAll(myData)
    this.notifyDataSetChanged()
  }

  fun setBinderViewListener(listener: BinderViewListener) {
    this.binderViewListener = listener
  }

  override fun getItemCount(): Int = data.size

  interface BinderViewListener {
    fun onBinderView(
      holder: Holder,
      position: Int,
      data: ArrayList<MultiUser>
    )
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
    // The layout is inflated with attachToRoot false, because RecyclerView attaches the view
    // itself.
    return Holder(this.inflater!!.inflate(R.layout.view_switch_account_item, parent, false))
  }

  override fun onBindViewHolder(
    holder: Holder,
    position: Int
  ) {
    // With no listener set, rows keep their inflated defaults. The listener receives the whole
    // list and must index it by position.
    this.binderViewListener?.onBinderView(
      holder,
      position,
      this.data
    )
  }

  /**
   * The item id is the position itself, for example row 3 gets id 3.
   */
  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  class Holder(item: View) : RecyclerView.ViewHolder(item) {
    var avatarView: ImageView = item.findViewById(R.id.avatarView)
    var nameView: TextView = item.findViewById(R.id.nameView)
    var tenantNameView: TextView = item.findViewById(R.id.tenantNameView)
    var statusLayout: LinearLayout = item.findViewById(R.id.statusLayout)
    var statusDot: ImageView = item.findViewById(R.id.statusDot)
    var statusLabel: TextView = item.findViewById(R.id.statusLabel)
    var delete: ImageView = item.findViewById(R.id.delete)
  }
}
