/*
 * Account-and-password login screen. It reads a LoginParam from the launching intent, or builds a
 * default one, then prefills or locks the account and tenant-code fields according to the page
 * mode, and enables the login button only while all three fields are filled. Pressing login reads
 * the fields and AES-encrypts the password into loginParam. It then checks a per-account failure
 * record kept in SpfUtil under cacheKey and hands off to LoginUtil with mHandler. LoginUtil
 * answers through handleMessage, which clears or updates that record and shows error dialogs.
 * Edits to the tenant and account fields also start a local user lookup, whose reply comes back as
 * MSG_REFRESH_LOGO to redraw the avatar and name. Outside production, QA and develop environment
 * switches are shown.
 */
package com.zalrevio.mobileplatform.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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
import java.util.Locale

class AccountLoginActivity : SoftBaseActivity() {

    /**
     * Set by initData before initView runs, so the !! uses in initView, the login click handler
     * and startLogin rely on that call order in onCreateView.
     */
    private var loginParam: LoginParam? = null

    /**
     * 用户输入的账号,密码，企业编码
     */
    private var user_code = ""
    /**
     * The password exactly as typed, with no trimming, unlike the two codes; it reaches loginParam
     * only in encrypted form and is passed raw to LoginUtil.Login.
     */
    private var pw = ""
    /**
     * Filled by getUserInput from the trimmed tenant field; together with user_code it forms
     * cacheKey, so both must be read again before cacheKey is used for a new attempt.
     */
    private var ent_code_str = ""

    /**
     * Created lazily in startLogin and kept, so closeLoginDialog in handleMessage acts on the
     * instance that opened the dialog.
     */
    private var loginUtil: LoginUtil? = null


    override fun getStatusBarView(): View {
        return findViewById(R.id.status_bar)
    }

    /**
     * Tenant "acme" and account "bob" give "acme+bob"; the key follows the last getUserInput
     * values, not the current field text.
     */
    private val cacheKey: String
        get() = ent_code_str + "+" + user_code

    /**
     * Every message closes the login dialog first, MSG_REFRESH_LOGO included, and is then
     * dispatched on msg.what.
     */
    public override fun handleMessage(msg: Message) {
        loginUtil?.closeLoginDialog()
        when (msg.what) {
            LoginUtil.LOGIN_SUCCESS -> {
                AnalysisUtil.eventTriggered(
                    "20000_00_01",
                    AnalysisUtil.EventType.EVENT_TYPE_COUNT
                )
                val countryArea = CountryAreaUtil.getSelfCountryArea(this)
                // A successful login deletes this account's failure record, so the lockout count
                // starts again from zero.
                val cache = SpfUtil.getValue(cacheKey, "") as String
                if (!TextUtils.isEmpty(cache)) {
                    loge("登录成功清除当前账号信息的错误信息=$cache")
                    SpfUtil.removeKey(cacheKey)
                }
                // Hands the outcome on to LoginUtil.checkLoginReturnValue together with loginParam
                // and the device's country area.
                LoginUtil.checkLoginReturnValue(this, loginParam, countryArea, "")
            }
            LoginUtil.LOGIN_FAIL -> {
                // A null obj ends handling silently, with no dialog.
                val result =
                    msg.obj as NewHttpUtil.BASE_RESPONSE? ?: return
                // Only production logins with codes from -6 to -1 inclusive are counted toward the
                // lockout; every other failure just shows the server message.
                if (LoginUtil.isProductEnv() && -6 <= result.code && result.code <= -1) {
                    //统计错误率的次数并磁盘存储
                    val cache = SpfUtil.getValue(cacheKey, "") as String
                    if (TextUtils.isEmpty(cache)) {
                        // The first counted failure stores a record with count 1 and the current
                        // time.
                        val err = LoginErrBean(System.currentTimeMillis(), 1)
                        loge("当前账号第一次登录失败错误信息=" + JsonUtil.toJson(err))
                        SpfUtil.setValue(cacheKey, JsonUtil.toJson(err))
                        showServerErrMsg(result)
                    } else {
                        // Later failures raise the count and refresh the timestamp: a stored count
                        // of 2 becomes 3, and from then on the too-many-times prompt replaces the
                        // server message.
                        val err = JsonUtil.fromJson(cache, LoginErrBean::class.java)
                        err.err_count += 1
                        err.err_count = err.err_count
                        err.last_err_time = System.currentTimeMillis()
                        if (err.err_count < 3) {
                            showServerErrMsg(result)
                        } else {
                            showErrOnePrompt(getString(R.string.login_fail_too_many_times))
                        }
                        loge("登录失败更新错误记录=" + JsonUtil.toJson(err))
                        SpfUtil.setValue(cacheKey, JsonUtil.toJson(err))
                    }
                } else {
                    showServerErrMsg(result)
                }
            }
            MSG_REFRESH_LOGO -> UserInfoUtil.refreshLogo(
                msg.obj as UserInfo?,
                findViewById<RoundedImageView>(R.id.login_icon_pic), findViewById<TextView>(R.id.name)
            )
        }
    }

