/*
 * Shows the FIDO user-verification methods as a list and lets the user turn a method on
 * (registration), turn it off (deregistration) or make it the default, keeping the locally stored
 * default and open statuses in step with the rows. Loading builds the list on a single-thread
 * executor, posts it to mHandler as what 1, and handleMessage fills the adapter and calls
 * checkPolicy to merge the server policy. Turning on runs regReq, then
 * FidoSDK.processUAFOperation, then regSuccess, then openFidoResponse, and ends in setDefault.
 * Turning off runs closeFidoReq, then deregSuccess, then setClose. operateSetting carries the row
 * being worked on from the request to its success handler, and rows changed on the executor are
 * redrawn through runOnUiThread.
 */
package com.zalrevio.mobileplatform.fido.activity

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.union.fido.FidoSDK
import cn.com.union.fido.bean.uafclient.UAFMessage

import com.zalrevio.common.util.LogUtil
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.fido.adapter.FidoSettingAdapter
import com.zalrevio.mobileplatform.fido.entity.FidoSetting
import com.zalrevio.mobileplatform.fido.entity.StatusTag
import com.zalrevio.mobileplatform.fido.entity.UserVerify
import com.zalrevio.mobileplatform.fido.util.FidoSettingUtil
import com.zalrevio.util.ListUtil
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.popwindow.EasyPopup

import org.apache.cordova.MFido.MFido

