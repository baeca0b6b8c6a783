/*
 * Phone-and-password login screen. It reads launch parameters, formats the phone field for the
 * selected country area, looks up a locally stored user by the full number to show a logo and
 * name, and enables the login button once the number and password are long enough. A login click
 * first checks a per-phone failure record kept in preferences, then asks for privacy consent, and
 * finally calls LoginUtil.Login with mHandler, so results come back through handleMessage.
 * Logo-refresh messages posted from the database query callback also arrive there. countryArea is
 * shared state, set asynchronously at start or by the country picker, and used for formatting, the
 * length check and building the full number; lastQueryTimestamp lets only the newest lookup update
 * the view.
 */
package com.zalrevio.mobileplatform.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.loge
import com.github.siyamed.shapeimageview.RoundedImageView
import com.zalrevio.common.aes.MysoftAesCrypt
import com.zalrevio.common.http.Constant
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.Constants
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.common.util.StringUtils
import com.zalrevio.db.UserInfoUtil
import com.zalrevio.db.entity.UserInfo
import com.zalrevio.mobileplatform.AppProcessControlUtil
import com.zalrevio.mobileplatform.CountryArea
import com.zalrevio.mobileplatform.CountryAreaUtil
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.contact.net.ContactManager
import com.zalrevio.mobileplatform.entity.LoginErrBean
import com.zalrevio.mobileplatform.mine.entity.LoginPageMode
import com.zalrevio.mobileplatform.webapp.JumpParam
import com.zalrevio.mobileplatform.webapp.WebAppActivity
import com.zalrevio.util.JsonUtil
import com.zalrevio.util.SoftKeyboardUtil
import com.zalrevio.util.ToastUtil
import com.zalrevio.util.ViewUtil
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.ClearEdit
import com.zalrevio.widget.PrivacyPolicyView
import java.util.concurrent.atomic.AtomicInteger

/**
 * Message handling, status bar lookup, bottom-OK callback and back handling come from
 * SoftBaseActivity overrides; mHandler used below belongs to that base.
 */
class LoginV3Activity : SoftBaseActivity() {
    companion object {
        /**
         * Used as the log tag in PhoneNumberTextWatcher.
         */
        val TAG: String = LoginV3Activity::class.java.simpleName
    }

    /*将本次登录启动来源参数全部封装到一个对象 */
    private var loginParam: LoginParam? = null
    /**
     * Kept so a second showIntroduceTip call can dismiss a tip that is still showing before
     * creating a new one.
     */
    private var popupWindow: AlertDialog? = null
    /**
     * Phone field text with spaces removed and without the country code, captured by getUserInput
     * on each login click; it also serves as the preference key of this number's failure record.
     */
    private var phoneNum: String = ""
    /**
     * Raw password from the last login click; it is passed to Login and to the enterprise code
     * page unencrypted.
     */
    private var pw: String = ""
    /**
     * Null until the async lookup in initView or the country picker supplies it; enableLogin
     * treats null as a minimum length of 0, and startLogin falls back to the device's own area.
     */
    private var countryArea: CountryArea? = null
    /**
     * Created lazily in startLogin, reused for later attempts, and closed and released in
     * onDestroy.
     */
    private var loginUtil: LoginUtil?= null
    /**
     * Message id for the logo/name refresh, handled in handleMessage next to the LoginUtil result
     * codes.
     */
    private val MSG_REFRESH_LOGO = 0x8001
    /**
     * 最后一次查询，标记时间戳
     */
    private var lastQueryTimestamp: Long = 0
    /**
     * 登录失败次数
     */
    private val loginFailedCounts: AtomicInteger = AtomicInteger(0)

    override fun getStatusBarView(): View? {
        return findViewById(R.id.status_bar)
    }

    /**
     * The layout must be set before initData and initView call findViewById, and initData must run
     * first because initView dereferences loginParam with !!.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_v3_login)
        goneHeadView()
        initData()
        initView()

        //查看详情回流自动跳转
        AppProcessControlUtil.jumpBySplashLookDetail(mHandler, false)
    }

    /**
     * After this runs, loginParam is never null, which the rest of the class relies on through its
     * !! accesses.
     */
    private fun initData() {
        loginParam = intent?.getParcelableExtra("loginParam")
        //未接收到参数时使用默认参数
        if (null == loginParam) {
            loginParam = LoginParam()
        }
    }

