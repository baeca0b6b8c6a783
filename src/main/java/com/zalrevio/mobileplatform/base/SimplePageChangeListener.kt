package com.zalrevio.mobileplatform.base

import androidx.viewpager.widget.ViewPager

/**
 * ViewPager.OnPageChangeListener with empty methods: override only what is needed.
 */
open class SimplePageChangeListener : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
