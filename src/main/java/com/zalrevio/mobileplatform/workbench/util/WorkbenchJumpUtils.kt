/*
 * Turns taps on workbench grid cells, cards and often-used entries into screen launches.
 * appJumpPage records a click event and then picks a route. The route is either a dedicated
 * activity for two app codes, NativeAppUtil for native-type cells, or the web page. cardJumpPage
 * and oftenUseJumpPage also end in openWebPage. openWebPage starts a use-time event and opens
 * WebAppActivity through a JumpParam. Every entry point returns without doing anything when the
 * activity or bean is null or the cell's data has the wrong type.
 */
package com.zalrevio.mobileplatform.workbench.util

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.zalrevio.common.entity.OnlineBean
import com.zalrevio.mobileplatform.NativeAppUtil
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.analysis.EventIdConstant
import com.zalrevio.mobileplatform.quick.activity.QuickEntryActivity
import com.zalrevio.mobileplatform.quick.entity.QuickEntryBean
import com.zalrevio.mobileplatform.report.activity.ReportListActivity
import com.zalrevio.mobileplatform.schedule.activity.ScheduleActivity
import com.zalrevio.mobileplatform.webapp.JumpParam
import com.zalrevio.mobileplatform.webapp.WebAppActivity
import com.zalrevio.mobileplatform.work.activity.MsgDetailListActivity
import com.zalrevio.mobileplatform.workbench.entity.CardBean
import com.zalrevio.mobileplatform.workbench.entity.GridBean
import com.zalrevio.mobileplatform.workbench.entity.GridType

/**
 * 工作台点击跳转：H5 应用进轻应用页面，原生应用按 scheme 或包名打开，行程和工作报表进各自的页面
 */
object WorkbenchJumpUtils {

    /**
     * 应用九宫格的点击
     */
    fun appJumpPage(activity: Activity?, gridBean: GridBean?) {
        if (activity == null || gridBean == null) return
        // Data of any other type returns here, before the click event is recorded.
        val app = gridBean.data as? OnlineBean ?: return
        // The event id joins MIC_APP_CLICK with the app code, and it is recorded before routing so
        // every routed app tap is counted.
        AnalysisUtil.eventTriggered(EventIdConstant.appendEventId(EventIdConstant.MIC_APP_CLICK, app.appCode), AnalysisUtil.EventType.EVENT_TYPE_COUNT)
        when {
            // The app-code checks come before the type check, so a schedule app or app "20007"
            // opens its own screen even when its cell is native-typed; codes are compared ignoring
            // case.
            MsgDetailListActivity.SCHEDULE_CODE.equals(app.appCode, ignoreCase = true) ->
                activity.startActivity(Intent(activity, ScheduleActivity::class.java))
            "20007".equals(app.appCode, ignoreCase = true) ->
                activity.startActivity(Intent(activity, ReportListActivity::class.java))
            // Native apps are opened by scheme or package through NativeAppUtil, with bundleId and
            // appStoreUrl passed alongside.
            gridBean.type == GridType.NATIVE_APP.value() ->
                NativeAppUtil.jumpNativeApp(activity, NativeAppUtil.BasicInfo(app.scheme, app.appCode, app.appSecret, "", app.openUrl), app.bundleId, app.appStoreUrl)
            else -> openWebPage(activity, app.appCode, app.openUrl, app.appName)
        }
    }

    /**
     * 卡片的点击，不支持的卡片布局以九宫格展示，其格子里是 CardBean
     */
    fun cardJumpPage(activity: Activity?, gridBean: GridBean?) {
        // A cell whose data is not a CardBean becomes null here, and the overload then returns.
        cardJumpPage(activity, gridBean?.data as? CardBean)
    }

    fun cardJumpPage(activity: Activity?, cardBean: CardBean?) {
        if (activity == null || cardBean == null) return
        AnalysisUtil.eventTriggered(EventIdConstant.appendEventId(EventIdConstant.MIC_APP_CLICK, cardBean.appCode), AnalysisUtil.EventType.EVENT_TYPE_COUNT)
        // Cards pass picTitle as the page source and forward their shareType.
        openWebPage(activity, cardBean.appCode, cardBean.openUrl, cardBean.picTitle, cardBean.shareType)
    }

    /**
     * 我的常用的点击：“更多”进我的常用管理，模块进其页面
     */
    fun oftenUseJumpPage(activity: Activity?, gridBean: GridBean?) {
        if (activity == null || gridBean == null) return
        // The MORE cell is checked before the data cast, because its data need not be a
        // QuickEntryBean; no click event is recorded for it.
        if (gridBean.type == GridType.MORE.value()) {
            activity.startActivity(Intent(activity, QuickEntryActivity::class.java))
            return
        }
        val entry = gridBean.data as? QuickEntryBean ?: return
        // Every often-used module tap records the same fixed event id.
        AnalysisUtil.eventTriggered("20000_00_06", AnalysisUtil.EventType.EVENT_TYPE_COUNT)
        openWebPage(activity, entry.appCode, entry.openUrl, entry.moduleName)
    }

    private fun openWebPage(activity: Activity, appCode: String?, url: String?, source: String?, shareType: Int? = null) {
        // A null or empty url returns before the use-time event starts, so no timer runs without a
        // page.
        if (TextUtils.isEmpty(url)) return
        AnalysisUtil.eventTriggeredStart(EventIdConstant.appendEventId(EventIdConstant.MIC_APP_USE_TIME, appCode), AnalysisUtil.EventType.EVENT_TYPE_VALUE, EventIdConstant.MIC_APP_USE_TIME_REQUEST_CODE)
        // url is non-null past the isEmpty check, which is why the !! holds.
        WebAppActivity.jumpToWebPage(JumpParam(activity, url!!).also { param ->
            param.source = source ?: ""
            // shareType is set only when given, otherwise JumpParam keeps its own default.
            shareType?.let { param.shareType = it }
        })
    }
}
