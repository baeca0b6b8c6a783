/*
 * Runs a FIDO UAF flow for a Cordova web page: execute() answers checkFidoStatus from a gray flag,
 * and fidoAuth starts an authentication round trip. Each step gets a request from FidoSettingUtil
 * on the Cordova thread pool and passes it to FidoSDK. The SDK's reply arrives on one of four
 * Handlers, which starts the next step: authentication ends in authFidoResponse, registration in
 * openFidoResponse (which then authenticates), and deregistration in a re-open dialog. Every step
 * shares the callbackContext field and the userverification method, which initUserVerification
 * must set before any request is made.
 */
package org.apache.cordova.MFido

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import cn.com.union.fido.FidoSDK
import cn.com.union.fido.bean.uafclient.UAFMessage
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.gray.GrayUtil
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.fido.activity.FidoSettingActivity
import com.zalrevio.mobileplatform.fido.entity.StatusTag
import com.zalrevio.mobileplatform.fido.entity.UserVerify
import com.zalrevio.mobileplatform.fido.util.FidoSettingUtil
import com.zalrevio.util.PwVerifyUtil
import com.zalrevio.util.ToastUtil
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.MySoftPop
import java.lang.ref.WeakReference
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginUtils
import org.json.JSONArray
import org.json.JSONObject

class MFido : CordovaPlugin() {
    /**
     * Set in pluginInitialize; any request made before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fidoSDK: FidoSDK
    /**
     * Receives the SDK's authentication reply; it is passed to processUAFOperation by
     * authFidoRequest.
     */
    private lateinit var authSuccess: Handler
    private lateinit var regSuccess: Handler
    private lateinit var deregSuccess: Handler
    /**
     * Starts as fingerprint and is replaced by initUserVerification; every request and every local
     * cache write uses this value.
     */
    private var userverification = UserVerify.FINGERPRINT.value()
    private lateinit var error: Handler
    /**
     * Overwritten by each execute call. Handlers and dialog buttons read this field, so a second
     * JS call made before a flow finishes sends that flow's result to the newer callback.
     */
    var callbackContext: CallbackContext? = null

    companion object {
        const val TAG = "MFido"
        const val FIDO = "FIDO"
        /**
         * Maps the short code from the SDK error bundle to the text shown to the user. Codes not
         * listed, such as 20 or 29, fall back to plugin_fido_tip7 in the error handler. 0x0100 is
         * key 256.
         */
        val SDK_CODE_MAP: Map<Int, String> = mapOf(
                0 to "成功返回",
                1 to "等待用户错误",
                2 to "不安全的传输",
                3 to "用户取消",
                4 to "协议版本不支持",
                5 to "获取认证设备失败",
                6 to "协议错误",
                7 to "没有注册的FACED_ID",
                8 to "生物识别验证失败",
                9 to "获取不到facetID",
                16 to "指纹验证次数超过限制,指纹被锁",
                17 to "硬件不可用，请稍候再试",
                18 to "指纹集发生变化",
                19 to "指纹三次错误",
                21 to "安全环境变化",
                22 to "切换登录方式（输入密码）",
                23 to "非TA指纹界面弹出",
                24 to "锁屏密码取消，或者发生改变",
                25 to "手势关闭",
                26 to "忘记PIN码",
                27 to "手势初始化错误",
                28 to "密钥超时",
                30 to "TA指纹UI界面出现",
                32 to "Android 版本< 6.0",
                33 to "没有指纹权限",
                34 to "没有指纹模块",
                35 to "没有设置锁屏密码",
                36 to "没有录入指纹",
                37 to "TA证书卸载",
                0x0100 to "未知错误"
        )
        val errorMap = mapOf(
                "Internal Server Error" to "网络错误，请稍后重试"
        )
        /**
         * Matched in onActivityResult to detect a return from FidoSettingActivity.
         */
        const val TOGGLE_VERIFY_REPUEST_CODE = 1
        /**
         * Depends only on the gray flag named FIDO, not on any locally cached registration state.
         */
        fun checkFidoStatus(): Int {
            return if (GrayUtil.hasGray(FIDO)) FidoStatus.OPEN.value() else FidoStatus.NOT_OPEN.value()
        }
    }

    /**
     * initUserVerification runs before the handlers are built, so userverification is settled
     * before any request can use it.
     */
    override fun pluginInitialize() {
        super.pluginInitialize()
        initUserVerification()
        fidoSDK = FidoSDK.getInstance(cordova.activity)
        initProcessUAFHandler()
    }