    /**
     * Falls back to the generic login_fail text when the server message is null or empty by
     * StringUtils.isNull.
     */
    private fun showServerErrMsg(result: NewHttpUtil.BASE_RESPONSE) {
        if (!StringUtils.isNull(result.message)) {
            showErrOnePrompt(result.message)
        } else {
            showErrOnePrompt(getString(R.string.login_fail))
        }
    }

    /**
     * initData must run before initView, because initView dereferences loginParam with !!.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_account_login)
        initData()
        initView()
        AppProcessControlUtil.jumpBySplashLookDetail(mHandler, false)
    }

    private fun initData() {
        val it = intent
        // With no intent or no "loginParam" extra, a default LoginParam is used.
        loginParam = it?.getParcelableExtra("loginParam")
        if (loginParam == null) {
            loginParam = LoginParam()
        }
    }

    private fun initView() {
        baseLayout.setBackgroundResource(R.drawable.bg_login)

        initHeadView()

        // Gives the inner EditTexts of the ClearEdit wrappers the ids R.id.account, R.id.et_pw
        // and, below, R.id.ent_code.
        findViewById<ClearEdit>(R.id.account_ce).editText.id = R.id.account
        findViewById<ClearEdit>(R.id.et_pw_ce).editText.id = R.id.et_pw

        // In NORMAL mode with the TESTIN user mode, account and password are prefilled; the text
        // watchers are not attached yet, so this triggers no lookup.
        if (loginParam!!.loginPageMode == LoginPageMode.NORMAL.ordinal) {
            if (Constants.userMode == Constants.USER_MODE.TESTIN) {
                findViewById<ClearEdit>(R.id.account_ce).setText("testuser02")
                findViewById<ClearEdit>(R.id.et_pw_ce).setText("TEST_PASSWORD")
            }
        }

        findViewById<ClearEdit>(R.id.ent_code_ce).editText.id = R.id.ent_code

        // Order on click: hide keyboard, read fields, encrypt password, lockout check,
        // privacy-policy check, login.
        findViewById<Button>(R.id.button_login).setOnClickListener {
            SoftKeyboardUtil.hideSoftKeyboard(this@AccountLoginActivity)
            getUserInput()
            loginParam!!.userPw = MysoftAesCrypt.encrypt(pw)
            val cache = SpfUtil.getValue(cacheKey, "") as String
            loge("点击登录按钮本地错误缓存信息=$cache")
            if (LoginUtil.isProductEnv() && !TextUtils.isEmpty(cache)) {
                val err = JsonUtil.fromJson(cache, LoginErrBean::class.java)
                // Production only. A record older than 5 hours (18,000,000 ms) is deleted.
                // Otherwise a count of 3 or more within the last 10 minutes (600,000 ms) blocks
                // the attempt. A third failure 4 minutes ago blocks; one 20 minutes ago lets the
                // attempt through with the record kept, so the next counted failure shows the
                // too-many prompt again.
                if (System.currentTimeMillis() - err.last_err_time > 5 * 60 * 60 * 1000L) {
                    SpfUtil.removeKey(cacheKey)
                } else {
                    if (err.err_count >= 3 && System.currentTimeMillis() - err.last_err_time < 10 * 60 * 1000L) {
                        showErrOnePrompt(getString(R.string.login_fail_too_many_times))
                        return@setOnClickListener
                    }
                }
            }
            // Without consent a dialog opens: the left button only closes it, while the right one
            // ticks the consent box and continues to toLogin.
            if (!findViewById<PrivacyPolicyView>(R.id.privacyPolicyView).isAgreePrivacyPolicy()) {
                TwoBtnPromptDialog(this@AccountLoginActivity).apply {
                    setPromptLeftBtnClick {
                        closePromptDialog()
                    }
                    setPromptRightBtnClick {
                        this@AccountLoginActivity.findViewById<PrivacyPolicyView>(R.id.privacyPolicyView).toggleAgreePrivacyPolicy(
                            true
                        )
                        closePromptDialog()
                        toLogin()
                    }
                }.showPrivacyPolicyDialog()
            } else {
                toLogin()
            }
        }
        // Opens phone-number login with the same loginParam and finishes this screen.
        findViewById<TextView>(R.id.btn_goto_phone_login).apply {
            setOnClickListener {
                //跳转手机号登录
                goToLoginV3Activity()
                finish()
            }
        }
        ViewUtil.enlargeClickRect(findViewById<TextView>(R.id.btn_goto_phone_login), 15, 15, 15, 30)
        // The watchers are attached before the prefills below, so those setText calls already run
        // enableLogin and the user lookup.
        addTextChangeListener()

        // NORMAL mode restores the last saved erp_user_code. Other modes either lock the account
        // to unableEditUserCode and hide the phone-login link, or clear the field.
        if (loginParam!!.loginPageMode == LoginPageMode.NORMAL.ordinal) {
            //初始化ERP用户账号
            val account = SpfUtil.getValue("erp_user_code", "") as String
            if (!StringUtils.isNull(account)) {
                findViewById<ClearEdit>(R.id.account_ce).setText(account)
            }
            findViewById<TextView>(R.id.btn_goto_phone_login).visibility = View.VISIBLE
        } else {
            if (!TextUtils.isEmpty(loginParam!!.unableEditUserCode)) {//指定用户信息不可编辑
                findViewById<ClearEdit>(R.id.account_ce).apply {
                    setText(loginParam!!.unableEditUserCode)
                    isEnabled = false
                    isFocusableInTouchMode = false
                    isFocusable = false
                }
                findViewById<TextView>(R.id.btn_goto_phone_login).visibility = View.GONE
            } else {//用户账号和企业编码可编辑
                findViewById<ClearEdit>(R.id.account_ce).setText("")
                findViewById<TextView>(R.id.btn_goto_phone_login).visibility = View.VISIBLE
            }
        }

        if (loginParam!!.loginPageMode == LoginPageMode.NORMAL.ordinal) {
            if (Constants.userMode == Constants.USER_MODE.TESTIN) {
                findViewById<ClearEdit>(R.id.ent_code_ce).setText("tenant_ci")
                // Puts the cursor after the nine characters of the prefilled tenant code.
                findViewById<ClearEdit>(R.id.ent_code_ce).setSelection(9)
            } else {
                // Restores the saved tenant code with the cursor at its end; an empty value leaves
                // the field blank with the cursor at 0.
                val code = SpfUtil.getValue("tenant_code", "") as String
                if (code.isNotEmpty()) {
                    findViewById<ClearEdit>(R.id.ent_code_ce).setText(
                        SpfUtil.getValue(
                            "tenant_code",
                            ""
                        ) as String
                    )
                    findViewById<ClearEdit>(R.id.ent_code_ce).setSelection(
                        (SpfUtil.getValue(
                            "tenant_code",
                            ""
                        ) as String).length
                    )
                } else {
                    //默认为空
                    findViewById<ClearEdit>(R.id.ent_code_ce).setText("")
                    findViewById<ClearEdit>(R.id.ent_code_ce).setSelection(0)
                }
            }
        } else {
            // Same rule as the account field: a given unableEditTenantCode is shown and locked,
            // otherwise the field is cleared for input.
            if (!TextUtils.isEmpty(loginParam!!.unableEditTenantCode)) {//指定用户信息不可编辑
                findViewById<ClearEdit>(R.id.ent_code_ce).setText(loginParam!!.unableEditTenantCode)
                findViewById<ClearEdit>(R.id.ent_code_ce).apply {
                    isEnabled = false
                    isFocusableInTouchMode = false
                    isFocusable = false
                }

            } else {//用户账号和企业编码可编辑
                findViewById<ClearEdit>(R.id.ent_code_ce).setText("")
                findViewById<ClearEdit>(R.id.ent_code_ce).setSelection(0)
            }
        }
        findViewById<TextView>(R.id.help_tip).setOnClickListener {
            val url =
                Constant.getV3AddressURL(true, Constant.LOGIN_HELP)
            WebAppActivity.jumpToWebPage(JumpParam(this@AccountLoginActivity, url))
        }
        // Sets the button state once after all prefills.
        enableLogin()
        // In TESTIN mode this ends with a click on the develop switch, which changes the server
        // address and reruns the lookup.
        initEnvironmentLayout()
        // The close icon exists only outside NORMAL mode and finishes the screen, whereas back
        // only moves the task to the background.
        if (loginParam!!.loginPageMode == LoginPageMode.NORMAL.ordinal) {
            findViewById<ImageView>(R.id.switchAccountClose).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.switchAccountClose).visibility = View.VISIBLE
            ViewUtil.enlargeClickRect(
                findViewById<ImageView>(R.id.switchAccountClose),
                15,
                15,
                15,
                30
            )
            findViewById<ImageView>(R.id.switchAccountClose).setOnClickListener { finish() }
        }
    }

    /**
     * Goes straight to toLogin, with no field read, lockout check or consent check, so it uses
     * whatever getUserInput stored last.
     */
    override fun onBottomOkCallBack() {
        toLogin()
    }

