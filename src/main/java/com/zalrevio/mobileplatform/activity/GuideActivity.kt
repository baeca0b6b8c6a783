/*
 * Shows the versioned onboarding pager and sends the user on to main, account switching or one of
 * two login screens. onCreateView runs initData before initView. For a returning user, initData
 * applies the same four-way decision that the let_go button repeats. That order is: a still-valid
 * previous login, then the switch-account flag, then the stored last login page. initView records
 * that the current guide version was shown, and the next launch reads that flag through
 * showGuidePageAlready. When fromAbout is set, the pager is only for viewing, and leaving it just
 * finishes the activity.
 */
package com.zalrevio.mobileplatform.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.zalrevio.common.util.Constants
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.mobileplatform.AppProcessControlUtil
import com.zalrevio.mobileplatform.adapter.GuidePagerAdapter
import com.zalrevio.mobileplatform.file.util.TenantConfigUtil
import com.zalrevio.mobileplatform.mine.activity.SwitchAccountActivity
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil
import com.zalrevio.weizhushou.R

class GuideActivity : SoftBaseActivity() {

    companion object {
        const val GUIDE_PAGE = "GUIDE_PAGE"
    }

    private var isLoginSuccess = false
    private var showSwitchAccountActivity = false
    private var lastLoginPage = ""
    /**
     * Taken from the launching intent's fromAbout extra. When true, initData does no routing, and
     * both the button and a release on the last page only finish this activity.
     */
    private var fromAbout = false


    private var mAdapter: GuidePagerAdapter? = null


    protected override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_guide)
        initData()
        goneHeadView()
        initView()
    }

    private fun initData() {
        showSwitchAccountActivity =
            SpfUtil.getValue("SHOW_SWITCH_ACTIVITY_KEY", false) as Boolean
        lastLoginPage = SpfUtil.getValue(
            "last_login_page",
            LoginUtil.LOGIN_PAGE.ACCOUNT.value()
        ) as String
        fromAbout = intent?.getBooleanExtra("fromAbout", false) ?: false
        // Routing happens before any guide is shown only when the activity was not opened from
        // About and either the user mode is TESTIN or the current guide version was already seen.
        // Each guide version makes its own preference key, so a new version shows the guide once
        // more.
        if (!fromAbout && (Constants.userMode === Constants.USER_MODE.TESTIN || showGuidePageAlready())) {
            isLoginSuccess = AppProcessControlUtil.isLoginSuccessLast()
            // The order matters: a live login wins over the switch-account flag, which wins over
            // the remembered login page. Only the two login branches finish this activity.
            if (isLoginSuccess && userLoginStateEnable()) {
                LoginUtil.goToMain(this)
            } else if (showSwitchAccountActivity) {
                goToSwitchAccountActivity()
            } else if (lastLoginPage.equals(
                    LoginUtil.LOGIN_PAGE.ACCOUNT.value(),
                    ignoreCase = true
                )
            ) {
                jumpToAccountLoginActivity()
                finish()
            } else {
                jumpToLoginV3Activity()
                finish()
            }
        }
    }

    private fun goToSwitchAccountActivity() {
        startActivity(Intent(this, SwitchAccountActivity::class.java))
    }

    /**
     * Compares whole seconds. With the default 14 days the limit is 14*86400 = 1,209,600 s, so a
     * last use 15 days ago (1,296,000 s) fails. A missing lastUseWzsTime defaults to now, which
     * gives a difference of 0 and passes.
     */
    private fun userLoginStateEnable(): Boolean {
        val lastActiveTime =
            SpfUtil.getValue("lastUseWzsTime", System.currentTimeMillis()) as Long / 1000L
        // The tenant setting is in days, and it is 14 when the config has no such key.
        val validityTime = TenantConfigUtil.getConfig().optLong("login_state_validity", 14)
        val currentTime = System.currentTimeMillis() / 1000L
        return currentTime - lastActiveTime < validityTime * 24 * 60 * 60
    }

    private fun showGuidePageAlready(): Boolean {
        return if (SpfUtil.getValue("GUIDE_PAGE" + MyAppUtil.getGuidePageVersion(), false) as Boolean) {
            true
        } else false
    }

    private fun initView() {
        mAdapter = GuidePagerAdapter(this)
        val viewPager =
            findViewById<View>(R.id.poi_fragments_viewpager) as ViewPager
        viewPager.adapter = mAdapter
        viewPager.addOnPageChangeListener(mOnPageChangeListener)
        viewPager.currentItem = 0
        // Marks the current guide version as seen as soon as the pager is built, so
        // showGuidePageAlready returns true on the next launch.
        SpfUtil.setValue("GUIDE_PAGE" + MyAppUtil.getGuidePageVersion(), true)
        initLetGoBtn()
    }

    private fun initLetGoBtn() {
        val mLetBtn = findViewById<View>(R.id.let_go) as Button
        mLetBtn.setOnClickListener {
            if (fromAbout) {
                finish()
            } else {
                isLoginSuccess = AppProcessControlUtil.isLoginSuccessLast()
                if (isLoginSuccess && userLoginStateEnable()) {
                    LoginUtil.goToMain(this)
                } else if (showSwitchAccountActivity) {
                    goToSwitchAccountActivity()
                } else if (lastLoginPage.equals(
                        LoginUtil.LOGIN_PAGE.ACCOUNT.value(),
                        ignoreCase = true
                    )
                ) {
                    jumpToAccountLoginActivity()
                    finish()
                } else {
                    jumpToLoginV3Activity()
                    finish()
                }
            }


        }
        // Posted so it runs after layout, when iv_img2 has a measured bottom. The button is then
        // moved to 115dp above that image's bottom edge. Nothing moves if page 0 or the image does
        // not exist yet.
        findViewById<ViewPager>(R.id.poi_fragments_viewpager).post {
            val view = mAdapter!!.getChildView(0)
            if (view != null) {
                val img = view.findViewById<ImageView>(R.id.iv_img2)
                if (img != null) {
                    findViewById<Button>(R.id.let_go).setTranslationY(
                        img.bottom.toFloat() - DensityUtils.dip2px(
                            115f
                        )
                    )
                }
            }
        }
    }

    private fun jumpToLoginV3Activity() {
        val intent = Intent()
        intent.setClass(this, LoginV3Activity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun jumpToAccountLoginActivity() {
        val intent = Intent()
        intent.setClass(this, AccountLoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun handleMessage(msg: Message) {
    }

    private val mOnPageChangeListener: OnPageChangeListener = object : OnPageChangeListener {
        // currentState keeps the previous scroll state so a transition can be detected. Both
        // values start at -1, meaning none seen yet.
        private var currentPage = -1
        private var currentState = -1
        override fun onPageSelected(position: Int) {
            findViewById<ViewPager>(R.id.poi_fragments_viewpager)
                .currentItem = position
            currentPage = position
            LogUtil.i("CropTest", "onPageSelected: $position")
        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
        // In ViewPager's constants, 1 is dragging and 0 is idle. So the check fires when a drag on
        // the last page ends without settling onto another page, such as pulling past the end.
        // Only then, and only from About, does the activity close.
        override fun onPageScrollStateChanged(state: Int) {
            LogUtil.i("CropTest", "onPageScrollStateChanged: $state")
            // 从关于页进入时，在最后一页松手即关闭
            if (currentPage == findViewById<ViewPager>(R.id.poi_fragments_viewpager)
                    .adapter!!.count - 1 && currentState == 1 && state == 0
            ) {
                if (fromAbout) {
                    finish()
                }
            }
            currentState = state
        }
    }
}
