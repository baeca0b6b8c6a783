package com.zalrevio.mobileplatform.work.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.loge
import com.zalrevio.common.MySoftCommonDataManager
import com.zalrevio.common.http.NetChangeObserver
import com.zalrevio.common.http.NetWorkUtil
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.common.util.StringUtils
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.activity.MainActivity
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.analysis.EventIdConstant
import com.zalrevio.mobileplatform.enums.AvoidDisturbMode
import com.zalrevio.mobileplatform.enums.MsgMode
import com.zalrevio.mobileplatform.fragment.BaseFragment
import com.zalrevio.mobileplatform.im.entity.ImMessage
import com.zalrevio.mobileplatform.im.receiver.ImUserInfoChangeObserver
import com.zalrevio.mobileplatform.im.util.ImHelper
import com.zalrevio.mobileplatform.im.util.ImUserProviderUtil
import com.zalrevio.mobileplatform.im.util.MessageMergeUtil
import com.zalrevio.mobileplatform.im.util.MsgListComparator
import com.zalrevio.mobileplatform.mine.activity.MainPageSettingActivity
import com.zalrevio.mobileplatform.schedule.activity.ScheduleActivity
import com.zalrevio.mobileplatform.search.SearchActivity
import com.zalrevio.mobileplatform.voice.activity.VoiceListenActivity
import com.zalrevio.mobileplatform.webapp.JumpParam
import com.zalrevio.mobileplatform.webapp.WebAppActivity
import com.zalrevio.mobileplatform.work.activity.MsgDetailListActivity
import com.zalrevio.mobileplatform.work.activity.WorkGroupActivity
import com.zalrevio.mobileplatform.work.adapter.WorkListV3Adapter
import com.zalrevio.mobileplatform.work.entity.AppBadgeBean
import com.zalrevio.mobileplatform.work.entity.ConversationListEntity
import com.zalrevio.mobileplatform.work.entity.MessageItem
import com.zalrevio.mobileplatform.work.http.MsgV3HttpService
import com.zalrevio.mobileplatform.workbench.entity.GridType
import com.zalrevio.util.BadgeUtil
import com.zalrevio.util.FileUtil
import com.zalrevio.util.ListUtil
import com.zalrevio.util.NetWorkListener
import com.zalrevio.util.ViewUtil
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.MainMenuDialog
import com.zalrevio.widget.MultiStateListView
import com.zalrevio.widget.SearchView
import com.zalrevio.widget.SoftHeadView
import com.sendLocalBroadcast
import com.showToast
import com.toActivity
import com.unregisterReceiver
import java.nio.charset.Charset
import java.util.Collections
import org.json.JSONObject

/**
 * Registers itself with NetWorkListener in onCreate and removes itself in onDestroy, so the
 * network callbacks below only arrive between those two points.
 */
class WorkListV3Fragment : BaseFragment(),NetChangeObserver {
    private lateinit var mView: View

    private lateinit var mNetView: View
    private lateinit var mMsgTipView: View
    private lateinit var mTodoView: View
    private var mSearchPanel: SearchView? = null
    private var mainMenuDialog: MainMenuDialog? = null

    private var mWorkListV3Adapter: WorkListV3Adapter? = null
    /**
     * Set on every scroll callback. Index 0 is the search panel, the first header added, so any
     * nonzero value means that panel has scrolled away and the title-bar search icon is shown
     * instead.
     */
    var firstVisibleItem: Int = 0//第一个可见Item索引
        private set
    /**
     * True only from a swipe-to-refresh until the next handled message, onStop or the no-network
     * timeout. It makes sure only manual refreshes stop the spinner and show the no-network toast.
     */
    private var refreshByHand: Boolean = false

    /**
     * Monitor held while the merge callback writes tempList. The same object is handed to
     * MsgListAlertDialog on long-click.
     */
    private val lock = Any()

    /**
     * Becomes true in onResume and false in onDestroy. A view recreated while the fragment lives
     * skips the cache read and re-merges from the global timestamps instead.
     */
    private var isFragmentCreated = false//Fragment 是否已创建

