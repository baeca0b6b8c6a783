/*
 * Opens the feedback page on support.qq.com inside WebAppActivity, choosing the production or test
 * URL by Constants.productMode. tuCaoPostData builds an ampersand-joined key=value string with a
 * masked nickname, an avatar with a default fallback, device details and the app version, all read
 * from SpfUtil and Build.
 */
package com.zalrevio.mobileplatform.share.util

import android.os.Build

import com.zalrevio.common.util.Constants
import com.zalrevio.common.util.MyActivityManager
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.mobileplatform.mine.RedDotUtil
import com.zalrevio.mobileplatform.webapp.JumpParam
import com.zalrevio.mobileplatform.webapp.WebAppActivity
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil

class TuCaoHandler : ShareHandler() {

    override fun doAction(shareContent: ShareUtil.ShareContent?) {
        jumpTuCao()
    }

    override fun registered(): Boolean {
        return true
    }

    companion object {
        const val TUCAO = "TUCAO"
        private const val TU_CAO_URL_TEST = "https://support.qq.com/product/YOUR_TEST_PRODUCT_ID?d-wx-push=1"
        private const val TU_CAO_URL_PRO = "https://support.qq.com/product/YOUR_PRODUCT_ID?d-wx-push=1"
        private const val TU_CAO_DEFAULT_ICON = "http://docs.example/static/images/default_avatar.png"
        const val TU_CAO_HOST = "https://support.qq.com"

        /**
         * Masking keeps index 0 and spaces, so "Ann Lee" becomes "A** ***"; an empty name stays
         * empty.
         */
        fun tuCaoPostData(): String {
            var nickName = SpfUtil.getValue("name", "") as String
            if (nickName.isNotEmpty()) {
                // Keep the first character and spaces, mask the rest
                nickName = nickName.toCharArray().withIndex().joinToString("") {
                    if (it.index == 0 || it.value == ' ') {
                        it.value.toString()
                    } else {
                        "*"
                    }
                }
            }
            val wzsUserId = SpfUtil.getValue("wzs_user_id", "") as String
            var avatarUrl = SpfUtil.getValue("avatar", "") as String
            // An empty or whitespace-only avatar falls back to the default icon.
            if (avatarUrl.isBlank()) {
                avatarUrl = TU_CAO_DEFAULT_ICON
            }
            // clientInfo joins brand, model and user id with "|".
            val client = "${Build.BRAND}|${Build.MODEL}|$wzsUserId"
            val os = "Android"
            val osVersion = Build.VERSION.RELEASE
            val versionName: String = MyAppUtil.getVersionName()
            return "nickname=$nickName&avatar=$avatarUrl&openid=$wzsUserId&clientInfo=$client&os=$os&osVersion=$osVersion&clientVersion=$versionName"
        }

        fun jumpTuCao() {
            // Only PRODUCT mode selects the production URL; every other mode opens the test URL.
            jumpTuCao(if (Constants.productMode === Constants.PRODUCT_MODE.PRODUCT) TU_CAO_URL_PRO else TU_CAO_URL_TEST)
        }

        private fun jumpTuCao(url: String) {
            // With no top activity the method returns before the click flag is set or the page
            // opened.
            val topActivity = MyActivityManager.getActivityManager().topActivity ?: return
            RedDotUtil.getInstance().setClickTuCao(true)
            WebAppActivity.jumpToWebPage(JumpParam(topActivity, url))
        }
    }
}