    /**
     * Wires listeners and fills the phone field according to loginPageMode: NORMAL prefills the
     * last saved phone, a non-empty unableEditPhone locks the field to that number, and otherwise
     * the field starts empty.
     */
    private fun initView() {
        baseLayout.setBackgroundResource(R.drawable.bg_login)
        //为输入框内部的EditText设置id
        findViewById<ClearEdit>(R.id.phone_number_ce).editText.id = R.id.phone_number
        findViewById<ClearEdit>(R.id.et_pw_ce).editText.id = R.id.et_pw

        findViewById<Button>(R.id.button_login).setOnClickListener(myLoginClickListener)
        findViewById<TextView>(R.id.btn_goto_captcha_login).setOnClickListener(myLoginClickListener)
        ViewUtil.enlargeClickRect(
            findViewById<View>(R.id.btn_goto_captcha_login),
            15,
            15,
            15,
            30
        )
        findViewById<TextView>(R.id.btn_goto_account_login).setOnClickListener(myLoginClickListener)
        ViewUtil.enlargeClickRect(findViewById<View>(R.id.btn_goto_account_login), 15, 15, 15, 30)
        // Every edit of either field reruns formatting, the user lookup and the button enable
        // check through the watchers below.
        findViewById<ClearEdit>(R.id.phone_number_ce).addTextChangedListener(
            PhoneNumberTextWatcher(findViewById<ClearEdit>(R.id.phone_number_ce).editText)
        )
        findViewById<ClearEdit>(R.id.et_pw_ce).addTextChangedListener(
            EtPwTextWatcher(findViewById<ClearEdit>(R.id.et_pw_ce).editText)
        )
        // The saved "phone" value includes the country code, so it is split off before being shown
        // in the field.
        if (loginParam!!.loginPageMode == LoginPageMode.NORMAL.ordinal) {
            findViewById<ClearEdit>(R.id.phone_number_ce).setText(
                CountryAreaUtil.splitPhoneNoCode(SpfUtil.getValue("phone", "") as String?)
            )
            findViewById<ClearEdit>(R.id.phone_number_ce).requestEtFocus()
            findViewById<TextView>(R.id.btn_goto_account_login).visibility = View.VISIBLE
        } else if (!TextUtils.isEmpty(loginParam!!.unableEditPhone)) {
            // Disabled and made unfocusable so the passed-in number cannot be changed; the country
            // code view is locked to match further down.
            findViewById<ClearEdit>(R.id.phone_number_ce).isEnabled = false
            findViewById<ClearEdit>(R.id.phone_number_ce).isFocusableInTouchMode = false
            findViewById<ClearEdit>(R.id.phone_number_ce).isFocusable = false
            findViewById<ClearEdit>(R.id.phone_number_ce).setText(
                CountryAreaUtil.splitPhoneNoCode(loginParam!!.unableEditPhone)
            )
            //参数不为空统一隐藏
            findViewById<TextView>(R.id.btn_goto_account_login).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.btn_goto_account_login).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.help_tip).setOnClickListener {
            WebAppActivity.jumpToWebPage(
                JumpParam(
                    this,
                    Constant.getV3AddressURL(true, "/wzshelp/login/list-login.html")
                )
            )
        }
        // Defaults to true, so the tip appears on first launch; showIntroduceTip writes false so
        // it is not shown again.
        val needShowPopupWindow: Boolean = SpfUtil.getValue("needShowIntroduceTip", true) as Boolean
        if (needShowPopupWindow) {
            showIntroduceTip()
        }
        initEnvironmentLayout()
        // Enabled by default and disabled below only when the phone is locked.
        findViewById<TextView>(R.id.countryCodeView).isEnabled = true
        // This value is used only to choose the initial country area: the saved phone in NORMAL
        // mode, otherwise the locked phone or an empty string.
        val phone =
            if (loginParam!!.loginPageMode == LoginPageMode.NORMAL.ordinal) {
                SpfUtil.getValue("phone", "") as String
            } else {
                if (!TextUtils.isEmpty(loginParam!!.unableEditPhone)) {
                    findViewById<TextView>(R.id.countryCodeView).isEnabled = false
                    loginParam!!.unableEditPhone!!
                } else {
                    ""
                }
            }
        // Until this callback runs, countryArea stays null; the result is applied on the UI
        // thread, where it sets the code view, reformats the field and runs the first user lookup.
        CountryAreaUtil.getCountryAreaByCodeAsyn(
            baseContext,
            CountryAreaUtil.splitCodeByPhone(phone)
        ) {
            runOnUiThread {
                countryArea = it
                setCountryCodeView(countryArea!!.code)
                getUserInfoByPhone()
            }
        }
        findViewById<TextView>(R.id.countryCodeView).setOnClickListener {
            CountryAreaUtil.startCountryAreaActivity(this)
        }

