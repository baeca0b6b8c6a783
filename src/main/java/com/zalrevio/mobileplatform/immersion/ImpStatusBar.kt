package com.zalrevio.mobileplatform.immersion

import android.view.View

/**
 * 实现沉浸式状态栏的页面
 */
interface ImpStatusBar {
    /**
     * 状态栏占位view，没有时为null
     */
    fun getStatusBarView(): View?

    /**
     * 状态栏颜色资源id
     */
    fun getStatusBarColor(): Int
}
