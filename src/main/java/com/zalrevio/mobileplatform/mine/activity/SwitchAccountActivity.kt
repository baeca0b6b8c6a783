/*
 * Shows the saved accounts of one account group in a grid and switches the app to another account
 * by logging the current one out and then logging the chosen one in, or lets the user remove
 * accounts in an edit mode. Every resume reloads the group on a background executor and posts the
 * list to handleMessage, which fills the adapter. A tap runs switchLoginUser, then LOGOUT_SUCCESS
 * or LOGOUT_FAIL, then loginToSwitchUser, then LOGIN_SUCCESS or LOGIN_FAIL, each step arriving
 * through mHandler. The userStatus of each adapter item tracks progress, and handlers find the
 * in-flight account by that status. isAccountCanOperate, the unBind button and canGoBack lock the
 * screen while a step runs.
 */
package com.zalrevio.mobileplatform.mine.activity

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Message
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.hyphenate.easeui.utils.PinYinUtil
import com.zalrevio.common.aes.MysoftAesCrypt
import com.zalrevio.common.http.Constant
import com.zalrevio.common.http.NetWorkUtil
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.db.entity.MultiUser
import com.zalrevio.mobileplatform.AppProcessControlUtil
import com.zalrevio.mobileplatform.CountryAreaUtil
import com.zalrevio.mobileplatform.activity.AccountLoginActivity
import com.zalrevio.mobileplatform.activity.LoginErrorCode
import com.zalrevio.mobileplatform.activity.LoginParam
import com.zalrevio.mobileplatform.activity.LoginUtil
import com.zalrevio.mobileplatform.activity.LoginV3Activity
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.mine.adapter.SwitchAccountAdapter
import com.zalrevio.mobileplatform.mine.entity.LoginPageMode
import com.zalrevio.mobileplatform.mine.entity.SaPageMode
import com.zalrevio.mobileplatform.mine.entity.SwitchItemType
import com.zalrevio.mobileplatform.mine.entity.UserStatus
import com.zalrevio.mobileplatform.mine.util.SwitchAccountUtil
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil
import com.zalrevio.util.DrawableUtil
import com.zalrevio.util.ListUtil
import com.zalrevio.util.ViewUtil
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.MySoftPop
import kotlinx.android.synthetic.main.activity_switch_account.*
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class SwitchAccountActivity : SoftBaseActivity() {
    /**
     * Span count of the grid, so tiles wrap three per row.
     */
    private val columnCount = 3 //每行列数
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Empty list given to the adapter in initView, so the grid starts blank until GET_GROUP_FINISH
     * replaces its contents.
     */
    private val searchData: ArrayList<MultiUser> = ArrayList()
    private lateinit var adapter: SwitchAccountAdapter
    /**
     * Holds a SaPageMode ordinal. NORMAL against EDIT decides the tip text, the unBind label,
     * whether delete icons and the add tile show, and whether avatar taps switch accounts.
     */
    private var pageMode = SaPageMode.NORMAL.ordinal
    /**
     * Mirrored into the back arrow and the swipe gesture by toggleCanGoBack. onBackPressedSupport
     * ignores back while it is false.
     */
    private var canGoBack = true
    /**
     * False while a logout or login step is running. The avatar click listeners return at once in
     * that state, so a second switch cannot start on top of the first.
     */
    private var isAccountCanOperate = true
    /**
     * Counter guarding the unbind dialog: deleteUser shows a dialog only at zero, raises it to
     * one, and onDismiss lowers it, so repeated taps never stack dialogs.
     */
    private val dialogLock = AtomicInteger(0) //弹框锁
    /**
     * Created in initData. It runs the group load, the blocking logout and the stored-account
     * deletion off the main thread.
     */
    private lateinit var executorService: ExecutorService

    private lateinit var loginUtil: LoginUtil
    /**
     * Shared by every step: it carries the group key that the load and the login use, the
     * switch-account page mode, and the unableEdit fields handed to the login screens.
     */
    private lateinit var loginParam: LoginParam // 登录参数

    /**
     * Travels as Message.obj from switchLoginUser to the logout handlers. A null currentLoginUser
     * means nothing was logged out. A null toSwitchUser means the add tile was tapped and the
     * login screen opens instead.
     */
    class SwitchUser(
        var currentLoginUser: MultiUser? = null, // 正在被注销用户
        var toSwitchUser: MultiUser? = null // 将要切换过去的用户
    )

    /**
     * Receives every result on the main thread, including results posted from executor threads and
     * from LoginUtil. Each branch first restores the lock state that its step needs, then updates
     * tile statuses and refreshes the adapter.
     */
    override fun handleMessage(msg: Message?) {
        msg?.run {
            when (what) {
                // obj is the list from getGroupUsers. When that lookup returned null the adapter
                // is left as is, but back and unBind visibility are still re-evaluated.
                SwitchAccountUtil.GET_GROUP_FINISH -> {
                    // 获取分组用户完成
                    val groupUsers = obj as? ArrayList<MultiUser>
                    groupUsers?.run {
                        adapter.data.clear()
                        // The add tile is appended to the received list itself, only below five
                        // accounts. Three accounts give four items with the add tile last; five
                        // accounts give no add tile.
                        if (size < 5) {
                            add(SwitchAccountUtil.createAddIcon())
                        }
                        adapter.setData(this)
                    }
                    // Back is allowed only when some tile is CURRENT. With no logged-in account
                    // the user has to pick one here.
                    toggleCanGoBack(findCurrentLoginUser() != null)
                    toggleUnBindVisible()
                }
                LoginUtil.LOGOUT_SUCCESS -> {
                    //注销成功
                    SpfUtil.setValue("SHOW_SWITCH_ACTIVITY_KEY",true) //设置展示过一次切换界面置为真
                    // Unlocks before deciding what follows. The branch with a target locks again
                    // before logging in.
                    unBind.isEnabled = true
                    isAccountCanOperate = true
                    val user = (obj as? SwitchUser)
                    val currentLoginUser = user?.currentLoginUser
                    val toSwitchUser = user?.toSwitchUser
                    // 找到注销的用户设置为已经注销
                    currentLoginUser?.let {
                        // Only the first USER tile whose wzsUserId matches the logged-out account
                        // is marked LOGOUT.
                        for (multiUser in adapter.data) {
                            if (multiUser.itemType == SwitchItemType.USER.ordinal && multiUser.wzsUserId == currentLoginUser.wzsUserId) {
                                multiUser.userStatus = UserStatus.LOGOUT.ordinal
                                adapter.notifyDataSetChanged()
                                break
                            }
                        }
                    }
                    // 需要切换过去目的用户不存在的情况
                    if (toSwitchUser == null) {
                        // With no target the handler stops after opening the account login screen.
                        // The unableEdit fields are cleared so no earlier account is carried into
                        // it.
                        val intent = Intent(this@SwitchAccountActivity,AccountLoginActivity::class.java)
                        loginParam.unableEditPhone = ""
                        loginParam.unableEditTenantCode = ""
                        loginParam.unableEditUserCode = ""
                        intent.putExtra("loginParam", loginParam)
                        startActivity(intent)
                        return
                    }
                    // Login of the target starts now. The LOGIN_SUCCESS or LOGIN_FAIL branch
                    // unlocks again.
                    unBind.isEnabled = false
                    isAccountCanOperate = false
                    // 切换过去的用户存在情况
                    loginToSwitchUser(toSwitchUser)
                }
                LoginUtil.LOGOUT_FAIL -> {
                    //注销失败，将注销中的用户还原为当前登陆态
                    unBind.isEnabled = true
                    isAccountCanOperate = true
                    toggleCanGoBack(true)
                    val user = (obj as? SwitchUser)
                    val currentLoginUser = user?.currentLoginUser
                    currentLoginUser?.let {
                        for (multiUser in adapter.data) {
                            if (multiUser.itemType == SwitchItemType.USER.ordinal && multiUser.wzsUserId == currentLoginUser.wzsUserId) {
                                multiUser.userStatus = UserStatus.CURRENT.ordinal
                                adapter.notifyDataSetChanged()
                                return
                            }
                        }
                    }
                }
                LoginUtil.LOGIN_FAIL -> {
                    // 登陆失败处理
                    unBind.isEnabled = true
                    isAccountCanOperate = true
                    val user = findToSwitchLoginIngUser()
                    user?.let {
                        it.userStatus = UserStatus.LOGOUT.ordinal //登陆失败将该号置为注销状态
                        adapter.notifyDataSetChanged()
                        // A response object is shown in a one-button dialog that outside taps
                        // cannot dismiss, and its button opens the login screen. Without a
                        // response the login screen opens directly.
                        val loginError = this.obj as? NewHttpUtil.BASE_RESPONSE
                        loginError?.run {
                            val config = MySoftPop.Config()
                            config.contentStr = message
                            config.oneBtnLabel = R.string.ok
                            config.backgroundDimEnable = true
                            config.outSideCancel = false
                            config.oneClick = {
                                loginFailToActivity(it)
                            }
                            MySoftPop.showOneBtnDialog(
                                this@SwitchAccountActivity,
                                config)
                        }?: kotlin.run {
                            loginFailToActivity(it)
                        }
                    }
                }
                LoginUtil.LOGIN_SUCCESS -> {
                    // 登陆返回处理
                    unBind.isEnabled = true
                    isAccountCanOperate = true
                    val user = findToSwitchLoginIngUser()
                    user?.let {
                        // A successful login still leaves the tile LOGOUT when new-device
                        // protection applies. Otherwise the tile becomes CURRENT.
                        if (LoginUtil.isNewDeviceProtected()){
                            //加入新设备保护，要失败态
                            it.userStatus = UserStatus.LOGOUT.ordinal //登陆失败将该号置为注销状态
                        }else{
                            //其他情况，置为当前登陆态
                            it.userStatus = UserStatus.CURRENT.ordinal
                        }
                        adapter.notifyDataSetChanged()
                    }

                    // Clears the unableEdit fields, then resolves the country area from the code
                    // prefix of the stored "phone" value. The result is moved onto the UI thread
                    // before checkLoginReturnValue acts on it.
                    loginParam.unableEditPhone = ""
                    loginParam.unableEditTenantCode = ""
                    loginParam.unableEditUserCode = ""
                    val loginPhone = SpfUtil.getValue(
                        "phone",
                        "") as String
                    CountryAreaUtil.getCountryAreaByCodeAsyn(baseContext,CountryAreaUtil.splitCodeByPhone(loginPhone)) {
                        runOnUiThread {
                            LoginUtil.checkLoginReturnValue(this@SwitchAccountActivity,loginParam, it, "")
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Both init steps run here, before onResume, whose getGroupUsers needs the executor and
     * loginParam from initData and the adapter from initView.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_switch_account)
        initData()
        initView()
    }


    /**
     * 获取分组用户
     */
    private fun getGroupUsers() {
        executorService.execute {
            // After a successful last login, writeMultiUser stores the current account in the
            // group and returns the group key. That key replaces toAddGroupKey, which the load
            // below and later logins use.
            val isLoginSuccessLast = AppProcessControlUtil.isLoginSuccessLast()
            //上一次登陆成功过，写入多用户并更新groupKey
            if (isLoginSuccessLast) {
                loginParam.toAddGroupKey = SwitchAccountUtil.writeMultiUser(loginParam.toAddGroupKey)
            }
            val groupUsers =
                SwitchAccountUtil.getGroupUserListByGroupKey(loginParam.toAddGroupKey ?: "")
            groupUsers?.also {
                // Each loaded account is set to CURRENT or LOGOUT by isCurrentUser, so the load
                // never produces in-progress statuses.
                it.forEach {
                    if (SwitchAccountUtil.isCurrentUser(it.wzsUserId)) {
                        it.userStatus = UserStatus.CURRENT.ordinal
                    } else {
                        it.userStatus = UserStatus.LOGOUT.ordinal
                    }
                }
            }
            // The list, possibly null, is posted to the handler, so the adapter is changed only on
            // the main thread.
            mHandler.sendMessage(mHandler.obtainMessage(SwitchAccountUtil.GET_GROUP_FINISH,groupUsers))
        }
    }

    private fun initData() {
        // A cached pool runs each submitted task on an idle thread or a new one.
        executorService = Executors.newCachedThreadPool()
        loginParam = LoginParam()
        //登陆工具类
        loginUtil = LoginUtil(this)
        // Marks every login started from this screen as coming from the switch-account page.
        loginParam.loginPageMode = LoginPageMode.SWITCH_ACCOUNT.ordinal
        //设置上一次登陆用户的groupKey
        loginParam.toAddGroupKey = SpfUtil.getValue("MULTI_USER_LAST_GROUP_KEY","") as String
    }

    private fun initView() {
        gridLayoutManager = GridLayoutManager(this, columnCount)
        recyclerView.layoutManager = gridLayoutManager
        adapter = SwitchAccountAdapter(this)
        adapter.setBinderViewListener(binderViewListener)
        recyclerView.adapter = adapter
        // The adapter starts on the empty searchData list until the first load finishes.
        adapter.setData(searchData)
        // The same button enters edit mode and, labelled cancel, leaves it.
        unBind.setOnClickListener {
            // 解除按钮点击
            togglePageMode()
        }
        toggleViewTip() // 初始化 提示语
    }

    /**
     * 切换账户页面模式
     */
    private fun togglePageMode() {
        // Entering EDIT disables back. Leaving EDIT allows back only when a CURRENT account
        // exists.
        if (pageMode == SaPageMode.NORMAL.ordinal) {
            AnalysisUtil.eventTriggered("20000_10_03",AnalysisUtil.EventType.EVENT_TYPE_COUNT)
            pageMode = SaPageMode.EDIT.ordinal
            unBind.text = getString(R.string.sa_cancel)
            toggleCanGoBack(false)
        } else {
            pageMode = SaPageMode.NORMAL.ordinal
            unBind.text = getString(R.string.sa_unbind_account)
            toggleCanGoBack(findCurrentLoginUser() != null)
        }
        toggleViewTip()
        toggleUnBindVisible()
        // A full refresh lets the binder re-evaluate delete icons, the hidden add tile and click
        // behaviour for every tile.
        adapter.notifyDataSetChanged()
    }

    /**
     * 切换提示语的内容
     */
    private fun toggleViewTip() {
        tip.text = if (pageMode == SaPageMode.NORMAL.ordinal) getString(R.string.sa_tip1) else getString(
            R.string.sa_tip2)
    }

    /**
     * 切换右上角解除按钮的展示状态
     */
    private fun toggleUnBindVisible() {
        // In EDIT the button always shows so the user can leave. In NORMAL it hides when there is
        // only one account, since there is nothing to unbind.
        if (pageMode == SaPageMode.EDIT.ordinal) {
            unBind.visibility = View.VISIBLE
            return
        }
        if (isUserOnlyOne()) {
            unBind.visibility = View.GONE
        } else {
            unBind.visibility = View.VISIBLE
        }
    }

    /**
     * 改变是否可以返回状态
     */
    private fun toggleCanGoBack(setCanGoBack: Boolean) {
        setLeftLayoutVisibility(if (setCanGoBack) View.VISIBLE else View.GONE)
        canGoBack = setCanGoBack
        swipeBackLayout.setEnableGesture(canGoBack)
    }

    /**
     * 是否可以删除用户
     */
    private fun canDelete(multiUser: MultiUser): Boolean {
        // Deletable only in EDIT, never the CURRENT account, never the add tile, and never the
        // last account. With A current and B logged out, only B shows a delete icon.
        if (pageMode == SaPageMode.NORMAL.ordinal) return false
        if (multiUser.userStatus == UserStatus.CURRENT.ordinal) return false
        if (multiUser.itemType == SwitchItemType.ADD.ordinal) return false
        return !isUserOnlyOne()
    }

    /**
     * 用户是否有且仅有一个
     */
    private fun isUserOnlyOne(): Boolean {
        // Counts USER tiles only. The add tile does not count, and the result is true for exactly
        // one account.
        var userCount = 0
        adapter.data.forEach {
            if (it.itemType == SwitchItemType.USER.ordinal) userCount++
        }
        return userCount == 1
    }

    /**
     * 点击删除按钮时  弹出弹框
     */
    private fun deleteUser(multiUser: MultiUser) {
        // Clicks arrive on the main thread, so reading then incrementing is enough to keep a
        // second dialog from opening.
        if (dialogLock.get() == 0) {
            dialogLock.incrementAndGet()
            val config = MySoftPop.Config()
            config.title = R.string.sa_unbind_dialog_title
            config.content = R.string.sa_unbind_dialog_content
            config.leftBtnLabel = R.string.cancel
            config.rightBtnLabel = R.string.ok
            config.backgroundDimEnable = true
            // On confirm the tile is removed first, so userCount is the count after deletion.
            // Deleting one of five accounts leaves four with no add tile, so the add tile is
            // appended.
            config.rightClick = {
                adapter.data.remove(multiUser)
                var userCount = 0
                var addIconExist = false
                adapter.data.forEach {
                    if (it.itemType == SwitchItemType.USER.ordinal) userCount++
                    else if (it.itemType == SwitchItemType.ADD.ordinal) addIconExist = true
                }
                if (userCount < 5 && !addIconExist) {
                    adapter.data.add(SwitchAccountUtil.createAddIcon())
                }
                adapter.notifyDataSetChanged()
                if (userCount == 1) togglePageMode()
                executorService.execute {
                    // The stored account is deleted by wzsUserId and groupKey off the main thread,
                    // after the grid has already been updated.
                    SwitchAccountUtil.deleteMultiUserByWzsUserIdAndGroupKey(multiUser.wzsUserId,multiUser.groupKey) //删除指定用户
                }
            }
            // Runs on cancel and on confirm alike, releasing the lock for the next dialog.
            config.onDismiss = {
                dialogLock.decrementAndGet()
            }
            MySoftPop.showTwoBtnEasePop(this@SwitchAccountActivity, config)
        }
    }

    /**
     * 禁止操作
     */
    private fun forbidOperation() {
        // Locks the unBind button, avatar taps and back for the length of a switch.
        unBind.isEnabled = false
        isAccountCanOperate = false
        toggleCanGoBack(false)
    }

    /**
     * 寻找当前登陆用户
     */
    private fun findCurrentLoginUser(): MultiUser? {
        // Returns the first USER tile with CURRENT status, or null when no account is logged in.
        var currentLoginUser: MultiUser? = null
        for (multiUser in adapter.data) {
            if (multiUser.itemType == SwitchItemType.USER.ordinal && multiUser.userStatus == (UserStatus.CURRENT.ordinal)) {
                currentLoginUser = multiUser
                break
            }
        }
        return currentLoginUser
    }

    /**
     * 切换用户 流程
     */
    private fun switchLoginUser(currentLoginUser: MultiUser?, toSwitchUser: MultiUser?) {
        val user = SwitchUser(currentLoginUser, toSwitchUser)
        forbidOperation()
        // This one Message object is filled and sent in whichever branch runs.
        val msg = Message()
        // With no logged-in user there is nothing to log out. LOGOUT_SUCCESS is posted at once.
        if (currentLoginUser == null) {
            //当前没有登陆用户，默认注销成功去登陆
            msg.what = LoginUtil.LOGOUT_SUCCESS
            msg.obj = user
            mHandler.sendMessage(msg)
        } else {
            // The gray logout-in-progress dot shows while the synchronous logout runs off the main
            // thread. It ends in LOGOUT_SUCCESS or LOGOUT_FAIL.
            currentLoginUser.userStatus = UserStatus.LOGOUT_ING.ordinal
            adapter.notifyDataSetChanged()
            // logoutMultiUserSync blocks, so it runs on the executor and only its result is posted
            // back.
            executorService.execute {
                msg.what =
                    if (LoginUtil.logoutMultiUserSync(this@SwitchAccountActivity)) LoginUtil.LOGOUT_SUCCESS else LoginUtil.LOGOUT_FAIL
                msg.obj = user
                mHandler.sendMessage(msg)
            }
        }
    }

    /**
     * 登陆成选中的的用户
     */
    private fun loginToSwitchUser(toSwitchUser: MultiUser?) {
        // A null target does nothing.
        toSwitchUser?:return
        // LOGIN_ING is the marker that findToSwitchLoginIngUser later uses to find this tile in
        // the login handlers.
        toSwitchUser.userStatus = UserStatus.LOGIN_ING.ordinal
        adapter.notifyDataSetChanged()
        val baseResponse = NewHttpUtil.BASE_RESPONSE()
        // The first matching check wins: captcha-type accounts fail first, then no network, then
        // an empty stored password, each as a posted LOGIN_FAIL. A captcha account while offline
        // therefore fails with CAPTCHA_INVALID.
        when {
            (toSwitchUser.loginType == Constant.LOGIN_TYPE_CAPTCHA) -> {
                baseResponse.code = LoginErrorCode.CAPTCHA_INVALID.value()
                baseResponse.message = getString(R.string.sa_login_fail_tip1)
                mHandler.sendMessage(mHandler.obtainMessage(LoginUtil.LOGIN_FAIL,baseResponse))
            }
            (NewHttpUtil.getInstance().netStatus == NetWorkUtil.NetType.noneNet) -> {
                baseResponse.code = LoginErrorCode.NO_NET.value()
                baseResponse.message = getString(R.string.no_net)
                mHandler.sendMessage(mHandler.obtainMessage(LoginUtil.LOGIN_FAIL,baseResponse))
            }
            (toSwitchUser.userPw == null || toSwitchUser.userPw.isEmpty()) -> {
                baseResponse.code = LoginErrorCode.PASSWORD_EMPTY.value()
                baseResponse.message = getString(R.string.sa_login_fail_tip2)
                mHandler.sendMessage(mHandler.obtainMessage(LoginUtil.LOGIN_FAIL,baseResponse))
            }
            else -> {
                // 照常登陆逻辑
                toLogin(toSwitchUser)
            }
        }
    }

    /**
     * 发起登陆请求
     */
    private fun toLogin(toSwitchUser: MultiUser) {
        // Account-type logins use userCode, others use phone. The stored password is decrypted
        // before sending, and the result returns to mHandler as LOGIN_SUCCESS or LOGIN_FAIL.
        var loginAccount = if (toSwitchUser.loginType == Constant.LOGIN_TYPE_ACCOUNT) toSwitchUser.userCode else toSwitchUser.phone
        var loginPw = MysoftAesCrypt.decrypt(toSwitchUser.userPw)
        var tenantCode = toSwitchUser.tenantCode
        loginUtil.Login(loginAccount,
            loginPw,
            tenantCode,
            toSwitchUser.loginType,
            mHandler,
            false,
            loginParam.toAddGroupKey,
        )
    }

    /**
     * 发现执行登陆的账号
     */
    private fun findToSwitchLoginIngUser(): MultiUser? {
        // Returns the first USER tile in LOGIN_ING status, or null.
        var currentLoginIngUser: MultiUser? = null
        for (multiUser in adapter.data) {
            if (multiUser.itemType == SwitchItemType.USER.ordinal && multiUser.userStatus == (UserStatus.LOGIN_ING.ordinal)) {
                currentLoginIngUser = multiUser
                break
            }
        }
        return currentLoginIngUser
    }

    /**
     * 登陆失败重新登陆
     */
    private fun loginFailToActivity(loginFailUser: MultiUser?) {
        loginFailUser?.let {
            // The login screen is chosen by loginType. The failed account's phone, tenant code and
            // user code fill the unableEdit fields passed along with it.
            val intent = if (loginFailUser.loginType == Constant.LOGIN_TYPE_ACCOUNT) Intent(this@SwitchAccountActivity,AccountLoginActivity::class.java) else Intent(this@SwitchAccountActivity,LoginV3Activity::class.java)
            loginParam.unableEditPhone = loginFailUser.phone
            loginParam.unableEditTenantCode = loginFailUser.tenantCode
            loginParam.unableEditUserCode = loginFailUser.userCode
            intent.putExtra("loginParam", loginParam)
            startActivity(intent)
        }
    }

    /**
     * binderViewListener 绑定RecyclerView元素的回调实现
     */
    private val binderViewListener = object : SwitchAccountAdapter.BinderViewListener {
        override fun onBinderView(holder: SwitchAccountAdapter.Holder, position: Int, data: java.util.ArrayList<MultiUser>) {
            // Positions outside the list are skipped.
            if (!ListUtil.isNotOutOfBounds(data, position)) return
            val multiUser = data[position] // 当前绑定数据
            holder.itemView?.run {
                // The add tile is hidden in EDIT, so only accounts show while deleting.
                if (pageMode == SaPageMode.EDIT.ordinal && multiUser.itemType == SwitchItemType.ADD.ordinal) visibility = View.GONE
                else visibility = View.VISIBLE
            }
            holder.avatarView?.run {
                if (multiUser.itemType == SwitchItemType.ADD.ordinal) {
                    ViewUtil.setBackground(this,null)
                    MyAppUtil.displayImageView(R.drawable.icon_round_add, R.drawable.icon_round_add,this,"",0f,false)
                    setOnClickListener {
                        // The add tile logs out the current account, if there is one, with a null
                        // target. LOGOUT_SUCCESS then opens the login screen.
                        if (!isAccountCanOperate) return@setOnClickListener
                        //添加菜单位点击事件
                        //切换用户 切换成新加用户
                        AnalysisUtil.eventTriggered("20000_10_02",AnalysisUtil.EventType.EVENT_TYPE_COUNT)
                        switchLoginUser(findCurrentLoginUser(),null)
                    }
                }
                else {
                    // Without an avatar URL, a round background is built from the full pinyin of
                    // the name and shown under the default image.
                    if (multiUser.avatar.isEmpty()) {
                        //字母形式的头像字符串
                        val letterAvatarStr = PinYinUtil.getInstance().getFullPinYin(multiUser.name)
                        ViewUtil.setBackground(this,DrawableUtil.getDefaultRoundIconDrawable(letterAvatarStr))
                        setImageResource(R.drawable.avatar_default)
                    } else {
                        ViewUtil.setBackground(this,null)
                        MyAppUtil.displayImageView(R.drawable.avatar_net_default, R.drawable.avatar_net_default,this,multiUser.avatar,0f,false)
                    }
                    setOnClickListener {
                        if (!isAccountCanOperate) return@setOnClickListener
                        // 点击用户头像
                        if(pageMode == SaPageMode.NORMAL.ordinal) {
                            AnalysisUtil.eventTriggered("20000_10_04",AnalysisUtil.EventType.EVENT_TYPE_COUNT)
                            if (SwitchAccountUtil.isCurrentUser(multiUser.wzsUserId)) {
                                //和当前登陆的用户是同一个直接关闭页面
                                finish()
                            } else {
                                //切换用户流程
                                switchLoginUser(findCurrentLoginUser(),multiUser)
                            }
                        }
                    }
                }
            }
            holder.nameView?.run {
                 if (multiUser.itemType == SwitchItemType.ADD.ordinal) text = getString(R.string.sa_switch_account)
                 else  text = multiUser.name
            }
            holder.tenantNameView?.run {
                if (multiUser.itemType == SwitchItemType.ADD.ordinal) text = ""
                else text = multiUser.tenantName
            }
            // The status row is hidden for the add tile and LOGOUT accounts. It is shown for
            // CURRENT, LOGOUT_ING and LOGIN_ING.
            holder.statusLayout?.run {
                if (multiUser.itemType == SwitchItemType.ADD.ordinal) visibility = View.INVISIBLE
                else if (multiUser.userStatus == UserStatus.LOGOUT.ordinal) visibility = View.INVISIBLE
                else {
                    visibility = View.VISIBLE
                    holder.statusDot?.run {
                        val lps2 = layoutParams
                        var bgDrawable: Drawable? = null
                        if (multiUser.userStatus == UserStatus.CURRENT.ordinal) bgDrawable = ContextCompat.getDrawable(this@SwitchAccountActivity,R.drawable.bg_green_oval)
                        else if (multiUser.userStatus == UserStatus.LOGOUT_ING.ordinal) bgDrawable = ContextCompat.getDrawable(this@SwitchAccountActivity,R.drawable.bg_gray_oval)
                        else if (multiUser.userStatus == UserStatus.LOGIN_ING.ordinal) bgDrawable = ContextCompat.getDrawable(this@SwitchAccountActivity,com.hyphenate.easeui.R.drawable.progressbar_bg)
                        // The dot is 8dp. When the chosen drawable is Animatable it grows to 10dp
                        // and its animation starts.
                        lps2.width = DensityUtils.dip2px(8f)
                        lps2.height = DensityUtils.dip2px(8f)
                        layoutParams = lps2
                        ViewUtil.setBackground(this,bgDrawable)
                        (bgDrawable as? Animatable)?.run {
                            lps2.width = DensityUtils.dip2px(10f)
                            lps2.height = DensityUtils.dip2px(10f)
                            layoutParams = lps2
                            start()
                        }
                    }
                    holder.statusLabel?.run {
                        // The label string follows the same three statuses. Any other status gives
                        // empty text.
                        var statusStr : Int? = null
                        if (multiUser.userStatus == UserStatus.CURRENT.ordinal) statusStr = R.string.sa_current_use
                        else if (multiUser.userStatus == UserStatus.LOGOUT_ING.ordinal) statusStr = R.string.sa_logout_ing
                        else if (multiUser.userStatus == UserStatus.LOGIN_ING.ordinal) statusStr = R.string.sa_login_ing
                        text = statusStr?.let {
                            getString(it)
                        }?: kotlin.run {
                            ""
                        }
                    }
                }
            }
            holder.delete?.run {
                // Visibility follows canDelete, and enlargeClickRect widens the touch area of the
                // small icon. The click listener is set either way.
                if(canDelete(multiUser)) {
                    ViewUtil.enlargeClickRect(this)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
                setOnClickListener {
                    //删除切换用户
                    deleteUser(multiUser)
                }
            }
        }
    }

    override fun onBackPressedSupport() {
        // Back does nothing while canGoBack is false.
        if (canGoBack) super.onBackPressedSupport()
    }

    override fun onResume() {
        super.onResume()
        //每次resume获取一下最新的用户
        getGroupUsers()
    }
}