    /**
     * A false return from LoginUtil.Login is reported as a no-network toast.
     */
    private fun toLogin() {
        val isSuccess = startLogin()
        if (!isSuccess) {
            ToastUtil.showToastDefault(R.string.no_net)
        }
    }

    private fun showErrOnePrompt(msg: String) {
        OneBtnPromptDialog(this@AccountLoginActivity).apply {
            setPromptBtnText(R.string.account_login_ok)
            setPromptBtnClick {
                closePromptDialog()
            }
        }.showPromptDialog(msg)
    }

    /**
     * Each switch marks itself selected, sets the cloud address and Constants.productMode, and
     * reruns the lookup, since the lookup filters by productMode.
     */
    private fun initEnvironmentLayout() {
        if (Constants.productMode == Constants.PRODUCT_MODE.PRODUCT) {
            findViewById<View>(R.id.layout_environment).visibility = View.GONE
        } else {
            findViewById<View>(R.id.layout_environment).visibility = View.VISIBLE
            val btnQa = findViewById<Button>(R.id.btn_qa)
            val btnDev = findViewById<Button>(R.id.btn_develop)
            if (Constants.productMode == Constants.PRODUCT_MODE.QA) {
                btnQa.isSelected = true
                btnDev.isSelected = false
            } else {
                btnQa.isSelected = false
                btnDev.isSelected = true
            }
            btnQa.setOnClickListener {
                btnQa.isSelected = true
                btnDev.isSelected = false
                MySoftDataManager.getInstance().setMySoftCloudUrl(Constant.SERVER_ADDRESS_V3_QA)
                Constants.productMode = Constants.PRODUCT_MODE.QA
                getUserInfoByEntCodeAndUserCode()
            }
            btnDev.setOnClickListener {
                btnQa.isSelected = false
                btnDev.isSelected = true
                MySoftDataManager.getInstance().setMySoftCloudUrl(Constant.SERVER_ADDRESS_V3_DEV)
                Constants.productMode = Constants.PRODUCT_MODE.DEVELOP
                getUserInfoByEntCodeAndUserCode()
            }
            if (Constants.userMode == Constants.USER_MODE.TESTIN) {
                btnDev.performClick()
            }
        }
    }