import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FidoSettingActivity : SoftBaseActivity() {

    private lateinit var fidoSDK: FidoSDK

    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var adapter: FidoSettingAdapter

    /**
     * Runs every network and SDK step one task at a time in submit order; onDestroy shuts it down.
     */
    private lateinit var executorService: ExecutorService

    /**
     * Set when openFidoRequest or closeFidoReq starts and read by openFidoResponse and
     * deregSuccess, so a newer operation replaces the row an older callback will act on.
     */
    var operateSetting: FidoSetting? = null

    private val binderViewListener = object : FidoSettingAdapter.BinderViewListener {
        override fun onBinderView(holder: FidoSettingAdapter.Holder, position: Int, data: ArrayList<FidoSetting>) {
            if (ListUtil.isNotOutOfBounds(data, position)) {
                // Only the last row shows the divider; with 3 rows, only position 2 does.
                holder.bottomDivider?.visibility = if (position == data.size - 1)View.VISIBLE else View.GONE
                val setting = data[position]
                holder.leftLabel?.text = getString(setting.labelResId)
                // Three outcomes: isOpen equal to the ZERO ordinal gives fido_to_open; open but
                // not default gives fido_turned_on; open and default gives fido_turned_on, a
                // space, then fido_default_way.
                holder.rightLabel?.text = if (setting.isOpen == StatusTag.ZERO.ordinal)
                    getString(R.string.fido_to_open) else (if (setting.isDefault == StatusTag.ZERO.ordinal) getString(R.string.fido_turned_on) else (getString(
                        R.string.fido_turned_on
                    ) + " " + getString(R.string.fido_default_way)))
                if (setting.isOpen == StatusTag.ZERO.ordinal) {
                    holder.rightLabel?.setTextColor(
                        ContextCompat.getColor(
                            this@FidoSettingActivity,
                            R.color.left_label_text_color
                        )
                    )
                } else {
                    holder.rightLabel?.setTextColor(
                        ContextCompat.getColor(
                            this@FidoSettingActivity,
                            R.color.bg_login_normal
                        )
                    )
                }

                // The listener is set again on every bind so a recycled holder acts on the row it
                // now shows; a row that is not open starts registration, and an open one shows the
                // menu.
                holder.itemView?.setOnClickListener {
                    if (setting.isOpen == StatusTag.ZERO.ordinal) {
                        openFidoRequest(setting)
                    } else {
                        showToggleMenu(setting)
                    }
                }
            }
        }

    }

    /**
     * initData must come first because getUserAuthSettingList needs the executor, and initView
     * must set the adapter before handleMessage fills it.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_fido_setting)
        initData()
        initView()
        getUserAuthSettingList()
    }

    private fun initData() {
        fidoSDK = FidoSDK.getInstance(this)
        executorService = Executors.newSingleThreadExecutor()
    }

    private fun initView() {
        setDividerVisibility(View.VISIBLE)
        setLeftLabelVisibility(View.VISIBLE)
        setLeftLableText(R.string.mine_fido_setting)
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        adapter = FidoSettingAdapter(this)
        adapter.setBinderViewListener(binderViewListener)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun getUserAuthSettingList() {
        // The list is built off the main thread and handed back through mHandler with what 1,
        // which handleMessage loads into the adapter.
        executorService.execute(Runnable {
            val list = FidoSettingUtil.initSupportAuthList()
            val message = Message()
            message.what = 1
            message.obj = list
            mHandler.sendMessage(message)
        })
    }

    /**
     * 检查Fido支持认证方式策略
     */
    private fun checkPolicy() {
        // The map goes from userVerification to an open status; a method missing from it counts as
        // the ZERO ordinal, and each result is also written to the local open status.
        executorService.execute(Runnable {
            showProgressDialog()
            val map = FidoSettingUtil.checkPolicy(this)
            hideProgressDialog()
            val localUserVerify = FidoSettingUtil.getLocalUserVerify()
            var firstOpenSetting: FidoSetting? = null
            adapter.data.indices.forEach { index ->
                val setting = adapter.data[index]
                setting.isOpen = map[setting.userVerification] ?: StatusTag.ZERO.ordinal
                FidoSettingUtil.setLocalUserVerifyOpenStatus(setting.userVerification, setting.isOpen)
                if (firstOpenSetting == null && setting.isOpen == StatusTag.ONE.ordinal) firstOpenSetting = setting
            }
            // With no stored default, the first open row becomes the default, or all local state
            // is cleared if none is open. For example, rows A closed, B open and C open make B the
            // default. Otherwise the rows are only redrawn.
            if (localUserVerify == UserVerify.NONE.value()){
                setDefaultByFirstOpen(firstOpenSetting)
            }else{
                runOnUiThread {
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * 调用Fido注册申请接口
     */
    private fun openFidoRequest(setting: FidoSetting) {
        executorService.execute(Runnable {
            operateSetting = setting
            showProgressDialog()
            // The gesture method is set up before its registration request is sent.
            if (setting.userVerification == UserVerify.GESTURE.value()) {
                FidoSettingUtil.initGesture(this)
            }
            val result = FidoSettingUtil.regReq(setting.userVerification)
            hideProgressDialog()
            val statusCode = result.optInt("statusCode", 0)
            val description = result.optString("description", "")
            // Only status 1200 passes the server's uafRequest to the SDK. A missing statusCode
            // reads as 0 and, like any other code, shows the error popup with the server
            // description.
            if (statusCode == 1200) {
                val uafRequest = result.optString("uafRequest", "")
                val message = UAFMessage()
                message.uafProtocolMessage = uafRequest
                fidoSDK.processUAFOperation(message, regSuccess, error)
            } else {
                FidoSettingUtil.showFidoErrorPop(this, null, statusCode, description)
            }


        })
    }

    /**
     * SDK success callback for registration; a message with a null obj is ignored, otherwise obj
     * is cast to UAFMessage and sent on to the server.
     */
    private val regSuccess = object : MFido.StaticHandler(this) {
        override fun handleMessage(msg: Message) {
            if (msg.obj != null) {
                LogUtil.i( "MFido",msg.obj.toString())
                openFidoResponse(msg.obj as UAFMessage)
            }
        }
    }

    /**
     * Failure callback shared by registration and deregistration; a message with no data shows
     * nothing.
     */
    private val error = object : MFido.StaticHandler(this) {
        override fun handleMessage(msg: Message) {
            val data = msg.data
            if (data != null) {
                LogUtil.i( "MFido",data.toString())
            }else{
                return
            }
            val errorCode = data.getShort("ERROR")
            // 这些错误码不弹出提示
            val illegalCodes = arrayListOf(23, 29, 30)
            if(errorCode.toInt() in illegalCodes){
                return
            }
            // Codes missing from MFido.SDK_CODE_MAP fall back to the generic plugin_fido_tip7
            // text.
            var error = MFido.SDK_CODE_MAP[errorCode.toInt()]
            if(error == null){
                error = getString(R.string.plugin_fido_tip7)
            }
            FidoSettingUtil.showFidoErrorPop(this@FidoSettingActivity,null,errorCode.toInt(),error)
        }
    }

    /**
     * Fido注册应答
     * @param uafResponse 应答内容
     */
    internal fun openFidoResponse(uafResponse: UAFMessage) {
        // Sends the SDK's client response to the server with regResp; on 1200 the server's reply
        // is passed back to the SDK with notifyUAFResult and the operated row becomes the default.
        executorService.execute(Runnable {
            showProgressDialog()
            val result = FidoSettingUtil.regResp(uafResponse.uafProtocolMessage)
            hideProgressDialog()
            val statusCode = result.optInt("statusCode", 0)
            val description = result.optString("description", "")
            if (statusCode == 1200) {
                val message = UAFMessage()
                message.uafProtocolMessage = result.optString("uafRequest", "")
                fidoSDK.notifyUAFResult(message)
                operateSetting?.let { setDefault(it) }
            } else {
                FidoSettingUtil.showFidoErrorPop(this, null, statusCode, description)
            }

        })


    }

    /**
     * 设置为默认模式
     */
    private fun setDefault(setting: FidoSetting) {
        // Stores the method as the local default and marks it open. The loop then leaves only rows
        // with the same userVerification marked default and clears the mark on all others. It runs
        // on the executor or, from the menu, on the main thread, so the redraw is always posted.
        FidoSettingUtil.setLocalUserVerify(setting.userVerification)
        FidoSettingUtil.setLocalUserVerifyOpenStatus(setting.userVerification, StatusTag.ONE.ordinal)
        adapter.data.indices.forEach { index ->
            val item = adapter.data[index]
            if (setting.userVerification == item.userVerification) {
                item.isOpen = StatusTag.ONE.ordinal
                item.isDefault = StatusTag.ONE.ordinal
            } else {
                item.isDefault = StatusTag.ZERO.ordinal
            }
        }
        runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 显示菜单
     */
    private fun showToggleMenu(setting: FidoSetting) {
        EasyPopup.create().setContentView(this, R.layout.view_fido_setting_menu).setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setOnViewListener { view, popup ->
                val btn01 = view.findViewById<TextView>(R.id.button01)
                val line = view.findViewById<View>(R.id.line)
                val btn02 = view.findViewById<TextView>(R.id.button02)
                // Set-as-default and its divider appear only for a row that is not already the
                // default; the close button always shows.
                if (setting.isDefault == StatusTag.ZERO.ordinal) {
                    line.visibility = View.VISIBLE
                    btn02.visibility = View.VISIBLE
                } else {
                    line.visibility = View.GONE
                    btn02.visibility = View.GONE
                }
                btn01.setOnClickListener {
                    popup?.dismiss()
                    //关闭Fido
                    closeFidoReq(setting)
                }
                btn02.setOnClickListener {
                    popup?.dismiss()
                    //设置为默认
                    setDefault(setting)
                }
            }
            .apply()
            .showAtAnchorView(baseLayout, 0, 0)
    }

    /**
     * 调用关闭Fido申请
     */
    private fun closeFidoReq(setting: FidoSetting) {
        executorService.execute(Runnable {
            operateSetting = setting
            showProgressDialog()
            // Same request pattern as openFidoRequest, but it deregisters, and success goes to
            // deregSuccess.
            val result = FidoSettingUtil.deregReq(setting.userVerification)
            hideProgressDialog()
            val statusCode = result.optInt("statusCode", 0)
            val description = result.optString("description", "")
            if (statusCode == 1200) {
                val message = UAFMessage()
                message.uafProtocolMessage = result.optString("uafRequest", "")
                fidoSDK.processUAFOperation(message, deregSuccess, error)
            } else {
                FidoSettingUtil.showFidoErrorPop(this, null, statusCode, description)
            }

        })
    }

    private val deregSuccess = object : MFido.StaticHandler(this) {
        override fun handleMessage(msg: Message) {
            if (msg.obj != null) {
                LogUtil.i( "MFido",msg.obj.toString())
                // The row to close comes from operateSetting, not from the message.
                operateSetting?.let {
                    setClose(it)
                }
            }
        }
    }

    /**
     * 关闭Fido操作
     * @param setting 被关闭的认证方式
     */
    internal fun setClose(setting:FidoSetting) {
        // The closed row is set to not open before the first-open check on that same item, so it
        // can never be chosen as the new default.
        var firstOpenSetting: FidoSetting? = null
        adapter.data.indices.forEach { index ->
            val item = adapter.data[index]
            if (item.userVerification == setting.userVerification) {
                item.isOpen = StatusTag.ZERO.ordinal
                FidoSettingUtil.setLocalUserVerifyOpenStatus(setting.userVerification, StatusTag.ZERO.ordinal)
            }
            if (firstOpenSetting == null && item.isOpen == StatusTag.ONE.ordinal) firstOpenSetting = item
        }
        // Only closing the default method picks a new one. For example, closing default B while C
        // is open makes C the default; closing the only open method clears the stored default.
        if (setting.isDefault == StatusTag.ONE.ordinal) {
            setDefaultByFirstOpen(firstOpenSetting)
        } else {
            runOnUiThread {
                adapter.notifyDataSetChanged()
            }
        }
    }

    // 将第一个已开启的认证方式设为默认，没有则清除本地认证设置
    private fun setDefaultByFirstOpen(firstOpenSetting: FidoSetting?) {
        // With no open method left, the stored verification is set to NONE and every stored open
        // status is cleared.
        if (firstOpenSetting == null) {
            FidoSettingUtil.setLocalUserVerify(UserVerify.NONE.value())
            FidoSettingUtil.clearLocalUserVerifyOpenStatus()
            runOnUiThread {
                adapter.notifyDataSetChanged()
            }
        } else {
            setDefault(firstOpenSetting!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdownNow interrupts a running task and drops queued ones, so pending callbacks may
        // not run.
        executorService.shutdownNow()
    }



    override fun handleMessage(msg: Message?) {
        // The dialog is hidden for every message, whatever its what value.
        hideProgressDialog()
        when (msg?.what) {
            1 -> {
                // A missing list or one of another type is skipped, but checkPolicy still runs
                // over the adapter's current rows.
                val list = (msg?.obj) as? ArrayList<FidoSetting>
                list?.let {
                    adapter.setData(it)
                }
                checkPolicy()
            }
        }
    }
}
