/*
 * Runs a password-change screen in one of three modes, chosen by the "modifyPwWay" intent extra:
 * old password with the stored phone, SMS captcha, or account password. initData must run before
 * initView, because initView reads the phone and mode to decide which fields, watchers and timer
 * to set up. Tapping the header's "finish" button goes through executePwModify. It verifies either
 * the old password or the captcha, then calls pwModify, and a successful change ends in logout.
 * Failed old-password checks are counted in SpfUtil under errorCacheKey. All results reach the
 * user through showTip, which closes the progress dialog opened before each request.
 */
package com.zalrevio.mobileplatform.activity

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalrevio.common.http.Constant
import com.zalrevio.common.http.NetWorkUtil
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.common.util.StringUtils
import com.zalrevio.mobileplatform.schedule.util.ScheduleHelper
import com.zalrevio.util.PwVerifyUtil
import com.zalrevio.util.ToastUtil
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.MySoftPop
import java.util.Calendar
import org.apache.http.Header

class ModifyPwActivity : SoftBaseActivity() {
    companion object {
        /**
         * Maximum failed old-password checks stored under one errorCacheKey before executePwModify
         * refuses to send another verification.
         */
        private const val countLimit = 10
        /**
         * The captcha resend countdown lasts 30000 ms and ticks every 1000 ms. TimeCount shows
         * whole seconds, for example 29500 / 1000 = "29s".
         */
        private const val millisInFuture: Long = 30000
        private const val countDownInterval: Long = 1000
    }
    /**
     * Defaults to the old-password-with-phone mode when the intent carries no "modifyPwWay" extra.
     */
    private var modifyPwWay: Int = ModifyPwWay.PHONE_OLD_PW.ordinal
    private var timeCount: TimeCount? = null
    /**
     * Assigned in initData from SpfUtil, falling back to an empty string. It must be set before
     * initView, which shows it and sends captcha requests with it.
     */
    private lateinit var phone: String

    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_modify_pw)
        initData()
        initView()
    }

    private fun initData() {
        phone = SpfUtil.getValue("phone", "") as String
        intent?.let {
            modifyPwWay = it.getIntExtra("modifyPwWay", ModifyPwWay.PHONE_OLD_PW.ordinal)
        }
    }

    private fun initView() {
        setLeftLabelVisibility(View.VISIBLE)
        setLeftLableText(R.string.pw_modify)
        setRightOneVisibility(View.GONE)
        setRightTwoVisibility(View.VISIBLE)
        setRightTwoContent(R.string.finish)
        // Sizes the header's second right button to 20dp high with a 12dp right margin, then makes
        // it submit the form.
        var layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(20f))
        layoutParams.rightMargin = DensityUtils.dip2px(12f)
        setRightTwoLayoutParams(layoutParams)
        setRightTwoLayoutClickListener (View.OnClickListener {
            executePwModify()
        })
        var phoneLabel = findViewById<TextView>(R.id.phoneLabel)
        phoneLabel.text = phone
        // Each of the four fields gets three listeners: a focus listener, an EtTextChangedListener
        // and the shared rightTwoEnableListener. The focus listener and EtTextChangedListener show
        // or hide that field's clear icon. EtTextChangedListener also trims and caps the text. The
        // shared rightTwoEnableListener updates the finish button. Each clear icon empties only
        // its own field.
        findViewById<EditText>(R.id.captchaEt).onFocusChangeListener =
                EtOnFocusChangeListener(findViewById<EditText>(R.id.captchaEt), findViewById(R.id.captchaClear))
        findViewById<EditText>(R.id.captchaEt).addTextChangedListener(EtTextChangedListener(baseContext, findViewById<EditText>(R.id.captchaEt), findViewById(R.id.captchaClear), modifyPwWay))
        findViewById<EditText>(R.id.captchaEt).addTextChangedListener(rightTwoEnableListener)
        findViewById<ImageView>(R.id.captchaClear).setOnClickListener {
            findViewById<EditText>(R.id.captchaEt).setText("")
        }
        // The timer must exist before getCaptcha calls start. Outside captcha mode timeCount stays
        // null, and the safe call skips it.
        initTimeCount()
        findViewById<TextView>(R.id.sendCode).setOnClickListener {
            getCaptcha()
        }
        findViewById<EditText>(R.id.originalPwEt).onFocusChangeListener =
                EtOnFocusChangeListener(findViewById<EditText>(R.id.originalPwEt), findViewById(R.id.originalPwClear))
        findViewById<EditText>(R.id.originalPwEt).addTextChangedListener(EtTextChangedListener(baseContext, findViewById<EditText>(R.id.originalPwEt), findViewById(R.id.originalPwClear), modifyPwWay))
        findViewById<EditText>(R.id.originalPwEt).addTextChangedListener(rightTwoEnableListener)
        findViewById<ImageView>(R.id.originalPwClear).setOnClickListener {
            findViewById<EditText>(R.id.originalPwEt).setText("")
        }
        findViewById<EditText>(R.id.newPwEt).onFocusChangeListener =
                EtOnFocusChangeListener(findViewById<EditText>(R.id.newPwEt), findViewById(R.id.newPwClear))
        findViewById<EditText>(R.id.newPwEt).addTextChangedListener(EtTextChangedListener(baseContext, findViewById<EditText>(R.id.newPwEt), findViewById(R.id.newPwClear), modifyPwWay))
        findViewById<EditText>(R.id.newPwEt).addTextChangedListener(rightTwoEnableListener)
        findViewById<ImageView>(R.id.newPwClear).setOnClickListener {
            findViewById<EditText>(R.id.newPwEt).setText("")
        }
        findViewById<EditText>(R.id.confirmPwEt).onFocusChangeListener =
                EtOnFocusChangeListener(findViewById<EditText>(R.id.confirmPwEt), findViewById(R.id.confirmPwClear))
        findViewById<EditText>(R.id.confirmPwEt).addTextChangedListener(EtTextChangedListener(baseContext, findViewById<EditText>(R.id.confirmPwEt), findViewById(R.id.confirmPwClear), modifyPwWay))
        findViewById<EditText>(R.id.confirmPwEt).addTextChangedListener(rightTwoEnableListener)
        findViewById<ImageView>(R.id.confirmPwClear).setOnClickListener {
            findViewById<EditText>(R.id.confirmPwEt).setText("")
        }
        // togglePwShow(false) sets the showPw tag that the click handler below casts to Boolean.
        // Without this first call, the tag would be null when the click handler reads it.
        toggleViewMode()
        togglePwShow(false)
        findViewById<ImageView>(R.id.showPw).setOnClickListener {
            togglePwShow(!(it.tag as Boolean))
        }
        // The finish button starts disabled; rightTwoEnableListener enables it once the visible
        // fields have valid lengths.
        setRightLayoutEnable(false)
        // Requests a captcha as soon as the screen opens. In any mode other than captcha,
        // getCaptcha does nothing.
        getCaptcha()
    }

    private fun initTimeCount() {
        if (modifyPwWay == ModifyPwWay.CAPTCHA.ordinal) {
            timeCount = TimeCount(findViewById(R.id.sendCode), millisInFuture, countDownInterval)
        }
    }

    /**
     * Acts only in captcha mode. If the cached count under PwVerifyUtil.getCaptchaCacheKey(phone)
     * is 10 or more, it shows a limit tip and sends nothing. If PwVerifyUtil.getCaptcha returns
     * false, a toast appears and the countdown does not start. Otherwise the countdown starts,
     * which locks the send button.
     */
    private fun getCaptcha() {
        if (modifyPwWay == ModifyPwWay.CAPTCHA.ordinal) {
            var pwErrorCount = SpfUtil.getValue(PwVerifyUtil.getCaptchaCacheKey(phone), 0) as Int
            if (pwErrorCount >= 10) {
                showTip(getString(R.string.captcha_login_captcha_counts_limit), null)
                return
            }
            if (!PwVerifyUtil.getCaptcha(this, Constant.CAPTCHA_VERIFY, phone, null)) {
                ToastUtil.showToastDefault(getString(R.string.captcha_login_captcha_network_unavailable))
                return
            }
            timeCount?.start()
        }
    }

    /**
     * Disables the send-code label on every tick while showing the seconds left. It re-enables the
     * label and restores its text when the time runs out.
     */
    class TimeCount(var sendCode: TextView, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            sendCode.isEnabled = false
            sendCode.text = "${millisUntilFinished / 1000}s"
        }

        override fun onFinish() {
            sendCode.isEnabled = true
            sendCode.setText(R.string.pw_send_code)
        }
    }

    /**
     * Captcha mode hides the original-password row and shows the captcha row and its tip. The else
     * branch covers every other mode except old-password-with-phone. There the original field gets
     * the account hint, and all its input filters are replaced by an empty array. This removes any
     * length limit set on it.
     */
    private fun toggleViewMode() {
        if (modifyPwWay == ModifyPwWay.PHONE_OLD_PW.ordinal) {
            findViewById<LinearLayout>(R.id.captchaTipLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.captchaLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.originalPwLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.newPwLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.confirmPwLayout).visibility = View.VISIBLE
        } else if (modifyPwWay == ModifyPwWay.CAPTCHA.ordinal) {
            findViewById<LinearLayout>(R.id.captchaTipLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.captchaLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.originalPwLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.newPwLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.confirmPwLayout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.captchaTipLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.captchaLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.originalPwLayout).visibility = View.VISIBLE
            findViewById<EditText>(R.id.originalPwEt).setHint(R.string.pw_original_account_hint)
            var inputFilter = arrayOfNulls<InputFilter>(0)
            findViewById<EditText>(R.id.originalPwEt).filters = inputFilter
            findViewById<LinearLayout>(R.id.newPwLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.confirmPwLayout).visibility = View.VISIBLE
        }
    }

    // PW modify verify
    private fun executePwModify() {
        // Both password-verifying modes share the failure limit. Once getCurrentErrorCountValue
        // reaches countLimit (for example 10 stored failures), no request is sent. Captcha mode
        // bypasses this count.
        if (modifyPwWay == ModifyPwWay.PHONE_OLD_PW.ordinal || modifyPwWay == ModifyPwWay.ACCOUNT.ordinal) {
            if (getCurrentErrorCountValue() >= countLimit) {
                showTip(getString(R.string.pw_old_error_too_much), null)
            } else {
                pwVerify()
            }
        } else if (modifyPwWay == ModifyPwWay.CAPTCHA.ordinal) {
            pwVerifyByCaptcha()
        }
    }

    /**
     * http verify old pw
     *
     */
    private fun pwVerify() {
        // The progress dialog opened here is closed by showTip on every outcome. When verification
        // passes and the fields agree, the dialog stays open through pwModify. New and confirm
        // must match after trimming, and the new password must differ from the trimmed original.
        if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
            ToastUtil.showToastDefault(R.string.no_net)
            return
        }
        showProgressDialog()
        PwVerifyUtil.verifyPassword(this, findViewById<EditText>(R.id.originalPwEt).text.toString().trim(), null) { isOk, errResponse ->
            if (isOk) {
                if (findViewById<EditText>(R.id.newPwEt).text.toString().trim() != findViewById<EditText>(R.id.confirmPwEt).text.toString().trim()) {
                    showTip(getString(R.string.pw_new_confirm_diff), null)
                } else if (findViewById<EditText>(R.id.newPwEt).text.toString().trim() == findViewById<EditText>(R.id.originalPwEt).text.toString().trim()) {
                    showTip(getString(com.zalrevio.weizhushou.R.string.pw_new_old_same), null)
                } else {
                    // Moves pwModify onto the main thread, since it reads the EditText views and
                    // starts the next request from there.
                    runOnUiThread {
                        pwModify()
                    }
                }
            } else {
                // Error codes -2 and -4 count as a wrong old password and increment the stored
                // failure count. A response with no code match and no message is also counted. A
                // server message without a matching code is only shown, not counted.
                if (errResponse != null && (errResponse.code == -2
                                || errResponse.code == -4)) {
                    showTip(getString(com.zalrevio.weizhushou.R.string.pw_old_error_tip), null)
                    pwVerifyErrorCountIncrease()
                } else if (errResponse != null && errResponse.message.isNotEmpty()) {
                    showTip(errResponse.message, null)
                } else {
                    showTip(getString(com.zalrevio.weizhushou.R.string.pw_old_error_tip), null)
                    pwVerifyErrorCountIncrease()
                }
            }
        }
    }

    /**
     * The captcha is checked first. Only after a 200 response with a body that preProcessResponse
     * marks OK are the new and confirm fields compared. There is no comparison with an old
     * password in this mode, and failures are not counted.
     */
    private fun pwVerifyByCaptcha() {
        if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
            ToastUtil.showToastDefault(R.string.no_net)
            return
        }
        showProgressDialog()
        PwVerifyUtil.verifyCaptcha(this, phone,  findViewById<EditText>(R.id.captchaEt).text.toString().trim(), LoginUtil.VERIFY_CAPTCHA_ACTION.DEFAULT.value(), object : PwVerifyUtil.CaptchaVerify {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?) {
                if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                    var response = NewHttpUtil.preProcessResponse(responseString)
                    if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        if (findViewById<EditText>(R.id.newPwEt).text.toString().trim() != findViewById<EditText>(R.id.confirmPwEt).text.toString().trim()) {
                            showTip(getString(R.string.pw_new_confirm_diff), null)
                        } else {
                            pwModify()
                        }
                    } else if (response.message.isNotEmpty()) {
                        showTip(response.message, null)
                    } else {
                        showTip(getString(R.string.pw_captcha_error), null)
                    }
                } else {
                    showTip(getString(R.string.pw_captcha_error), null)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                showTip(getString(R.string.pw_captcha_error), null)
            }
        })
    }

    /**
     * http modify pw
     *
     */
    private fun pwModify() {
        // The caller already opened the progress dialog, so the no-network path closes it here
        // before the toast.
        if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
            hideProgressDialog()
            ToastUtil.showToastDefault(R.string.no_net)
            return
        }
        PwVerifyUtil.modifyPw(this, findViewById<EditText>(R.id.newPwEt).text.toString().trim(), object : PwVerifyUtil.PwModify {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?) {
                if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                    var response = NewHttpUtil.preProcessResponse(responseString)
                    if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        // The logout runs only from the tip dialog's button. The dialog cannot be
                        // dismissed by tapping outside, so the user must press it.
                        showTip(getString(R.string.pw_modify_success)) {
                            LoginUtil.logout(this@ModifyPwActivity)
                        }
                    } else if (!TextUtils.isEmpty(response.message)) {
                        showTip(response.message, null)
                    } else {
                        showTip(getString(R.string.pw_modify_fail), null)
                    }
                } else {
                    showTip(getString(R.string.pw_modify_fail), null)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                showTip(getString(R.string.pw_modify_fail), null)
            }
        })
    }

    /**
     * toggle show pw
     *
     */
    private fun togglePwShow(isShowPw : Boolean) {
        // The showPw tag holds the current state, so each click passes its negation back in here.
        if (isShowPw) {
            findViewById<ImageView>(R.id.showPw).setBackgroundResource(R.drawable.pw_open)
        } else {
            findViewById<ImageView>(R.id.showPw).setBackgroundResource(R.drawable.pw_close)
        }
        setPwVisibility(findViewById<EditText>(R.id.originalPwEt), isShowPw)
        setPwVisibility(findViewById<EditText>(R.id.newPwEt), isShowPw)
        setPwVisibility(findViewById<EditText>(R.id.confirmPwEt), isShowPw)
        findViewById<ImageView>(R.id.showPw).setTag(isShowPw)
    }

    private fun setPwVisibility(editText: EditText, visibility: Boolean) {
        if (visibility) {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // Moves the cursor to the end of the text after the transformation method changes.
        Selection.setSelection(editText.text as Spannable, editText.text.length)
    }

    /**
     * This watcher is attached to one field. It trims leading and trailing whitespace, caps
     * password fields at 20 characters, and keeps the clear icon in step with whether the field
     * has text.
     */
    class EtTextChangedListener(var context: Context, var editText: EditText, var clear: ImageView, var modifyPwWay: Int) : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun afterTextChanged(p0: Editable?) {
            var str = p0.toString()
            // Runs only when the text starts with a space. The predicate it <= ' ' strips spaces
            // and control characters from both ends, for example " ab " becomes "ab". Calling
            // setText fires this watcher again with the trimmed text.
            if (str.startsWith(" ")) {
                // trim the begin and end
                editText.setText(str.trim { it <= ' ' })
            }
            // The cap applies to the original field only in old-password-with-phone mode, so
            // account passwords are not capped here. New and confirm are always capped. Only an
            // exact length of 21 is cut back to 20, which matches typing one character past the
            // limit.
            if ((editText.id == R.id.originalPwEt && modifyPwWay == ModifyPwWay.PHONE_OLD_PW.ordinal)
                    || editText.id == R.id.newPwEt || editText.id == R.id.confirmPwEt) {
                // pw limit 20 characters
                if (str.length == 21) {
                    editText.setText(str.substring(0, 20))
                    Selection.setSelection(editText.text as Spannable, editText.text.length)
                    ToastUtil.showToastDefault(R.string.login_pw_very_long)
                }
            }
            // clear
            if (clear.visibility == View.INVISIBLE && str.isNotEmpty()) {
                clear.visibility = View.VISIBLE
            } else if (clear.visibility == View.VISIBLE && str.isEmpty()) {
                clear.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Shows the clear icon only while the field is focused and has text; losing focus always hides
     * it.
     */
    class EtOnFocusChangeListener(var editText: EditText, var clear: ImageView) : View.OnFocusChangeListener{
        override fun onFocusChange(p0: View?, p1: Boolean) {
            if (p1) {
                if (editText.text.length > 0) {
                    clear.visibility = View.VISIBLE
                } else {
                    clear.visibility = View.INVISIBLE
                }
            } else {
                clear.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Re-checks every field after any edit and enables the finish button only for the current
     * mode's rule. Passwords must be 6 to 20 characters long before trimming; for example, 6
     * passes and 21 fails. Old-password mode checks original, new and confirm. Captcha mode needs
     * a non-empty captcha plus valid new and confirm. Account mode needs a non-empty original plus
     * valid new and confirm. If no rule passes, the code falls through and disables the button.
     */
    private val rightTwoEnableListener = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            if (modifyPwWay == ModifyPwWay.PHONE_OLD_PW.ordinal) {
                if ((6 <= findViewById<EditText>(R.id.originalPwEt).text.toString().length) &&
                        (findViewById<EditText>(R.id.originalPwEt).text.toString().length < 21) &&
                        (6 <= findViewById<EditText>(R.id.newPwEt).text.toString().length) &&
                        (findViewById<EditText>(R.id.newPwEt).text.toString().length < 21) &&
                        (6 <= findViewById<EditText>(R.id.confirmPwEt).text.toString().length) &&
                        (findViewById<EditText>(R.id.confirmPwEt).text.toString().length < 21)) {
                    setRightLayoutEnable(true)
                    return
                }
            }
            if (modifyPwWay == ModifyPwWay.CAPTCHA.ordinal) {
                if ((findViewById<EditText>(R.id.captchaEt).text.toString().isNotEmpty()) &&
                        6 <= findViewById<EditText>(R.id.newPwEt).text.toString().length &&
                        findViewById<EditText>(R.id.newPwEt).text.toString().length < 21 &&
                        6 <= findViewById<EditText>(R.id.confirmPwEt).text.toString().length &&
                        findViewById<EditText>(R.id.confirmPwEt).text.toString().length < 21) {
                    setRightLayoutEnable(true)
                    return
                }
            }
            if (modifyPwWay == ModifyPwWay.ACCOUNT.ordinal) {
                if ((findViewById<EditText>(R.id.originalPwEt).text.toString().isNotEmpty()) &&
                        6 <= findViewById<EditText>(R.id.newPwEt).text.toString().length &&
                        findViewById<EditText>(R.id.newPwEt).text.toString().length < 21 &&
                        6 <= findViewById<EditText>(R.id.confirmPwEt).text.toString().length &&
                        findViewById<EditText>(R.id.confirmPwEt).text.toString().length < 21) {
                    setRightLayoutEnable(true)
                    return
                }
            }
            setRightLayoutEnable(false)
        }
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

    }

    /**
     * Enables or disables the header layout first. If the header has no second right view, the
     * text color is left unchanged.
     */
    private fun setRightLayoutEnable(enable: Boolean) {
        mHeadView.setRightTwoLayoutEnable(enable)
        var rightTwo = mHeadView.getRightTwo()
        if (rightTwo == null) {
            return
        }
        rightTwo.setTextColor(if (enable) ContextCompat.getColor(this, R.color.bg_login_normal) else ContextCompat.getColor(this, R.color.text_disable))
    }

    /**
     * Reads the current count under today's key and stores it plus one, for example 3 becomes 4.
     */
    private fun pwVerifyErrorCountIncrease() {
        SpfUtil.setValue(errorCacheKey(), getCurrentErrorCountValue() + 1)
    }

    /**
     * Empty override; this screen handles no messages.
     */
    override fun handleMessage(msg: Message?) {
    }

    /**
     * The key joins the stored user id, the current date formatted by ScheduleHelper.format1, and
     * the mode ordinal. Counts are therefore kept apart per user and per mode, and a new formatted
     * date starts a new count at 0.
     */
    private fun errorCacheKey(): String {
        var date = ScheduleHelper.format1.format(Calendar.getInstance().time)
        var userId = SpfUtil.getValue("wzs_user_id", "") as String
        return "$userId-$date-$modifyPwWay"
    }

    private fun getCurrentErrorCountValue(): Int {
        return SpfUtil.getValue(errorCacheKey(), 0) as Int
    }

    /**
     * Always closes the progress dialog before posting a one-button dialog to the UI thread. The
     * callback runs on that button, and null is passed where nothing should follow.
     */
    private fun showTip(error: String, callBack: (() -> Unit)?) {
        hideProgressDialog()
        runOnUiThread {
            val config = MySoftPop.Config()
            config.outSideCancel = false
            config.contentStr = error
            config.oneClick = callBack
            MySoftPop.showOneBtnDialog(this, config)
        }
    }

    /**
     * Stops the countdown so its ticks do not keep updating the send-code view after the activity
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeCount?.cancel()
        timeCount = null
    }
}
