/*
 * Binds workbench grid cells for one workbench section, each cell either an app icon with a name
 * or a category header. setClassify must run before the first bind, since convert reads the
 * section's WBBean type to choose the data shape a cell holds: QuickEntryBean for the often-used
 * section, OnlineBean for the grid section and CardBean for the card grid. Four app-like cell
 * types share one list layout, and CATEGORY has its own. Pressable cells also get a touch listener
 * that dims their icon and name while held.
 */
package com.zalrevio.mobileplatform.workbench.adapter

import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrevio.common.entity.OnlineBean
import com.zalrevio.mobileplatform.quick.adapter.DraggableGridAdapter
import com.zalrevio.mobileplatform.quick.entity.QuickEntryBean
import com.zalrevio.mobileplatform.workbench.entity.CardBean
import com.zalrevio.mobileplatform.workbench.entity.GridBean
import com.zalrevio.mobileplatform.workbench.entity.GridType
import com.zalrevio.mobileplatform.workbench.entity.WBBean
import com.zalrevio.mobileplatform.workbench.entity.WBType
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil
import com.zalrevio.weizhushou.R

/**
 * 工作台九宫格
 */
class WorkbenchGridAdapter : BaseMultiItemQuickAdapter<GridBean, BaseViewHolder>(null) {

    /**
     * Stays unset until setClassify runs; binding before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wbBean: WBBean

    init {
        addItemType(GridType.H5_APP.value(), R.layout.view_micro_app_list)
        addItemType(GridType.NATIVE_APP.value(), R.layout.view_micro_app_list)
        addItemType(GridType.OFFLINE_APP.value(), R.layout.view_micro_app_list)
        addItemType(GridType.MORE.value(), R.layout.view_micro_app_list)
        addItemType(GridType.CATEGORY.value(), R.layout.view_micro_app_grid_category)
    }

    override fun convert(holder: BaseViewHolder, item: GridBean) {
        when (holder.itemViewType) {
            // Header text is a fixed often-use string for the often-used section, otherwise the
            // section's group name.
            GridType.CATEGORY.value() -> {
                if (wbBean.type == WBType.OFTEN.value()) {
                    holder.setText(com.hyphenate.easeui.R.id.name, R.string.often_use)
                } else {
                    holder.setText(com.hyphenate.easeui.R.id.name, wbBean.groupName)
                }
            }
            else ->
                when {
                    // In every branch below, a cell whose data is not the expected type gets no
                    // icon or name set here.
                    wbBean.type == WBType.OFTEN.value() -> {
                        // The MORE cell shows a fixed icon and label rather than anything from
                        // item data.
                        if (item.type == GridType.MORE.value()) {
                            holder.getView<ImageView>(R.id.app_icon).setImageResource(R.drawable.micro_app_more_often_use)
                            holder.setText(R.id.app_name, R.string.mic_app_more)
                        } else if (item.type == GridType.H5_APP.value() && item.data is QuickEntryBean) {
                            // Only entries with the REAL_DATA view type are drawn.
                            if (item.data is QuickEntryBean && (item.data as QuickEntryBean).viewType == DraggableGridAdapter.ItemType.REAL_DATA.value()) {
                                val quickEntry = item.data as QuickEntryBean
                                holder.getView<ImageView>(R.id.app_icon).loadImg(quickEntry.iconUrl, false)
                                holder.setText(R.id.app_name, quickEntry.moduleName)
                            }
                        }
                    }
                    wbBean.type == WBType.GRID.value() -> {
                        // Native, H5 and offline apps bind the same way, from an OnlineBean's icon
                        // URL and name.
                        if ((item.type == GridType.NATIVE_APP.value() || item.type == GridType.H5_APP.value() || item.type == GridType.OFFLINE_APP.value()) && item.data is OnlineBean) {
                            val appInfo = item.data as OnlineBean
                            holder.getView<ImageView>(R.id.app_icon).loadImg(appInfo.appIconUrl, false)
                            holder.setText(R.id.app_name, appInfo.appName)
                        }
                    }
                    wbBean.type == WBType.CARD_GRID.value() -> {
                        // Card grids bind only H5 cells, from the picture URL and title of a
                        // CardBean.
                        if (item.type == GridType.H5_APP.value() && item.data is CardBean) {
                            val cardBean = item.data as CardBean
                            holder.getView<ImageView>(R.id.app_icon).loadImg(cardBean.picUrl, false)
                            holder.setText(R.id.app_name, cardBean.picTitle)
                        }
                    }
                }
        }

        if (item.type == GridType.H5_APP.value() || item.type == GridType.NATIVE_APP.value() || item.type == GridType.MORE.value()) {
            // ACTION_DOWN dims to half opacity; every other action, such as MOVE, UP or CANCEL,
            // restores full opacity.
            holder.itemView.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    holder.getView<ImageView>(R.id.app_icon).alpha = 0.5f
                    holder.getView<TextView>(R.id.app_name).alpha = 0.5f
                } else {
                    holder.getView<ImageView>(R.id.app_icon).alpha = 1f
                    holder.getView<TextView>(R.id.app_name).alpha = 1f
                }
                // Returning false leaves the touch unconsumed, so the item view's own click
                // handling still runs.
                false
            }
        }
    }

    /**
     * 设置该微应用的在工作台上的展现类型
     * @param wbBean 数据源
     */
    fun setClassify(wbBean: WBBean) {
        // Cells already bound only reflect a new section after they are bound again.
        this.wbBean = wbBean
    }

    /**
     * Each call in this adapter passes isGray as false and keeps both placeholders at their
     * default drawable.
     */
    private fun ImageView.loadImg(iconUrl: String, isGray: Boolean, showImageOnLoading: Int = R.drawable.img_placeholder_10,
                                  showImageForEmpty: Int = R.drawable.img_placeholder_10) {
        MyAppUtil.displayImageView(
                showImageOnLoading,
                showImageForEmpty,
                this,
                iconUrl,
                0f,
                isGray)
    }
}
