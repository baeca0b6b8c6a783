/*
 * Decides what the launch screen shows and when it hands over to GuideActivity. onCreateView first
 * records any incoming scheme. If other activities are already open, it brings the one below
 * itself back to the front and leaves. Otherwise it fills the splash picture and logo from a
 * stored launch config. It then either schedules launchApp after two seconds or first asks for
 * privacy consent if that was never accepted. A tap on show_detail removes the pending Runnable
 * from mHandler, so the delayed start does not also fire.
 */
package com.zalrevio.mobileplatform.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.loge
import com.zalrevio.common.util.Constants
import com.zalrevio.common.util.MyActivityManager
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.common.util.StringUtils
import com.zalrevio.mobileplatform.AppProcessControlUtil
import com.zalrevio.mobileplatform.MyApplication
import com.zalrevio.mobileplatform.im.util.ImHelper
import com.zalrevio.mobileplatform.mine.SetGesturePwActivity
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService
import com.zalrevio.mobileplatform.splash.LaunchConfig
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil
import com.zalrevio.util.DialogUtil
import com.zalrevio.util.FileUtil
import com.zalrevio.util.SchemeUtil
import com.zalrevio.util.ViewUtil
import com.zalrevio.weizhushou.R
import com.nostra13.universalimageloader.utils.DiskCacheUtils
import java.nio.charset.Charset
import org.json.JSONObject

class SplashActivity : SoftBaseActivity() {
    /**
     * The delayed start posted to mHandler. It does nothing once the activity is finishing, and it
     * disables show_detail before handing over. Inside it, launchApp() calls the method, not this
     * property.
     */
    private var launchApp: Runnable? = null
    /**
     * Parsed from the stored launch config file. It stays null when the file is absent, empty or
     * fails to parse, and null selects the built-in splash picture.
     */
    private var launchConfig: LaunchConfig? = null

    override fun onCreateView(savedInstanceState: Bundle?) {
        initScheme()
        // The pattern lock is requested only in AUTO_TEST user mode after a previous successful
        // login, and mHandler is passed to the request.
        if (Constants.userMode === Constants.USER_MODE.AUTO_TEST && AppProcessControlUtil.isLoginSuccessLast()) {
            getPatternLock()
        }
        // More than one tracked activity means the app is already running. The entry just below
        // this splash, at index count-2, is reopened with CLEAR_TOP and SINGLE_TOP. This splash is
        // then removed from the manager and finished, and no splash UI is built.
        val activityCount = MyActivityManager.getActivityManager().activities.size
        if (activityCount > 1) {
            val activity =
                MyActivityManager.getActivityManager().activities[activityCount - 2]
            if (activity != null) {
                loge("", "activityName = ${activity.localClassName}")
                val intent = Intent(this, activity.javaClass)
                // When the launch came from a scheme and the reopened screen is
                // SetGesturePwActivity, its static flag is set before that screen is brought
                // forward.
                if (AppProcessControlUtil.isSchemeJump() && activity is SetGesturePwActivity) {
                    SetGesturePwActivity.appRunningJumpByScheme = true
                }
                intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
                MyActivityManager.getActivityManager().popActivity(this)
                finish()
                return
            }
        }
        goneHeadView()
        setContentView(R.layout.activity_splash)
        MyAppUtil.cancelAllNotification()
        // Errors raised while setting up the picture are swallowed, so the slogan, IM setup and
        // launch still go ahead.
        try {
            initCustomPic()
        } catch (error: Error) {
        }
        val logoTV = findViewById<View>(R.id.tv_slogan) as TextView
        logoTV.text = "示例平台|深耕数字科技,助力产业升级"
        if (ImHelper.enableIM()) {
            if (AppProcessControlUtil.isLoginSuccessLast()) {
                //  初始化IM 如果有自动登录 我们才初始化
                ImHelper.init()
            }
        }
        launchApp = Runnable {
            if (!isFinishing) {
                findViewById<TextView>(R.id.show_detail).isEnabled = false
                launchApp()
            }
        }
        val tipShown = SpfUtil.getValue("userInfoGuideTip", false) as Boolean

        //判断是否个人信息申明及隐私协议是否显示过
        if (tipShown) {
            if (launchApp != null) {
                //停顿2s启动APP
                mHandler.postDelayed(launchApp!!, 2 * 1000)
            }
        } else {
            showUserInfoGuideTip()
        }
    }

    /**
     * 初始化scheme
     */
    private fun initScheme() {
        AppProcessControlUtil.setScheme(SchemeUtil.parseScheme(this))
    }

    private fun getPatternLock() {
        loge("", "getPatternLock")
        SettingV3HttpService.getPatternLock(this, mHandler)
    }

    private fun initCustomPic() {
        ViewUtil.enlargeClickRect(findViewById(R.id.show_detail))
        findViewById<TextView>(R.id.show_detail).apply {
            // show_detail starts hidden and dimmed. The loader makes it visible only when the
            // active config has an open_url.
            visibility = View.GONE
            isEnabled = true
            alpha = 0.3f
        }
        loadPageByTenantOrYzs()
    }

