package com.zalrevio.mobileplatform.activity

/**
 * 修改密码的方式：手机号原密码、短信验证码、账号原密码
 * (passed between screens by ordinal, so the order is fixed)
 */
enum class ModifyPwWay {
    PHONE_OLD_PW, CAPTCHA, ACCOUNT
}