    private fun getUserInput() {
        // trim { it <= ' ' } strips leading and trailing spaces and control characters, like
        // Java's String.trim.
        ent_code_str = findViewById<ClearEdit>(R.id.ent_code_ce).text.toString().trim { it <= ' ' }
        user_code = findViewById<ClearEdit>(R.id.account_ce).text.toString().trim { it <= ' ' }
        pw = findViewById<ClearEdit>(R.id.et_pw_ce).text.toString()
    }

    /**
     * Account login type, mHandler for the reply, and loginParam's toAddGroupKey are passed along;
     * the Boolean result feeds toLogin.
     */
    private fun startLogin(): Boolean {
        if (loginUtil == null) {
            LogUtil.i(javaClass, "new LoginUtil(this)........")
            loginUtil = LoginUtil(this)
        }
        return loginUtil!!.Login(
            user_code,
            pw,
            ent_code_str,
            Constant.LOGIN_TYPE_ACCOUNT, mHandler, true, loginParam!!.toAddGroupKey
        )
    }

    /**
     * 给企业编码、账号和密码设置监听
     */
    private fun addTextChangeListener() {
        // The tenant field watcher removes spaces (filterSpace true); the account watcher does
        // not.
        findViewById<ClearEdit>(R.id.ent_code_ce).apply {
            val editText = editText
            addTextChangedListener(MyTextWatcher(true, editText))
        }
        findViewById<ClearEdit>(R.id.account_ce).apply {
            val editText = editText
            addTextChangedListener(MyTextWatcher(false, editText))
        }
        // Password edits only update the button state; they start no lookup.
        findViewById<ClearEdit>(R.id.et_pw_ce).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                enableLogin()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Stamp of the newest lookup; replies carrying an older queryTimestamp are dropped, so a slow
     * earlier query cannot overwrite a newer result.
     */
    private var lastQueryTimestamp = 0L
    private fun getUserInfoByEntCodeAndUserCode() {
        lastQueryTimestamp = System.currentTimeMillis()
        val ent_code_str = findViewById<ClearEdit>(R.id.ent_code_ce).text.toString().trim { it <= ' ' }
        val user_code = findViewById<ClearEdit>(R.id.account_ce).text.toString().trim { it <= ' ' }
        // If either code is empty, the avatar falls back to the launcher icon and the welcome
        // text, and no query is made.
        if (TextUtils.isEmpty(ent_code_str) || TextUtils.isEmpty(user_code)) {
            ViewUtil.setBackground(findViewById<RoundedImageView>(R.id.login_icon_pic), null)
            ContactManager.showThumbnail(
                "",
                findViewById<RoundedImageView>(R.id.login_icon_pic),
                R.mipmap.ic_launcher
            )
            findViewById<TextView>(R.id.name).setText(R.string.login_welcome_1)
            return
        }
        // Both codes are lowercased with the default locale and queried with the current
        // productMode value. The first match, or null when none, is posted as MSG_REFRESH_LOGO so
        // the views are updated through mHandler. A null result is ignored.
        UserInfoUtil.selectByTenantCodeAndErpUserCode(
            ent_code_str.lowercase(Locale.getDefault()),
            user_code.lowercase(Locale.getDefault()),
            Constants.productMode.value(),
            lastQueryTimestamp,
            object : UserInfoUtil.DbUserInfoSelectInterface {
                override fun onResult(result: UserInfoUtil.QueryResultUserInfo?) {
                    if (result != null) {
                        if (result.queryTimestamp < lastQueryTimestamp) {
                            return
                        }
                        if (result.results != null && result.results.isNotEmpty()) {
                            val userInfo = result.results[0]
                            LogUtil.i(javaClass, userInfo.toString())
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    MSG_REFRESH_LOGO,
                                    userInfo
                                )
                            )
                        } else {
                            LogUtil.i(javaClass, "没有找到任何匹配项")
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    MSG_REFRESH_LOGO,
                                    null
                                )
                            )
                        }
                    }
                }
            })
    }

    /**
     * 根据用户名、密码和企业编码是否为空判断是否启用登录键
     */
    private fun enableLogin() {
        // Enabled only when the trimmed account, the raw password and the trimmed tenant are all
        // non-empty: a password of "   " counts as filled, an account of "   " does not.
        loge("登录按钮状态变更")
        val loginBtn = findViewById<Button>(R.id.button_login)
        val userName = findViewById<ClearEdit>(R.id.account_ce).text.toString().trim { it <= ' ' }
        val psw = findViewById<ClearEdit>(R.id.et_pw_ce).text.toString()
        var usernameIsNotEmpty = !TextUtils.isEmpty(userName)
        val passwordIsNotEmpty = !TextUtils.isEmpty(psw)
        val tenantCode = findViewById<ClearEdit>(R.id.ent_code_ce).text.toString().trim { it <= ' ' }
        val tenantCodeIsNotEmpty = !TextUtils.isEmpty(tenantCode)
        loginBtn.isEnabled =
            (usernameIsNotEmpty && passwordIsNotEmpty && tenantCodeIsNotEmpty)

    }

    private fun goToLoginV3Activity() {
        val intent = Intent(this, LoginV3Activity::class.java)
        intent.putExtra("loginParam", loginParam as Parcelable?)
        startActivity(intent)
    }

    private fun initHeadView() {
        goneHeadView()
    }

    /**
     * Back sends the task to the background instead of closing the login screen.
     */
    override fun onBackPressedSupport() {
        moveTaskToBack(true)
    }

    /**
     * Shared by the tenant and account fields; each edit refreshes the button state and reruns the
     * user lookup.
     */
    inner class MyTextWatcher(private val filterSpace: Boolean, private val editText: EditText) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            var value: String
            // Space filtering is skipped in the AUTO_TEST and TESTIN user modes.
            if (filterSpace && Constants.USER_MODE.AUTO_TEST != Constants.userMode && Constants.USER_MODE.TESTIN != Constants.userMode) {
                if (s.toString().contains(" ")) {
                    val oldSelectIndex = editText.selectionEnd
                    value = StringUtils.replaceAllBlank(s.toString())
                    // The watcher is detached while setText runs, so the rewrite does not re-enter
                    // afterTextChanged, and is reattached afterwards. The cursor is recomputed
                    // from the old text, new text and old cursor, and applied only within
                    // 0..length.
                    editText.removeTextChangedListener(this)
                    editText.setText(value)
                    val calculateEditTextSelectedIndex =
                        StringUtils.getSelection(s.toString(), value, oldSelectIndex)
                    if (calculateEditTextSelectedIndex >= 0 && calculateEditTextSelectedIndex <= value.length) {
                        editText.setSelection(calculateEditTextSelectedIndex)
                    }
                    editText.addTextChangedListener(this)
                    LogUtil.i(javaClass, "afterString=$value beforString=$s")
                }
            }
            // Runs on every edit, including right after a space rewrite.
            enableLogin()
            getUserInfoByEntCodeAndUserCode()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    companion object {

        /**
         * Dispatched in handleMessage next to LoginUtil's result codes on the same handler.
         */
        private const val MSG_REFRESH_LOGO = 32769
    }

}
