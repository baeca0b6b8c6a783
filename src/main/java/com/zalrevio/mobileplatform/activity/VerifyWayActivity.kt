/*
 * Offers two password-recovery options; tapping either opens ModifyPwActivity with the
 * "modifyPwWay" extra set to the chosen ModifyPwWay ordinal, PHONE_OLD_PW or CAPTCHA.
 */
package com.zalrevio.mobileplatform.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import com.zalrevio.weizhushou.R

/**
 * 忘记密码 - 校验方式选择
 */
class VerifyWayActivity : SoftBaseActivity() {

    override fun handleMessage(msg: Message?) {
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // The layout must be set before initView, because initView looks up its header and both
        // option rows in it.
        setContentView(R.layout.activity_verify_way)
        initView()
    }


    private fun initView() {
        setLeftLabelVisibility(View.VISIBLE)
        setLeftLableText(R.string.pw_verify_way_choose)
        setDividerVisibility(View.VISIBLE)
        //原密码找回
        findViewById<LinearLayout>(R.id.oldPwWayLayout).setOnClickListener {
            // The extra carries the enum ordinal, so its value follows the declaration order of
            // ModifyPwWay.
            startActivity(Intent(this,ModifyPwActivity::class.java).putExtra("modifyPwWay",ModifyPwWay.PHONE_OLD_PW.ordinal))
        }
        //验证码
        findViewById<LinearLayout>(R.id.captchaPwWay).setOnClickListener {
            startActivity(Intent(this,ModifyPwActivity::class.java).putExtra("modifyPwWay",ModifyPwWay.CAPTCHA.ordinal))
        }
    }
}