    private fun loadPageByTenantOrYzs() {
        //先读取开机页配置
        val data = FileUtil.readFileFromStorage(
            baseContext, YzsLaunchConfigService.launchConfigPath()
        )
        if (data != null && data.isNotEmpty()) {
            try {
                val result = String(data, Charset.forName("UTF-8"))
                val json = JSONObject(result)
                launchConfig = YzsLaunchConfigService.parseLaunchConfig(json)
            } catch (ignored: Throwable) {
                ignored.printStackTrace()
            }
        }

        // A config that is missing, or not from TENANT, goes to the YZS window check or the
        // built-in picture. A TENANT config shows its own picture.
        if (launchConfig == null || launchConfig!!.from() != LaunchConfig.ConfigFrom.TENANT) {
            if (launchConfig != null && launchConfig!!.from() == LaunchConfig.ConfigFrom.YZS) {
                val time = System.currentTimeMillis()
                // The YZS picture is used only inside its window: the time must be at least
                // active_time and, when deadline is above 0, below deadline. For example,
                // active_time 1000 with deadline 0 shows it from 1000 onward with no end, while
                // deadline 2000 stops it at 2000.
                if (launchConfig!!.yzsConfig == null || time < launchConfig!!.yzsConfig!!.active_time || launchConfig!!.yzsConfig!!.deadline > 0 && time >=
                        launchConfig!!.yzsConfig!!.deadline
                ) {
                    findViewById<ImageView>(R.id.custom_pic)
                        .setImageResource(R.drawable.splash_introduce)
                } else {
                    if (!StringUtils.isNull(launchConfig!!.yzsConfig!!.open_url)) {
                        findViewById<TextView>(R.id.show_detail).apply {
                            visibility = View.VISIBLE
                            // A tap hands the config to AppProcessControlUtil, cancels the pending
                            // delayed start and launches at once.
                            setOnClickListener {
                                AppProcessControlUtil.launchConfig = launchConfig
                                launchApp?.let { mHandler.removeCallbacks(it) }
                                launchApp()
                            }
                        }
                    }
                    MyApplication.getInstance().imageLoader
                        .displayImage(
                            if (launchConfig!!.yzsConfig != null) launchConfig!!.yzsConfig!!.pic_url else null,
                            findViewById<ImageView>(R.id.custom_pic)
                        )
                }
            } else {
                findViewById<ImageView>(R.id.custom_pic)
                    .setImageResource(R.drawable.splash_introduce)
            }
        } else {
            // Unlike the YZS branch, a TENANT config has no time window. A null tenantConfig
            // passes null as the picture URL.
            if (launchConfig!!.tenantConfig != null && !StringUtils.isNull(launchConfig!!.tenantConfig!!.open_url)) {
                findViewById<TextView>(R.id.show_detail).apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        AppProcessControlUtil.launchConfig = launchConfig
                        launchApp?.let { mHandler.removeCallbacks(it) }
                        launchApp()
                    }
                }
            }

            MyApplication.getInstance().imageLoader
                .displayImage(
                    if (launchConfig!!.tenantConfig != null) launchConfig!!.tenantConfig!!.pic_url else null,
                    findViewById<ImageView>(R.id.custom_pic)
                )
        }

        // The tenant logo is shown only when its URL is already in the image loader's disk cache.
        // Otherwise the launcher icon is set, and no load of the logo starts here.
        if (launchConfig != null && launchConfig!!.tenantConfig != null
            && DiskCacheUtils.findInCache(launchConfig!!.tenantConfig!!.tenant_logo_url ?: "",
                MyApplication.getInstance().imageLoader.diskCache) != null
        ) {
            MyApplication.getInstance().imageLoader
                .displayImage(
                    launchConfig!!.tenantConfig!!.tenant_logo_url,
                    findViewById<ImageView>(R.id.logo)
                )
        } else {
            findViewById<ImageView>(R.id.logo).setImageResource(R.mipmap.ic_launcher)
        }
    }

    /**
     * Finishes the splash after starting GuideActivity, which then chooses between showing the
     * guide and routing the user on.
     */
    fun launchApp() {
        //进入引导页面
        startActivity(Intent(this, GuideActivity::class.java))
        finish()
    }

    /**
     * Agree stores consent and launches. Refuse opens a second confirmation, where confirm does
     * the same and any other choice finishes every tracked activity and this one. Other ids from
     * the first dialog are ignored.
     */
    private fun showUserInfoGuideTip() {
        DialogUtil.privacyPolicyGuide(this) { id ->
            when (id) {
                R.id.tv_agree -> {
                    SpfUtil.setValue("userInfoGuideTip", true)
                    launchApp()
                }
                R.id.tv_refuse -> {
                    DialogUtil.privacyPolicyConfirm(this) { id ->
                        when (id) {
                            R.id.btn_confirm -> {
                                SpfUtil.setValue("userInfoGuideTip", true)
                                launchApp()
                            }
                            else -> {
                                MyActivityManager.getActivityManager().finishAllActivitys()
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Messages delivered to mHandler are not acted on here.
     */
    override fun handleMessage(msg: Message) {}

    companion object {
        /**
         * Where TenantLaunchConfigService keeps the tenant's launch config, beside the one that
         * YzsLaunchConfigService keeps.
         */
        @JvmStatic
        fun getTenantConfigFilePath(): String =
            SpfUtil.getValue("tenant_id", "").toString() + "/tenant-launch-config.json"

        /**
         * The tenant's launch picture, named by its md5, in the same folder as its config.
         */
        @JvmStatic
        fun getTenantPicFilePath(md5: String): String =
            SpfUtil.getValue("tenant_id", "").toString() + "/" + md5
    }
}
