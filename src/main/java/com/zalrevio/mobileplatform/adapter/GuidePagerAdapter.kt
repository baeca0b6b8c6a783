/*
 * Backs a four-page guide ViewPager: each page inflates one image layout chosen by position, is
 * added to the container and kept in childViews for getChildView; destroyItem detaches the view
 * but leaves it in that list.
 */
package com.zalrevio.mobileplatform.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.zalrevio.util.ListUtil
import com.zalrevio.weizhushou.R

class GuidePagerAdapter(val context: Context) : PagerAdapter() {

    private val childViews = ArrayList<View>()

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The page key is the view itself, since instantiateItem returns the view.
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.welcome_page_item, container, false)
        // Positions 0 to 2 pick guide1 to guide3; 3 and any other value fall to guide4.
        val bgRid = when(position){
            0 -> R.drawable.guide1
            1 -> R.drawable.guide2
            2 -> R.drawable.guide3
            else -> R.drawable.guide4
        }
        view.findViewById<ImageView>(R.id.imageview).setImageResource(bgRid)

        if (position < childViews.size)
            childViews[position] = view
        else
            childViews.add(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    fun getChildView(position: Int): View? {
        // Returns null for positions at or past getCount, or beyond the views stored so far.
        return if (position < count && ListUtil.isNotOutOfBounds(childViews, position)) {
            childViews[position]
        } else null
    }

    override fun getCount(): Int {
        return 4
    }

}