        findViewById<ImageView>(R.id.switchAccountClose).setOnClickListener {
            finish()
        }

        // In NORMAL mode the close button is hidden, so the only way out is Back, which sends the
        // task to the background.
        if (loginParam!!.loginPageMode == LoginPageMode.NORMAL.ordinal) {
            findViewById<ImageView>(R.id.switchAccountClose).visibility = View.GONE
        } else {
            ViewUtil.enlargeClickRect(findViewById<View>(R.id.switchAccountClose), 15, 15, 15, 30)
            findViewById<ImageView>(R.id.switchAccountClose).visibility = View.VISIBLE
        }
    }

    /**
     * 设置国家代码
     */
    private fun setCountryCodeView(code: String) {
        findViewById<TextView>(R.id.countryCodeView).text = code
        val inputString = CountryAreaUtil.formatPhoneWithBlank(
            findViewById<ClearEdit>(R.id.phone_number_ce).text.toString(),
            countryArea
        )
        findViewById<ClearEdit>(R.id.phone_number_ce).setText(inputString)
        findViewById<ClearEdit>(R.id.phone_number_ce).setSelection(inputString.length)
    }

    /**
     * 国家/地区选择返回国家区号
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code GET_COUNTRY_AREA_CODE is handled. The lookup
        // reruns even if no area came back, in which case the code view is left unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == CountryAreaUtil.GET_COUNTRY_AREA_CODE) {
            data?.getParcelableExtra<CountryArea>("COUNTRY_AREA")?.let {
                countryArea = it
                val codeContent = it.code
                setCountryCodeView(codeContent)
            }
            getUserInfoByPhone()
        }
    }

    /**
     * 根据手机号查询用户信息，并显示logo+name
     */
    private fun getUserInfoByPhone() {
        // The timestamp is taken before the query and passed along, so the callback can compare it
        // against later queries.
        lastQueryTimestamp = System.currentTimeMillis()
        // Spaces are stripped from both parts and the results concatenated; for example, code text
        // "44" and field "7700 900" give the key "447700900".
        val cod = Regex(" ").replace(findViewById<TextView>(R.id.countryCodeView).text.toString(), "")
        val pn = Regex(" ").replace(
            findViewById<ClearEdit>(R.id.phone_number_ce).text.toString(),
            ""
        )
        val phone = cod + pn
        // With no digits entered, the avatar background is cleared, the launcher icon and welcome
        // text are shown, and no query is made.
        if (TextUtils.isEmpty(pn)) {
            ViewUtil.setBackground(findViewById<RoundedImageView>(R.id.login_icon_pic), null)
            ContactManager.showThumbnail("", findViewById<ImageView>(R.id.login_icon_pic), R.mipmap.ic_launcher)
            findViewById<TextView>(R.id.name).setText(R.string.login_welcome_1)
        } else {
            // The query is also filtered by the current product mode; views are not touched here,
            // and results are posted to mHandler instead.
            UserInfoUtil.selectByPhone(phone, Constants.productMode.value(), lastQueryTimestamp, object : UserInfoUtil.DbUserInfoSelectInterface {
                override fun onResult(result: UserInfoUtil.QueryResultUserInfo?) {
                    if (result != null) {
                        if (result.queryTimestamp < lastQueryTimestamp) return//已失效的查询结果不处理
                        // Only the first match is used; with no match the message carries null,
                        // and refreshLogo receives that null.
                        if (result.results != null && result.results.isNotEmpty()) {
                            val userInfo = result.results[0]
                            LogUtil.i(javaClass, userInfo.toString())
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_LOGO, userInfo))
                        } else {
                            LogUtil.i(javaClass, "没有找到任何匹配项")
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_LOGO, null))
                        }
                    }
                }
            })
        }
    }

    /**
     * Hidden in PRODUCT mode. Otherwise it offers a QA/develop toggle that switches the cloud URL
     * and the global productMode, then reruns the lookup, because lookups are filtered by that
     * mode.
     */
    private fun initEnvironmentLayout() {
        if (Constants.PRODUCT_MODE.PRODUCT == Constants.productMode) {
            findViewById<View>(R.id.layout_environment).visibility = View.GONE
        } else {
            findViewById<View>(R.id.layout_environment).visibility = View.VISIBLE
            if (Constants.PRODUCT_MODE.QA == Constants.productMode) {
                findViewById<Button>(R.id.btn_qa).isSelected = true
                findViewById<Button>(R.id.btn_develop).isSelected = false
            } else {
                findViewById<Button>(R.id.btn_qa).isSelected = false
                findViewById<Button>(R.id.btn_develop).isSelected = true
            }
            findViewById<Button>(R.id.btn_qa).setOnClickListener { view ->
                findViewById<Button>(R.id.btn_qa).isSelected = true
                findViewById<Button>(R.id.btn_develop).isSelected = false
                MySoftDataManager.getInstance().setMySoftCloudUrl(Constant.SERVER_ADDRESS_V3_QA)
                Constants.productMode = Constants.PRODUCT_MODE.QA
                getUserInfoByPhone()
            }
            findViewById<Button>(R.id.btn_develop).setOnClickListener { view ->
                findViewById<Button>(R.id.btn_qa).isSelected = false
                findViewById<Button>(R.id.btn_develop).isSelected = true
                MySoftDataManager.getInstance().setMySoftCloudUrl(Constant.SERVER_ADDRESS_V3_DEV)
                Constants.productMode = Constants.PRODUCT_MODE.DEVELOP
                getUserInfoByPhone()
            }
        }
    }

    /**
     * Enabled when the digit count reaches the area's maxLength and the password has at least 6
     * characters; with maxLength 11, "138 0000 0000" plus "abc123" enables it, while "abc12" does
     * not.
     */
    private fun enableLogin() {
        findViewById<Button>(R.id.button_login).isEnabled =
            Regex(" ").replace(
                findViewById<ClearEdit>(R.id.phone_number_ce).text.toString(),
                ""
            ).length >= (countryArea?.maxLength ?: 0) && findViewById<ClearEdit>(R.id.et_pw_ce).text.toString().length >= 6
    }

    /**
     * 监听手机号输入，格式化号码并查询用户信息
     */
    inner class PhoneNumberTextWatcher(private val mEditText: EditText?) : TextWatcher {
        /**
         * A snapshot taken before each edit, used to detect that a deletion happened just in front
         * of a space.
         */
        private var beforeString: String?= null

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            beforeString = s.toString()
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            if (mEditText == null) return
            // In the AUTO_TEST and TESTIN user modes the text is left unformatted, but the lookup
            // and enable check below still run.
            if (Constants.USER_MODE.AUTO_TEST != Constants.userMode
                && Constants.USER_MODE.TESTIN != Constants.userMode
            ) {
                var isRemoveContent = false
                // A shorter text whose old character at the new cursor was a space means a space
                // was deleted; for example, backspacing the space in "138 0" leaves selectionStart
                // 3, and beforeString[3] is that space.
                if (s.toString().length < beforeString!!.length && beforeString!![mEditText.selectionStart] == ' ') {
                    isRemoveContent = true
                }
                val location = mEditText.selectionEnd
                val number = CountryAreaUtil.formatPhoneWithBlank(s.toString(), countryArea)
                // The watcher is detached while setText runs so the rewrite does not re-enter this
                // method, and it is attached again afterwards.
                mEditText.removeTextChangedListener(this)

                mEditText.setText(number)
                var selection = StringUtils.getSelection(s.toString(), number, location)
                LogUtil.i(TAG, "befor:$s after:$number location=$location selection:$selection")
                // Formatting puts the deleted space back, so the cursor is moved one more step
                // left to land before it.
                if (isRemoveContent) {
                    selection -= 1
                }
                // Only an in-range cursor is applied; otherwise the cursor stays where setText
                // left it.
                if (selection >= 0 && selection <= number.length) {
                    mEditText.setSelection(selection)
                }
                mEditText.addTextChangedListener(this)
            }

            getUserInfoByPhone()
            enableLogin()
        }
    }

    /**
     * 监听密码输入,启用登录按钮
     */
    inner class EtPwTextWatcher(private val mEditText: EditText?) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        /**
         * The enable check runs on the text as typed. Input of 21 or more characters is then cut
         * to its first 20, for example 25 down to 20, with the cursor moved to the end and a toast
         * shown.
         */
        override fun afterTextChanged(s: Editable) {
            if (mEditText == null) return
            enableLogin()

            if (s.length >= 21) {
                findViewById<ClearEdit>(R.id.et_pw_ce).setText(s.toString().substring(0, 20))
                Selection.setSelection(
                    findViewById<ClearEdit>(R.id.et_pw_ce).spannableText,
                    findViewById<ClearEdit>(R.id.et_pw_ce).text.length
                )
                ToastUtil.showToastDefault(R.string.login_pw_very_long)
            }
        }
    }

    /**
     * 登录点击事件监听
     */
    private val myLoginClickListener = View.OnClickListener{ v ->
        when(v.id){
            // Without privacy consent, a two-button dialog appears: the right button records
            // consent and continues to the captcha page, and the left button only closes the
            // dialog.
            R.id.btn_goto_captcha_login -> { //验证码登录
                if (!findViewById<PrivacyPolicyView>(R.id.privacyPolicyView).isAgreePrivacyPolicy) {
                    val dialog = TwoBtnPromptDialog(this)
                    dialog.setPromptLeftBtnClick {
                        dialog.closePromptDialog()
                    }
                    dialog.setPromptRightBtnClick {
                        findViewById<PrivacyPolicyView>(R.id.privacyPolicyView).toggleAgreePrivacyPolicy(
                            true
                        )
                        dialog.closePromptDialog()
                        goToCaptchaLogin()
                    }
                    dialog.showPrivacyPolicyDialog()
                } else {
                    goToCaptchaLogin()
                }
            }
            // Unlike the captcha route, this replaces the current screen because it finishes this
            // activity.
            R.id.btn_goto_account_login -> {//账号登录
                goToAccountLogin()
            }
            R.id.button_login ->{//登录
                // Input is read before encrypting: the encrypted password goes into loginParam,
                // while the raw pw is what startLogin passes to Login.
                SoftKeyboardUtil.hideSoftKeyboard(this)
                getUserInput()//获取输入的值
                loginParam!!.userPw = MysoftAesCrypt.encrypt(pw)
                /*获取本地缓存的登录错误信息*/
                val jsonStringTestcase = SpfUtil.getValue(phoneNum, "") as String
                loge("点击登录按钮本地错误缓存信息=$jsonStringTestcase")
                // This check applies only in the product environment. A record older than 5 hours
                // is deleted; otherwise 3 or more failures with the last one under 10 minutes ago
                // block the attempt. For example, 3 failures with the last 4 minutes ago show the
                // dialog, while the same record 12 minutes old lets the login proceed and is kept.
                if (LoginUtil.isProductEnv() && !TextUtils.isEmpty(jsonStringTestcase)) {
                    val errorCntBean = JsonUtil.fromJson<LoginErrBean>(
                        jsonStringTestcase,
                        LoginErrBean::class.java
                    )
                    if (System.currentTimeMillis() - errorCntBean.last_err_time > 5 * 60 * 60 * 1000L) {
                        SpfUtil.removeKey(phoneNum)
                    } else {
                        if (errorCntBean.err_count >= 3 && System.currentTimeMillis() - errorCntBean.last_err_time < 10 * 60 * 1000L) {
                            val msgToShow = this@LoginV3Activity.getString(R.string.login_fail_too_many_times)
                            showErrOnePrompt(msgToShow)
                            return@OnClickListener
                        }
                    }
                }
                // The same consent gate as the captcha route, but confirming it starts the login
                // directly.
                if (!findViewById<PrivacyPolicyView>(R.id.privacyPolicyView).isAgreePrivacyPolicy) {
                    val dialog = TwoBtnPromptDialog(this)
                    dialog.setPromptLeftBtnClick {
                        dialog.closePromptDialog()
                    }
                    dialog.setPromptRightBtnClick {
                        findViewById<PrivacyPolicyView>(R.id.privacyPolicyView).toggleAgreePrivacyPolicy(
                            true
                        )
                        dialog.closePromptDialog()
                        toLogin()
                    }
                    dialog.showPrivacyPolicyDialog()
                } else {
                    toLogin()
                }
            }
            else->{

            }
        }
    }

    /**
     * 点击登录执行登录操作
     */
    private fun toLogin() {
        // A false return from Login is reported to the user as a network error toast.
        if (!startLogin()) {
            ToastUtil.showToastDefault(R.string.no_net)
        }
    }

    override fun onBottomOkCallBack() {
        // Reruns the login with the phoneNum and pw captured at the last click.
        toLogin()
    }

    /**
     * 使用LoginUtil访问服务器登录
     */
    private fun startLogin(): Boolean {
        if (loginUtil == null) {
            LogUtil.i(javaClass, "new LoginUtil(this)........")
            loginUtil = LoginUtil(this@LoginV3Activity)
        }
        // The full number is the area code followed by phoneNum; if no area is known yet, the
        // device's own area is used and cached in countryArea. mHandler is passed so results
        // arrive in handleMessage.
        return loginUtil!!.Login(
            (countryArea ?: CountryAreaUtil.getSelfCountryArea(this).also { countryArea = it }).code + phoneNum,
            pw,
            "",
            Constant.LOGIN_TYPE_PHONE,
            mHandler,
            true,
            loginParam!!.toAddGroupKey
        )
    }

    /**
     * 显示错误提示对话框
     */
    private fun showErrOnePrompt(promptText: String) {
        val dialog = OneBtnPromptDialog(this)
        dialog.setPromptBtnText(R.string.account_login_ok)
        dialog.setPromptBtnClick { dialog.closePromptDialog() }
        dialog.showPromptDialog(promptText)
    }

    /**
     * 跳转至验证码登陆页面
     */
    private fun goToCaptchaLogin() {
        // Passes the phone without spaces, the area, the CAPTCHA_LOGIN type and loginParam; this
        // screen stays on the back stack.
        val intent = Intent(this@LoginV3Activity, CaploginPhoneActivity::class.java)
        intent.putExtra(
            "phone",
            Regex(" ").replace(
                findViewById<ClearEdit>(R.id.phone_number_ce).text.toString(),
                ""
            )
        )
        intent.putExtra("COUNTRY_AREA", countryArea)
        intent.putExtra("type", Constant.CAPTCHA_LOGIN)
        intent.putExtra("loginParam", loginParam)
        startActivity(intent)
    }

    /**
     * 跳转至账号登录
     */
    private fun goToAccountLogin() {
        val intent = Intent(this@LoginV3Activity, AccountLoginActivity::class.java)
        intent.putExtra("loginParam", loginParam)
        startActivity(intent)
        finish()
    }

    /**
     * 获取用户输入
     */
    private fun getUserInput() {
        // Spaces are removed, and no country code is added here; startLogin prepends it.
        phoneNum =
            Regex(" ").replace(findViewById<ClearEdit>(R.id.phone_number_ce).text.toString(), "")
        pw = findViewById<ClearEdit>(R.id.et_pw_ce).text.toString()
    }

    override fun handleMessage(msg: Message) {
        // Any message closes the login dialog, including logo refreshes.
        if(loginUtil != null) loginUtil!!.closeLoginDialog()
        when (msg.what) {
            LoginUtil.LOGIN_SUCCESS -> {
                LogUtil.i(this@LoginV3Activity.javaClass, "成功登录")
                /*清除错误缓存*/
                val jsonStringTestcase = SpfUtil.getValue(phoneNum, "") as String
                if (!TextUtils.isEmpty(jsonStringTestcase)) {
                    loge("登录成功清除当前账号信息的错误信息=$jsonStringTestcase")
                    SpfUtil.removeKey(phoneNum)
                }
                AnalysisUtil.eventTriggered(
                    "20000_00_02",
                    AnalysisUtil.EventType.EVENT_TYPE_COUNT
                )
                // What happens after a successful login is decided by LoginUtil from loginParam
                // and the area.
                LoginUtil.checkLoginReturnValue(
                    this@LoginV3Activity,
                    loginParam,
                    countryArea,
                    ""
                )
            }
            LoginUtil.LOGIN_FAIL -> {
                val resCode: NewHttpUtil.BASE_RESPONSE = msg.obj as NewHttpUtil.BASE_RESPONSE
                val jsonString = SpfUtil.getValue(phoneNum, "") as String
                // Code -5 clears the failure record and opens the enterprise code page with the
                // phone and the raw password.
                if (resCode.code == -5) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        loge("手机号登录失败，存在对应多个租户-清除当前账号信息的错误信息=$jsonString")
                        SpfUtil.removeKey(phoneNum)
                    }
                    /*存在对应多个租户则跳转到租户过度页面*/
                    goToEntCode(phoneNum, pw)
                } else if (LoginUtil.isProductEnv() && (-6 <= resCode.code && -1 >= resCode.code)) {
                    if (TextUtils.isEmpty(jsonString)) {
                        val errorCntBean = LoginErrBean(System.currentTimeMillis(), 1)
                        loge("当前账号第一次登录失败错误信息=" + JsonUtil.toJson(errorCntBean))
                        SpfUtil.setValue(phoneNum, JsonUtil.toJson(errorCntBean))
                        showServerErrMsg(resCode)
                    } else {
                        val errorCntBean = JsonUtil.fromJson<LoginErrBean>(jsonString, LoginErrBean::class.java)
                        errorCntBean.err_count += 1
                        errorCntBean.err_count = errorCntBean.err_count
                        errorCntBean.last_err_time = System.currentTimeMillis()
                        if (errorCntBean.err_count < 3) {
                            showServerErrMsg(resCode)
                        } else {
                            val msgToShow =
                                this.getString(R.string.login_fail_too_many_times)
                            showErrOnePrompt(msgToShow)
                        }
                        loge("登录失败更新错误记录=" + JsonUtil.toJson(errorCntBean))
                        SpfUtil.setValue(phoneNum, JsonUtil.toJson(errorCntBean))
                    }
                } else {//其他错误直接提示
                    // All other codes, and any failure outside the product environment, only show
                    // the message and leave the record untouched.
                    showServerErrMsg(resCode)
                }
            }
            MSG_REFRESH_LOGO ->{
                // A null obj from an empty lookup is passed on as null.
                UserInfoUtil.refreshLogo(msg.obj as UserInfo?, findViewById<ImageView>(R.id.login_icon_pic), findViewById<TextView>(R.id.name))
            }
            else -> {
            }
        }
    }

    /**
     * 跳转到企业编码页面
     */
    private fun goToEntCode(phone: String, pw: String) {
        val intent = Intent(this@LoginV3Activity, EnterprisesCodeActivity::class.java)
        intent.putExtra("phone", CountryAreaUtil.splitPhoneNoCode(phone))
        intent.putExtra("login_type", Constant.LOGIN_TYPE_PHONE)
        intent.putExtra("COUNTRY_AREA", countryArea)
        intent.putExtra("pw", pw)
        intent.putExtra("loginParam", loginParam)
        startActivity(intent)
    }

    /**
     * 显示服务器错误信息
     */
    private fun showServerErrMsg(resCode: NewHttpUtil.BASE_RESPONSE) {
        val msgToShow: String
        // Shows the server's message unless StringUtils.isNull rejects it, in which case the
        // generic login failure text is used.
        if (!StringUtils.isNull(resCode.message)) {
            msgToShow = resCode.message
            showErrOnePrompt(msgToShow)
        } else {
            msgToShow = this@LoginV3Activity.getString(R.string.login_fail)
            showErrOnePrompt(msgToShow)
        }
    }

    private fun showIntroduceTip() {
        // Dismisses any tip still showing so two tips never stack.
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
        popupWindow = AlertDialog.Builder(this).create()
        popupWindow?.show()
        popupWindow?.window?.setContentView(R.layout.view_show_intrduce_tip)
        popupWindow?.findViewById<TextView>(R.id.btn_confirm)?.setOnClickListener { popupWindow?.dismiss() }
        // The flag is written as soon as the tip opens, so it appears only once whether or not the
        // user confirms it.
        SpfUtil.setValue("needShowIntroduceTip", false)
    }

    override fun onBackPressedSupport() {
        // Back moves the whole task to the background instead of finishing, so the login screen is
        // kept.
        moveTaskToBack(true)
    }

    override fun onStop() {
        loginFailedCounts.set(0)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any open login dialog and drops the LoginUtil reference so it is not kept past
        // this activity.
        if (loginUtil != null) {
            loginUtil!!.closeLoginDialog()
            loginUtil = null
            LogUtil.i(this@LoginV3Activity.javaClass, "loginUtil=null")
        }
    }
}