    /**
     * The stored method wins. If it is NONE, the first device-supported method is used. If that
     * list is null or empty, the current value stays: fingerprint on first run, or the previous
     * choice on re-init.
     */
    private fun initUserVerification() {
        //获取用户使用的认证方式
        val localUserVerify = FidoSettingUtil.getLocalUserVerify()
        if (localUserVerify == UserVerify.NONE.value()) {
            //尚未设置验证方式，取设备支持的第一种
            val list = FidoSettingUtil.deviceSupportAuthWays()
            if (!list.isNullOrEmpty()) {
                userverification = list[0]
            }
        } else {
            //已设置验证方式，直接取本地缓存值
            userverification = localUserVerify
        }
        // Gesture verification needs setup against the activity before the SDK can use it.
        if (userverification == UserVerify.GESTURE.value()) {
            //手势初始化
            FidoSettingUtil.initGesture(cordova.activity)
        }
    }

    /**
     * Builds the four callbacks that FidoSDK.processUAFOperation posts results to. Their order of
     * use depends only on which request was last sent.
     */
    private fun initProcessUAFHandler() {
        authSuccess = object : StaticHandler(cordova.activity) {
            override fun handleMessage(msg: Message) {
                if (msg.obj != null) {
                    LogUtil.i(TAG, msg.obj.toString())
                    // The cast throws ClassCastException if the SDK posts anything other than a
                    // UAFMessage.
                    val uafResponse = msg.obj as UAFMessage
                    authFidoResponse(callbackContext, uafResponse)
                }
            }
        }
        regSuccess = object : StaticHandler(cordova.activity) {
            override fun handleMessage(msg: Message) {
                if (msg.obj != null) {
                    LogUtil.i(TAG, msg.obj.toString())
                    val uafResponse = msg.obj as UAFMessage
                    openFidoResponse(callbackContext, uafResponse)
                }
            }
        }
        deregSuccess = object : StaticHandler(cordova.activity) {
            override fun handleMessage(msg: Message) {
                if (msg.obj != null) {
                    // The message content is only logged; any deregistration reply leads to the
                    // re-open prompt.
                    LogUtil.i(TAG, msg.obj.toString())
                    //指纹变化重新开通指纹
                    fingerPrintChangeReOpenDialog(callbackContext)
                }
            }
        }
        error = object : StaticHandler(cordova.activity) {
            override fun handleMessage(msg: Message) {
                if (msg.data != null) {
                    LogUtil.i(TAG, msg.data.toString())
                    // Bundle.getShort returns 0 when "ERROR" is missing. That 0 falls into the
                    // else branch and shows the map's code-0 text.
                    val key = msg.data.getShort("ERROR").toInt()
                    // Per SDK_CODE_MAP, 5 leads to the open prompt, 16 (locked) leads to the
                    // method-switch prompt, and 18 (fingerprint set changed) leads to
                    // deregistration before re-opening.
                    when (key) {
                        5 -> {
                            notOpenToOpen(key)
                        }
                        16 -> {
                            showToggleUserVerify(key)
                        }
                        18 -> {
                            closeFidoReq(callbackContext)
                        }
                        // No callback is fired for these codes, so the JS caller receives no
                        // result from this flow.
                        23, 29, 30 -> {
                            //不做处理
                        }
                        else -> {
                            val msgStr = SDK_CODE_MAP[key] ?: cordova.activity.getString(R.string.plugin_fido_tip7)
                            // Unknown codes still reach the pop, for example key 20 shows
                            // plugin_fido_tip7.
                            FidoSettingUtil.showFidoErrorPop(cordova.activity, callbackContext, key, msgStr)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shown after deregistration succeeds. Cancel ends the JS call with a success result carrying
     * code 18, and the right button starts registration again with the current method.
     */
    internal fun fingerPrintChangeReOpenDialog(callbackContext: CallbackContext?) {
        val config = MySoftPop.Config().apply {
            // With outside taps disabled, only the two buttons close the dialog, so the JS call
            // always gets an answer or a new flow.
            this.outSideCancel = false
            this.title = R.string.plugin_fido_tip
            this.content = R.string.plugin_fido_tip4
            this.leftBtnLabel = R.string.cancel
            this.leftClick = {
                val jsonObject = JSONObject()
                jsonObject.put("code", 18)
                jsonObject.put("message", cordova.activity.getString(R.string.plugin_fido_tip4))
                callbackContext?.success(jsonObject)
            }
            this.rightBtnLabel = R.string.plugin_fido_retry_open
            this.rightClick = {
                openFidoRequest(callbackContext)
            }
        }
        MySoftPop.showTwoBtnDialog(cordova.activity, config)
    }

    /**
     * Fetches a registration request on a worker thread. A missing statusCode reads as 0 and goes
     * to the error pop with code 0.
     */
    internal fun openFidoRequest(callbackContext: CallbackContext?) {
        cordova.threadPool.execute {
            (cordova.activity as SoftBaseActivity).showProgressDialog()
            val regReqResult = FidoSettingUtil.regReq(userverification)
            (cordova.activity as SoftBaseActivity).hideProgressDialog()
            val statusCode = regReqResult.optInt("statusCode", 0)
            val description = regReqResult.optString("description", "")
            if (statusCode == 1200) {
                val uafRequest = regReqResult.optString("uafRequest", "")
                val uafMessage = UAFMessage()
                uafMessage.uafProtocolMessage = uafRequest
                // The SDK answers on regSuccess, which calls openFidoResponse, or on error.
                fidoSDK.processUAFOperation(uafMessage, regSuccess, error)
            } else {
                FidoSettingUtil.showFidoErrorPop(cordova.activity, callbackContext, statusCode, description)
            }
        }
    }

    /**
     * Sends the SDK's registration output back through regResp. On 1200 it passes the follow-up
     * message to the SDK, caches the method, and continues to authentication.
     */
    internal fun openFidoResponse(callbackContext: CallbackContext?, uafResponse: UAFMessage) {
        cordova.threadPool.execute {
            (cordova.activity as SoftBaseActivity).showProgressDialog()
            val regRespResult = FidoSettingUtil.regResp(uafResponse.uafProtocolMessage)
            (cordova.activity as SoftBaseActivity).hideProgressDialog()
            val statusCode = regRespResult.optInt("statusCode", 0)
            val description = regRespResult.optString("description", "")
            if (statusCode == 1200) {
                val uafmessage = UAFMessage()
                uafmessage.uafProtocolMessage = regRespResult.optString("uafRequest", "")
                // The SDK is told the outcome before the local cache changes, so a throw here
                // leaves the cache untouched.
                fidoSDK.notifyUAFResult(uafmessage)
                //注册完成，将用户开通的认证方式及状态做本地缓存
                FidoSettingUtil.setLocalUserVerify(userverification)//当前使用的认证方式
                FidoSettingUtil.setLocalUserVerifyOpenStatus(userverification, StatusTag.ONE.ordinal)//当前使用的认证方式的开通状态
                //注册成功后开始验签
                authFidoRequest(callbackContext)
            } else {
                FidoSettingUtil.showFidoErrorPop(cordova.activity, callbackContext, statusCode, description)
            }
        }
    }

    private fun authFidoRequest(callbackContext: CallbackContext?) {
        cordova.threadPool.execute {
            (cordova.activity as SoftBaseActivity).showProgressDialog()
            // The second argument is passed as true on this path; its effect lives inside
            // FidoSettingUtil.
            val authReqResult = FidoSettingUtil.authReq(userverification, true)
            (cordova.activity as SoftBaseActivity).hideProgressDialog()
            val statusCode = authReqResult.optInt("statusCode", 0)
            val description = authReqResult.optString("description", "")
            when (statusCode) {
                // Server code 1500 is handled the same way as SDK error 5: the user is asked to
                // open.
                1500 -> {
                    //未开通
                    notOpenToOpen(statusCode)
                }
                1200 -> {
                    //成功
                    val uafMessage = UAFMessage()
                    uafMessage.uafProtocolMessage = authReqResult.optString("uafRequest", "")
                    // The SDK answers on authSuccess, which calls authFidoResponse, or on error.
                    fidoSDK.processUAFOperation(uafMessage, authSuccess, error)
                }
                else -> {
                    FidoSettingUtil.showFidoErrorPop(cordova.activity, callbackContext, statusCode, description)
                }
            }
        }
    }

    /**
     * Cancel reports the triggering code (1500 or 5) through success, not error. Confirm runs
     * openFidoRequest, whose chain ends in authentication.
     */
    internal fun notOpenToOpen(statusCode: Int) {
        val config = MySoftPop.Config().apply {
            this.outSideCancel = false
            this.title = R.string.plugin_fido_tip
            this.content = R.string.plugin_fido_tip1
            this.leftBtnLabel = R.string.cancel
            // Reads the callbackContext field, not a parameter, so it answers the most recent
            // execute call.
            this.leftClick = {
                val jsonObject = JSONObject()
                jsonObject.put("code", statusCode)
                jsonObject.put("message", cordova.activity.getString(R.string.plugin_fido_tip1))
                callbackContext?.success(jsonObject)
            }
            this.rightBtnLabel = R.string.plugin_fido_confirm_open
            this.rightClick = {
                openFidoRequest(callbackContext)
            }
        }
        MySoftPop.showTwoBtnDialog(cordova.activity, config)
    }

    /**
     * Verifies the SDK's authentication output through authResp. On 1452 it deregisters, on 1200
     * it caches the method and reports success, and anything else goes to the error pop.
     */
    internal fun authFidoResponse(callbackContext: CallbackContext?, uafResponse: UAFMessage) {
        cordova.threadPool.execute {
            (cordova.activity as SoftBaseActivity).showProgressDialog()
            val authRespResult = FidoSettingUtil.authResp(uafResponse.uafProtocolMessage)
            (cordova.activity as SoftBaseActivity).hideProgressDialog()
            val statusCode = authRespResult.optInt("statusCode", 0)
            val description = authRespResult.optString("description", "")
            when (statusCode) {
                1452 -> {
                    // Same path as SDK error 18: deregister, then prompt to re-open.
                    closeFidoReq(callbackContext)
                }
                1200 -> {
                    //成功
                    FidoSettingUtil.setLocalUserVerify(userverification)
                    FidoSettingUtil.setLocalUserVerifyOpenStatus(userverification, StatusTag.ONE.ordinal)
                    // Result shape: {"code":0,"message":<auth success
                    // text>,"resBase64":<base64content or "">}.
                    val jsonObject = JSONObject()
                    val resBase64 = authRespResult.optString("base64content", "")
                    jsonObject.put("code", 0)
                    jsonObject.put("message", cordova.activity.getString(R.string.plugin_fido_auth_success))
                    jsonObject.put("resBase64", resBase64)
                    callbackContext?.success(jsonObject)
                }
                else -> {
                    FidoSettingUtil.showFidoErrorPop(cordova.activity, callbackContext, statusCode, description)
                }
            }
        }
    }

    /**
     * Requests deregistration of the current method. On 1200 the SDK answers on deregSuccess,
     * which opens the re-open dialog.
     */
    internal fun closeFidoReq(callbackContext: CallbackContext?) {
        cordova.threadPool.execute {
            (cordova.activity as SoftBaseActivity).showProgressDialog()
            val deregReqResult = FidoSettingUtil.deregReq(userverification)
            (cordova.activity as SoftBaseActivity).hideProgressDialog()
            val statusCode = deregReqResult.optInt("statusCode", 0)
            val description = deregReqResult.optString("description", "")
            if (statusCode == 1200) {
                val uafMessage = UAFMessage()
                uafMessage.uafProtocolMessage = deregReqResult.optString("uafRequest", "")
                fidoSDK.processUAFOperation(uafMessage, deregSuccess, error)
            } else {
                FidoSettingUtil.showFidoErrorPop(cordova.activity, callbackContext, statusCode, description)
            }
        }
    }

    /**
     * Handles SDK code 16. For gesture it records the lock time, then offers a switch if the
     * device has more than one method; otherwise it shows a lock message.
     */
    internal fun showToggleUserVerify(statusCode: Int) {
        if (userverification == UserVerify.GESTURE.value()) {
            val currentTime = System.currentTimeMillis()
            // -1L is the "never locked" marker. The cast assumes SpfUtil returns the stored Long
            // or the default.
            val currentGestureLockTime = SpfUtil.getValue(FidoSettingUtil.getFidoGestureLockTimeCacheKey(), -1L) as Long
            //当前锁手势时间，如果是第一次锁手势，在spf中存储当前时间
            if (currentGestureLockTime == -1L) {
                // Only the first lock time is stored. The countdown service below still starts
                // from the current time on every call.
                SpfUtil.setValue(FidoSettingUtil.getFidoGestureLockTimeCacheKey(), currentTime)
            }
            //启动倒计时服务
            FidoSettingUtil.startGestureLockCountDowService(cordova.activity, currentTime)
        }

        //若支持多种验证方式，提示切换认证方式
        if (FidoSettingUtil.deviceSupportAuthWays().size > 1) {
            //文案
            val tipMsgId: Int = if (userverification == UserVerify.FINGERPRINT.value()) {
                R.string.plugin_fido_lock_tip1
            } else {
                R.string.plugin_fido_lock_tip2
            }
            val config = MySoftPop.Config().apply {
                this.outSideCancel = false
                this.title = R.string.plugin_fido_tip
                this.content = tipMsgId
                this.leftBtnLabel = R.string.cancel
                // Cancel reports code 16 through success with plugin_fido_error_tip1.
                this.leftClick = {
                    val jsonObject = JSONObject()
                    jsonObject.put("code", statusCode)
                    jsonObject.put("message", cordova.activity.getString(R.string.plugin_fido_error_tip1))
                    callbackContext?.success(jsonObject)
                }
                this.rightBtnLabel = R.string.plugin_fido_toggle_user_verify
                this.rightClick = {
                    PwVerifyUtil.showPwVerifyDialogByLoginWay((cordova.activity as SoftBaseActivity)) { isSuccess, msg ->
                        (cordova.activity as SoftBaseActivity).hideProgressDialog()
                        if (isSuccess) {
                            val intent = Intent(cordova.activity, FidoSettingActivity::class.java)
                            // Passing this plugin lets onActivityResult receive the return with
                            // request code 1.
                            cordova.startActivityForResult(this@MFido, intent, TOGGLE_VERIFY_REPUEST_CODE)
                        } else {
                            ToastUtil.showToastDefault(R.string.pw_verify_error)
                        }
                    }
                }
            }
            MySoftPop.showTwoBtnDialog(cordova.activity, config)
            //设备仅支持单一的方式
        } else {
            val message: String = if (userverification == UserVerify.FINGERPRINT.value()) {
                cordova.activity.getString(R.string.plugin_fido_lock_tip3)
            } else {
                cordova.activity.getString(R.string.plugin_fido_lock_tip4)
            }
            FidoSettingUtil.showFidoErrorPop(cordova.activity, callbackContext, statusCode, message)
        }
    }

    /**
     * Re-reads the method whatever resultCode is, since the settings screen may have changed the
     * cached choice.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == TOGGLE_VERIFY_REPUEST_CODE) {
            //用户切换了认证方式，需要重新初始化userverification
            initUserVerification()
        }
    }

    /**
     * Always returns true, so unknown actions are claimed but never answered. Exceptions in either
     * known action become an error result with code -3.
     */
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext?): Boolean {
        this.callbackContext = callbackContext
        when {
            action.equals("checkFidoStatus", ignoreCase = true) -> {
                try {
                    val fidoStatus = checkFidoStatus()
                    val msgStr = if (fidoStatus == FidoStatus.OPEN.value()) {
                        cordova.activity.getString(R.string.plugin_fido_open)
                    } else {
                        cordova.activity.getString(R.string.plugin_fido_not_open)
                    }
                    callbackContext?.success(PluginUtils.jsonObectWithCodeAndMessage(fidoStatus, msgStr))
                } catch (e: Exception) {
                    callbackContext?.error(PluginUtils.jsonObectWithCodeAndMessage(-3, e.message))
                }
            }
            action.equals("fidoAuth", ignoreCase = true) -> {
                try {
                    val fidoStatus = checkFidoStatus()
                    // When FIDO is not open, the call ends with success and the closed status as
                    // code, not with error.
                    if (fidoStatus == FidoStatus.OPEN.value()) {
                        //已开通
                        authFidoRequest(callbackContext)
                    } else {
                        //未开通
                        val jsonObject = JSONObject()
                        jsonObject.put("code", fidoStatus)
                        jsonObject.put("message", cordova.activity.getString(R.string.plugin_fido_not_open))
                        callbackContext?.success(jsonObject)
                    }
                } catch (e: Exception) {
                    callbackContext?.error(PluginUtils.jsonObectWithCodeAndMessage(-3, e.message))
                }
            }
        }
        return true
    }

    /**
     * Handler() with no Looper binds to the creating thread's looper, which is the thread running
     * pluginInitialize. The activity is held only weakly.
     */
    open class StaticHandler(activity: Activity) : Handler() {
        private var weakReference: WeakReference<Activity> = WeakReference(activity)
    }
}
