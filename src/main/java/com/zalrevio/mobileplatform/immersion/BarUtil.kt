package com.zalrevio.mobileplatform.immersion

/**
 * 沉浸式状态栏开关：按页面类名（simple name）配置
 */
object BarUtil {

    /**
     * 不使用沉浸式状态栏的页面（全屏黑底看图）
     */
    private val disableBarActivities = listOf("ImageActivity")

    fun activityEnableBar(activityName: String?): Boolean {
        return activityName != null && !disableBarActivities.contains(activityName)
    }
}