    /**
     * The one list object given to the adapter at creation and again through setData. It is
     * refilled in place with clear/addAll, never replaced, and the long-click handler indexes into
     * it directly.
     */
    private var mMessageListData: ArrayList<ConversationListEntity>? = null
    private var msgListAlertDialog: MsgListAlertDialog? = null

    /**
     * The first three codes double as local broadcast actions through their decimal text, for
     * example "257". Every code is also a what value handled in handleMessage.
     */
    companion object {
        const val UPDATE_WORK_LIST_SUCCESS = 257
        const val UPDATE_WORK_LIST_FAIL = 258

        const val REMOVE_MESSGAE_SUCCESS = 261
        const val REMOVE_MESSGAE_FAIL = 262
        const val REFRESH_UI = 263

        const val STICK_TOP_FINISH = 264
        const val UPDATE_APP_BADGE = 265
    }

    /**
     * Latest merged list from ImHelper.mergeMessage. It is written before REFRESH_UI is posted,
     * and the REFRESH_UI branch dereferences it with !!, so that message must only be sent after
     * this is set.
     */
    private var tempList: ArrayList<ConversationListEntity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //监听有新消息，刷新待办列表
        val filter = IntentFilter()
        // Action names are the constants' decimal strings. myReceiver compares them ignoring case.
        filter.addAction(UPDATE_WORK_LIST_SUCCESS.toString())
        filter.addAction(UPDATE_WORK_LIST_FAIL.toString())
        filter.addAction(UPDATE_APP_BADGE.toString())
        // Registered through LocalBroadcastManager on the context held by MySoftCommonDataManager.
        // This runs while myReceiver is still non-null; onDestroy nulls it after unregistering.
        LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().context).registerReceiver(myReceiver!!,filter)

        ImHelper.registerImUserInfoChangeObserver(context, imUserInfoChangeObserver)

        NetWorkListener.addNetObserver(this)
    }


    /**
     * When disconnected, shows the tip header and switches the title to the no-network text; when
     * connected, it reverses both. Work is posted with runOnUiThread and skipped when no activity
     * is attached. mHeadView must already be set by onCreateView.
     */
    private fun toggleNetView(netWorkConnect:Boolean){
        activity?.runOnUiThread {
            if (netWorkConnect){
                mNetView.findViewById<RelativeLayout>(R.id.netViewContent).setVisibility(View.GONE)
                mHeadView!!.setTitle(SoftHeadView.TitlePosition.LEFT, DensityUtils.dip2px(16f), R.string.tab_message)
            }else{
                mNetView.findViewById<RelativeLayout>(R.id.netViewContent).setVisibility(View.VISIBLE)
                mHeadView!!.setTitle(SoftHeadView.TitlePosition.LEFT, DensityUtils.dip2px(16f), R.string.tab_message_no_net)
            }
        }
    }

    override fun onNetworkConnect(type: NetWorkUtil.NetType) {
        LogUtil.i(TAG, "isOnline=true")
        toggleNetView(true)
    }

    override fun onNetworkDisConnect() {
        LogUtil.i(TAG, "isOnline=false")
        toggleNetView(false)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The header views must be inflated before initPullToRefreshListView adds them. mHeadView
        // must be assigned before updateHeadView, and initData must run first so the adapter
        // receives a non-null list.
        mView = inflater.inflate(R.layout.fragment_work_list_v3,null)!!

        mNetView = inflater.inflate(R.layout.view_net_tip,null)!!
        // Tapping the network tip opens the system settings screen.
        mNetView.findViewById<RelativeLayout>(R.id.netViewContent).setOnClickListener {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
        mMsgTipView = inflater.inflate(R.layout.view_work_list_header, null)!!
        mTodoView = inflater.inflate(R.layout.view_todo_agenda, null)
        mTodoView.findViewById<ConstraintLayout>(R.id.cl_todo).setOnClickListener {
            AnalysisUtil.eventTriggeredStart(EventIdConstant.appendEventId("20000_02_03_", "10001"), AnalysisUtil.EventType.EVENT_TYPE_VALUE, EventIdConstant.MIC_APP_USE_TIME_REQUEST_CODE)
            WebAppActivity.jumpToWebPage(JumpParam(
                    activity!!,
                    StringUtils.getNoneNullString(MySoftDataManager.getInstance().todoCenter.open_url)).also { it.source = "待办中心" })
        }
        mTodoView.findViewById<ConstraintLayout>(R.id.cl_schedule).setOnClickListener {
            toActivity(activity, ScheduleActivity::class.java)
        }
        // Enlarges the touch area of the tip's close button.
        ViewUtil.enlargeClickRect(mMsgTipView.findViewById<ImageView>(R.id.btn_close))
        initSearchPanel()
        mHeadView = mView.findViewById(R.id.headview)
        updateHeadView()
        initData()
        initPullToRefreshListView()
        initRefreshView()
        // The first creation reads the cache and then the server. A recreated view rebuilds the
        // list from the global app and IM timestamps without a new fetch.
        if (!isFragmentCreated) {
            //判断从缓存中获取数据还是从服务器上获取
            getDataFromCacheOrServer()
        } else {
            setWorkListData(MessageMergeUtil.getGlobalT1(), MessageMergeUtil.getGlobalT2())
        }
        //检测当前网络是否有效
        NetWorkListener.checkNet()
        return mView
    }

    /**
     * Sets up the title bar: hides the left area and shows a bold, size-20, left-aligned title of
     * unlimited width. The second right button opens a MainMenuDialog that is created once and
     * reused. Returns early while the fragment is being removed.
     */
    private fun updateHeadView() {
        if (isRemoving) return
        setLeftLayoutVisibility(View.GONE)
        mHeadView!!.getTitleView().setMaxWidth(Int.MAX_VALUE)
        mHeadView!!.setTitleSize(20)
        mHeadView!!.setTitleTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        // Before any scroll, firstVisibleItem is 0, so the search icon starts hidden because the
        // search panel row is visible.
        toggleHeadViewSearch(firstVisibleItem != 0)
        setRightTwoVisibility(View.VISIBLE)
        var rightTwoParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        rightTwoParams.rightMargin = DensityUtils.dip2px(8f)
        setRightTwoLayoutParams(rightTwoParams)
        setRightTwoLayoutBackground(null)
        setRightTwoBackground(R.drawable.more_menu)
        setRightTwoLayoutClickListener(View.OnClickListener { v ->
            if (mainMenuDialog == null) {
                mainMenuDialog = MainMenuDialog(activity)
            }
            mainMenuDialog!!.showDialog(v)
        })
        setHeadViewColor(ContextCompat.getColor(activity!!, R.color.White))
        mHeadView!!.setTitle(SoftHeadView.TitlePosition.LEFT, DensityUtils.dip2px(16f), R.string.tab_message)
        setTitleColor(ContextCompat.getColor(activity!!, R.color.main_text_color))

    }

    /**
     * Called from every onScroll, so it reapplies the same icon and listener repeatedly. Each call
     * leaves the header in the same state for the same argument.
     */
    fun toggleHeadViewSearch(showHeadViewSearch: Boolean) {
        if (isRemoving) return
        if (showHeadViewSearch) {
            setRightOneVisibility(View.VISIBLE)
            setRightOneBackground(R.drawable.icon_search_head)
            setRightOneLayoutBackground(null)
            setRightOneLayoutClickListener(View.OnClickListener {
                // Same intent and "micVisible" extra as the search panel header, so both entry
                // points open search the same way.
                startActivity(Intent(activity, SearchActivity::class.java).putExtra("micVisible", true))
            })
        } else {
            setRightOneVisibility(View.GONE)
        }
    }

    /**
     * Builds the first list header. Tapping the panel opens search, and the mic icon, with its
     * touch area enlarged by 7 on each side, opens voice listening.
     */
    private fun initSearchPanel() {
        mSearchPanel = SearchView(activity)
        mSearchPanel!!.setOnClickListener { v ->
            startActivity(Intent(activity, SearchActivity::class.java).putExtra("micVisible", true))
        }

        ViewUtil.enlargeClickRect(mSearchPanel!!.micIcon, 7, 7, 7, 7)
        mSearchPanel!!.micIcon.setOnClickListener {
            activity!!.startActivity(Intent(activity, VoiceListenActivity::class.java))
        }
    }

    private fun getDataFromCacheOrServer() {
        getAppCacheMsg()
    }

    /**
     * Reads per-user files under "<userId>/worklist/", with userId taken from preferences. The
     * message JSON is parsed by MsgV3HttpService with mHandler, the same handler used for server
     * results, and with true and Long.MAX_VALUE as its last two arguments.
     */
    private fun getAppCacheMsg() {
        val userId = SpfUtil.getValue("wzs_user_id", "") as String
        try {
            val worklistContent = FileUtil.readFileFromStorage(activity, "$userId/worklist/message.json")
            if (worklistContent != null && worklistContent.isNotEmpty()) {
                val result = String(worklistContent, Charset.forName("UTF-8"))
                MsgV3HttpService.parseMessageList(activity, mHandler, JSONObject(result), true, java.lang.Long.MAX_VALUE)
            }
            //开关开启才读取角标缓存
            if (MySoftDataManager.getInstance().needGetBadge == 1) {
                val badgeContent = FileUtil.readFileFromStorage(activity, "$userId/worklist/appBadge.json")
                if (badgeContent != null && badgeContent.isNotEmpty()) {
                    val result = String(badgeContent, Charset.forName("UTF-8"))
                    MySoftDataManager.getInstance().badgeMap = Gson().fromJson<HashMap<String, AppBadgeBean>>(result, object : TypeToken<HashMap<String, AppBadgeBean>>() {

                    }.type)
                }
            }
        } catch (e: Exception) {
            LogUtil.i(javaClass, e)
        }

        getListDataFromServer()
    }

    /**
     * 初始化列表数据
     */
    private fun initData() {
        if (null == mMessageListData) {
            mMessageListData = ArrayList()
        }
        mMessageListData!!.clear()
    }

    /**
     * 初始化下拉刷新控件
     */
    private fun initRefreshView() {
        val mSwipeRefreshLayout = mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.tab_text_color_selected, R.color.tab_text_color_selected)
        // Sets refreshByHand before fetching so that handleMessage, or the no-network path, stops
        // the spinner.
        mSwipeRefreshLayout.setOnRefreshListener {
            refreshByHand = true
            getListDataFromServer()
        }
    }

    /**
     * 从服务器获取数据
     */
    private fun getListDataFromServer() {
        // getMessageList returns false when there is no network. Automatic fetches then end
        // silently. A manual refresh stops its spinner after 500 ms and shows the no-network
        // toast.
        val hasNet = MsgV3HttpService.getMessageList(activity, mHandler)
        if (!hasNet && refreshByHand) {
            mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).postDelayed({
                mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setRefreshing(false)
                refreshByHand = false
                showToast(R.string.no_net)
            },500)
        }
    }

    /**
     * 设置消息列表数据
     */
    private fun setWorkListData(t1: Long, t2: Long) {
        val tipId = MySoftDataManager.getInstance().messageTip.tipId
        val isTipValueEmpty = TextUtils.isEmpty(tipId)
        //服务端下发的messageTip不为空
        if (!isTipValueEmpty && !TextUtils.isEmpty(MySoftDataManager.getInstance().messageTip.tipContent) && !MySoftDataManager.getInstance().tipIdCache.equals(MySoftDataManager.getInstance().messageTip.tipId, ignoreCase = true)) {
            mMsgTipView.findViewById<RelativeLayout>(R.id.view_content).visibility = View.VISIBLE
            mMsgTipView.findViewById<TextView>(R.id.header_tip).text = MySoftDataManager.getInstance().messageTip.tipContent
            mMsgTipView.findViewById<ImageView>(R.id.btn_close).setOnClickListener {
                MySoftDataManager.getInstance().tipIdCache = (MySoftDataManager.getInstance().messageTip.tipId)
                mMsgTipView.findViewById<RelativeLayout>(R.id.view_content).visibility = View.GONE
            }
        } else {//服务端下发的messageTip为空
            mMsgTipView.findViewById<RelativeLayout>(R.id.view_content).visibility = View.GONE
        }

        // The callback only stashes the list and posts REFRESH_UI, and only when needRefresh is
        // true. Views are touched later in handleMessage. The list of entries without excluded
        // user info goes to ImUserProviderUtil.excludeNoPersonInfoData first.
        ImHelper.mergeMessage(t1, t2){list,unExcludeUserInfoList,needRefresh->
            synchronized(lock){
                if (needRefresh && mHandler != null){
                    tempList = list
                    ImUserProviderUtil.excludeNoPersonInfoData(unExcludeUserInfoList)
                    mHandler.sendEmptyMessage(REFRESH_UI)
                }
            }
        }
    }

    /**
     * 计算消息总数
     * @param myListDatas
     */
    private fun refreshMainActivityPagerBadge(myListDatas: ArrayList<ConversationListEntity>?) {
        var count = 0
        if (myListDatas != null) {
            for (data in myListDatas) {
                if (data != null) {
                    var ct: Int = if (data.msgSourceType == MessageMergeUtil.DataSource.APP.value()) {
                        val itemData = data.data as MessageItem?
                        if (itemData == null || itemData.isGetFromCache ||
                                itemData.avoidDisturb == AvoidDisturbMode.ON.value()) {
                            0
                        } else {
                            itemData.count
                        }
                    } else {
                        data.msgCount
                    }
                    count += ct
                }
            }
        }
        if (MySoftDataManager.getInstance().todoCenter.isEnable) {
            count += MySoftDataManager.getInstance().todoCenter.new_msg_count
        }
        if (MySoftDataManager.getInstance().needGetBadge == 1) {
            val badgeMap = MySoftDataManager.getInstance().badgeMap
            for ((_, value) in badgeMap) {
                count += value.msg_count
            }

        }
        // A local copy lets the is-check smart-cast. The news tab badge is updated only inside
        // MainActivity, but BadgeUtil.handleBadge receives the count either way.
        val activity = activity
        if (activity is MainActivity) {
            if (count > 0) {
                activity.getTab(activity.getTabIndex(MainPageSettingActivity.SettingItemCode.NEWS.value())).setBadgeVisibility(View.VISIBLE)
                activity.getTab(activity.getTabIndex(MainPageSettingActivity.SettingItemCode.NEWS.value())).setBadgeText(count)
            } else {
                activity.getTab(activity.getTabIndex(MainPageSettingActivity.SettingItemCode.NEWS.value())).setBadgeVisibility(View.GONE)
            }
        }
        BadgeUtil.handleBadge(count, activity)
    }

    /**
     * Sets EMPTY when the list is null or empty and NORMAL otherwise. Item clicks and long-clicks
     * act only in NORMAL.
     */
    private fun checkEmptyUI() {
        if (mWorkListV3Adapter != null) {
            if (ListUtil.isEmpty(mMessageListData)) {
                mWorkListV3Adapter!!.state = MultiStateListView.State.EMPTY
            } else {
                mWorkListV3Adapter!!.state = MultiStateListView.State.NORMAL
            }
        }
    }

    /**
     * 初始化下拉刷新listView
     */
    private fun initPullToRefreshListView() {
        mWorkListV3Adapter = WorkListV3Adapter(activity, mMessageListData)
        val listView = mView.findViewById<MultiStateListView>(R.id.refreshWorkListView)
        listView.addHeaderView(mSearchPanel)
        listView.addHeaderView(mNetView)
        listView.addHeaderView(mMsgTipView)
        listView.addHeaderView(mTodoView)
        listView.setAdapter(mWorkListV3Adapter)
        // Both listeners use the row id, not the position. ListView reports -1 as the id of header
        // rows, so the long-click bounds check skips them.
        listView.onItemClickListener = mOnItemClickListener
        listView.onItemLongClickListener = mOnItemLongClickListener
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, _firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                firstVisibleItem = _firstVisibleItem
                toggleHeadViewSearch(firstVisibleItem != 0)

            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }
        })
        // Both headers start hidden until a network callback or setWorkListData shows them.
        mNetView.findViewById<RelativeLayout>(R.id.netViewContent).visibility = View.GONE
        mMsgTipView.findViewById<RelativeLayout>(R.id.view_content).visibility = View.GONE
    }

    /**
     * Announces "MESSAGE_LIST_CHANGED_ACTION" before merging. The handler and the broadcast
     * receiver both route updates through here.
     */
    fun updateWorkListSuccess(t1: Long, t2: Long) {
        sendLocalBroadcast(Intent("MESSAGE_LIST_CHANGED_ACTION"))
        setWorkListData(t1, t2)
    }

    /**
     * Ignored once the activity is gone or finishing. Any handled message, even STICK_TOP_FINISH,
     * ends a pending manual refresh spinner.
     */
    override fun handleMessage(msg: Message?) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        if (refreshByHand) {
            mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setRefreshing(false)
            refreshByHand = false
        }
        when (msg?.what) {
            UPDATE_WORK_LIST_SUCCESS -> {
                val b = msg.data
                if (b != null) {
                    // An APP source replaces the app time and keeps the global IM time, and IM
                    // does the reverse. For example, APP with time 1700 calls
                    // updateWorkListSuccess(1700, globalT2). The default 0 or any other source
                    // does nothing.
                    val dataSource = b.getInt("dataSource", 0)
                    val time = b.getLong("time", 0L)
                    if (dataSource == MessageMergeUtil.DataSource.APP.value()){
                        updateWorkListSuccess(time, MessageMergeUtil.getGlobalT2())
                    }else if (dataSource == MessageMergeUtil.DataSource.IM.value()){
                        updateWorkListSuccess(MessageMergeUtil.getGlobalT1(), time)
                    }
                }
            }
            UPDATE_WORK_LIST_FAIL -> {
                // Shows the server's message when present, otherwise a fallback string, then
                // updates the empty state.
                val base = msg.obj as NewHttpUtil.BASE_RESPONSE?
                if (base != null && !StringUtils.isNull(base.message)) {
                    showToast(base.message)
                } else {
                    showToast(R.string.msg_detail_data_get_fail)
                }
                checkEmptyUI()
            }
            // After a removal the list is reloaded from the server rather than edited locally.
            REMOVE_MESSGAE_SUCCESS -> getListDataFromServer()
            REMOVE_MESSGAE_FAIL -> {
                val baseResponse = msg.obj as NewHttpUtil.BASE_RESPONSE?
                if (baseResponse != null && !StringUtils.isNull(baseResponse.message)) {
                    showToast(baseResponse.message)
                } else {
                    showToast(R.string.msg_detail_delete_fail)
                }
                checkEmptyUI()
            }
            REFRESH_UI -> {
                if (mWorkListV3Adapter != null) {
                    if (null != mMessageListData) {
                        mMessageListData!!.clear()
                        mMessageListData!!.addAll(tempList!!)
                    }
                    refreshTodo()
                    //刷新主界面消息角标
                    refreshMainActivityPagerBadge(mMessageListData)
                    mWorkListV3Adapter!!.setData(mMessageListData)
                }
                refreshWorkGroupActivity()
                checkEmptyUI()
            }
            // arg1 carries the operation type and obj a Boolean result. On success the current
            // list is re-sorted locally with MsgListComparator through a copy, then refilled in
            // place. On failure STICK_TOP shows the to-top error and any other type shows the
            // cancel-top error.
            STICK_TOP_FINISH -> {
                val type = msg.arg1
                val isSuccess = msg.obj as Boolean?
                if (null != isSuccess && isSuccess!!) {
                    val tmpMessageListData = ArrayList<ConversationListEntity>()
                    mMessageListData?.let { tmpMessageListData.addAll(it) }
                    Collections.sort(tmpMessageListData, MsgListComparator())
                    if (mWorkListV3Adapter != null) {
                        mMessageListData?.clear()
                        mMessageListData?.addAll(tmpMessageListData)

                        refreshTodo()
                        //刷新主界面消息角标
                        refreshMainActivityPagerBadge(mMessageListData)
                        mWorkListV3Adapter!!.setData(mMessageListData)
                    }

                    //检查界面空页面
                    checkEmptyUI()
                } else {
                    if (type == MsgListAlertDialog.OperateType.STICK_TOP.value()) {
                        showToast(R.string.msg_detail_to_top_fail)
                    } else {
                        showToast(R.string.msg_detail_cancel_top_fail)
                    }
                }
            }
        }
    }

    private fun refreshTodo() {
        val todoCenter = MySoftDataManager.getInstance().getTodoCenter()
        if (todoCenter.isEnable) {
            mTodoView.findViewById<LinearLayout>(R.id.ll_todo_container).visibility = View.VISIBLE
            mTodoView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            val msgCount = MySoftDataManager.getInstance().todoCenter.new_msg_count > 0
            mTodoView.findViewById<TextView>(R.id.tv_count)
                    .visibility = if (msgCount == true) View.VISIBLE else View.GONE
            BadgeUtil.setMsgCountStyle(context, mTodoView.findViewById(R.id.tv_count),
                    MySoftDataManager.getInstance().getTodoCenter().getNew_msg_count())
        } else {
            mTodoView.findViewById<LinearLayout>(R.id.ll_todo_container).visibility = View.GONE
            mTodoView.findViewById<View>(R.id.divider).visibility = View.GONE
        }
    }

    //刷新群消息列表
    private fun refreshWorkGroupActivity() {
        // Sent after every REFRESH_UI, whether or not any work-group screen is listening.
        val intent = Intent("REFRESH_WORK_GROUP_UI")
        sendLocalBroadcast(intent)
    }

    override fun onResume() {
        super.onResume()
        // From here on, a recreated view skips the cache read in onCreateView.
        isFragmentCreated = true
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen clears any manual-refresh spinner and flag, so a later response won't
        // try to stop it again.
        mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setRefreshing(false)
        refreshByHand = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the onCreate registrations. myReceiver is nulled after unregistering so it is
        // never released twice, and a visible long-click dialog is dismissed.
        isFragmentCreated = false
        if (myReceiver != null) {
            unregisterReceiver(myReceiver!!)
            myReceiver = null
        }
        if (msgListAlertDialog != null && msgListAlertDialog!!.isShowing) {
            msgListAlertDialog!!.dismiss()
        }
        ImHelper.unregisterImUserInfoChangeObserver(context, imUserInfoChangeObserver)
        NetWorkListener.removeNetObserver(this)
    }

    /**
     * Built at construction with mHandler. When IM user info changes it calls
     * ImHelper.getConversations.
     */
    private val imUserInfoChangeObserver = ImUserInfoChangeObserver(mHandler) {
        ImHelper.getConversations()
    }

    /**
     * 服务器推送广播处理
     */
    private var myReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (isRemoving) {
                return
            }
            if (intent != null && intent.action != null) {
                if (intent.action.equals(UPDATE_WORK_LIST_SUCCESS.toString(), ignoreCase = true)) {
                    val dataSource = intent.getIntExtra("dataSource", 0)
                    val time = intent.getLongExtra("time", 0L)
                    if (dataSource == MessageMergeUtil.DataSource.APP.value()){
                        updateWorkListSuccess(time, MessageMergeUtil.getGlobalT2())
                    }else if (dataSource == MessageMergeUtil.DataSource.IM.value()){
                        updateWorkListSuccess(MessageMergeUtil.getGlobalT1(), time)
                    }
                } else if (intent.action.equals(UPDATE_WORK_LIST_FAIL.toString(), ignoreCase = true)) {
                    checkEmptyUI()
                }  else if (intent.action.equals(UPDATE_APP_BADGE.toString(), ignoreCase = true)) {
                    val time = intent.getLongExtra("time", 0L)
                    updateWorkListSuccess(time, MessageMergeUtil.getGlobalT2())
                    loge("刷新应用的消息角标底部消息总数")
                }
            }

        }
    }


    private val mOnItemClickListener = AdapterView.OnItemClickListener { _, view, _, id ->
        if (mWorkListV3Adapter == null) {
            return@OnItemClickListener
        }
        if (mWorkListV3Adapter!!.state == MultiStateListView.State.NORMAL) {
            val temp = mWorkListV3Adapter!!.getMSItem(id.toInt()) as ConversationListEntity?
            if (temp != null) {
                val type = temp.msgSourceType
                if (type == MessageMergeUtil.DataSource.APP.value()) {
                    val data = temp.getData() as MessageItem?
                    if (data != null) {
                        //应用打点
                        AnalysisUtil.eventTriggered(EventIdConstant.appendEventId("20000_01_01_", data.app_code), AnalysisUtil.EventType.EVENT_TYPE_COUNT)

                        //H5应用，并且为主页型，跳转到h5
                        if (data.appType == GridType.H5_APP.value() && data.msgMode == MsgMode.TODO.value()) {
                            loge("主页型")
                            AnalysisUtil.eventTriggeredStart(
                                    EventIdConstant.appendEventId("20000_02_03_", data.app_code), AnalysisUtil.EventType.EVENT_TYPE_VALUE, EventIdConstant.MIC_APP_USE_TIME_REQUEST_CODE)
                            WebAppActivity.jumpToWebPage(
                                    JumpParam(activity!!,
                                            StringUtils.getNoneNullString(data.openurl))
                                            .also { it.source = data.app_name })
                        } else {
                            val intent = Intent(activity, MsgDetailListActivity::class.java)
                            intent.putExtra("MessageItem", data)
                            startActivity(intent)
                        }
                    }

                } else if (type == MessageMergeUtil.DataSource.WORK_GROUP.value()) {
                    val intent = Intent(activity, WorkGroupActivity::class.java)
                    startActivity(intent)
                } else {
                    val imMessage = temp.getData() as ImMessage?
                    if (imMessage != null && imMessage.getConversation() != null) {
                        // The title is read from the clicked row's title view and falls back to ""
                        // when the row view or the title view is null.
                        val titleView = if (view != null) view.findViewById<View>(R.id.title) as TextView else null
                        val title = if (titleView != null) StringUtils.getNoneNullString(titleView.text.toString()) else ""
                        ImHelper.onMessageClick(activity, imMessage.getConversation(), title)
                    }
                }
            }

        }
    }

    /**
     * Always returns true, so the long press is consumed even when nothing happens. The row id is
     * used as the index, and a dialog opens only in NORMAL state for an in-bounds, non-null entry.
     */
    private val mOnItemLongClickListener = AdapterView.OnItemLongClickListener { parent, view, position, id ->
        val index = id.toInt()
        if (mWorkListV3Adapter == null) {
            return@OnItemLongClickListener true
        }
        if (mWorkListV3Adapter!!.state == MultiStateListView.State.NORMAL && ListUtil.isNotOutOfBounds(mMessageListData, index)) {
            val data = mMessageListData!![index]
            if (data != null) {
                // The dialog is created once and reused; it receives mHandler and the shared lock
                // on every show.
                if (msgListAlertDialog == null) {
                    msgListAlertDialog = MsgListAlertDialog(activity)
                }
                msgListAlertDialog!!.showAlertDialog(mHandler, data, lock)
            }
        }
        true
    }

}
