/*
 * Shows one report per ViewPager page and passes every binding to BinderViewListener.
 * instantiateItem inflates a new page view, binds it and adds it to the container. That view is
 * also the page key, which isViewFromObject compares by identity. setData inserts a batch at a
 * given index, so reports can join at the front or the end, and getItemPosition makes the pager
 * rebuild every page afterwards. setPrimaryItem records the view the pager treats as current.
 */
package com.zalrevio.mobileplatform.report.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.zalrevio.mobileplatform.report.entity.ReportBean
import com.zalrevio.weizhushou.R

/**
 * 日报详情分页：每页一篇日报，绑定全部交给 BinderViewListener；currentView 为当前显示的页
 */
class ReportDetailPageAdapter(context: Context) : PagerAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var binderViewListener: BinderViewListener? = null
    /**
     * Public list; setData is the path that also notifies the pager.
     */
    val data = ArrayList<ReportBean>()
    var currentView: View? = null
        private set

    /**
     * Inserts newData at position (0 puts it in front, data.size appends); null adds nothing.
     */
    fun setData(newData: ArrayList<ReportBean>?, position: Int) {
        // addAll throws IndexOutOfBoundsException for a position below 0 or above data.size.
        // Example: with 3 reports and a batch of 2 at position 0, the new ones become indices 0
        // and 1 and the old ones move to 2 through 4.
        newData?.let { data.addAll(position, it) }
        notifyDataSetChanged()
    }

    fun setBinderViewListener(listener: BinderViewListener) {
        this.binderViewListener = listener
    }

    override fun getCount(): Int = data.size

    override fun isViewFromObject(view: View, any: Any): Boolean = view === any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.view_wr_detail_page, container, false)
        // A new Holder is made for each page; nothing is cached between instantiations.
        binderViewListener?.onBinderView(Holder(view), position, data)
        // The view is added before it is returned, because it is also the key the pager later
        // passes to destroyItem.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }

    /**
     * Pages are rebuilt after every data change, because an insert in front shifts every position.
     */
    override fun getItemPosition(any: Any): Int = POSITION_NONE

    override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
        super.setPrimaryItem(container, position, any)
        // Updated each time the pager sets its primary page, so it points at the page on screen;
        // it is null before the first call.
        currentView = any as View
    }

    class Holder(item: View) {
        var avatarView: ImageView? = item.findViewById(R.id.avatar)
        var nameView: TextView? = item.findViewById(R.id.name)
        var timeView: TextView? = item.findViewById(R.id.time)
        var contentView: TextView? = item.findViewById(R.id.tvContent)
        var imgGridView: RecyclerView? = item.findViewById(R.id.imgGridView)
    }

    interface BinderViewListener {
        fun onBinderView(holder: Holder, position: Int, data: ArrayList<ReportBean>)
    }
}
