/*
 * Shows a workbench page as one vertical list of sections (shortcut grid, app grid, card grid,
 * banner, card, add-shortcut prompt) under a header with tenant logo, name and an account-switch
 * button. On first creation it reads disk data and requests tenant apps; an
 * APP_LIST_CHANGED_ACTION broadcast triggers buildDataAsync, which rebuilds the shortcut section
 * on a worker thread, stores the list in tempAppListData and sends message 69907. handleMessage
 * then stops any manual refresh spinner and refills appListData for the group adapter, whose bind
 * callback sets up each row by type. onDestroy unregisters the receivers registered during
 * creation.
 */
package com.zalrevio.mobileplatform.workbench.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.registerReceiver
import com.showToast
import com.zalrevio.common.MySoftCommonDataManager
import com.zalrevio.common.http.NetWorkUtil
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.base.SimplePageChangeListener
import com.zalrevio.mobileplatform.fragment.BaseFragment
import com.zalrevio.mobileplatform.mine.activity.SettingActivity
import com.zalrevio.mobileplatform.quick.activity.QuickEntryActivity
import com.zalrevio.mobileplatform.quick.adapter.DraggableGridAdapter
import com.zalrevio.mobileplatform.quick.entity.QuickEntryBean
import com.zalrevio.mobileplatform.workbench.adapter.BannerAdapter
import com.zalrevio.mobileplatform.workbench.adapter.WBGroupAdapter
import com.zalrevio.mobileplatform.workbench.adapter.WorkbenchGridAdapter
import com.zalrevio.mobileplatform.workbench.entity.BannerBean
import com.zalrevio.mobileplatform.workbench.entity.GridBean
import com.zalrevio.mobileplatform.workbench.entity.GridType
import com.zalrevio.mobileplatform.workbench.entity.WBBean
import com.zalrevio.mobileplatform.workbench.entity.WBType
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil
import com.zalrevio.mobileplatform.workbench.util.WorkBenchUtil
import com.zalrevio.mobileplatform.workbench.util.WorkbenchJumpUtils
import com.zalrevio.util.ListUtil
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.SoftHeadView

class MicroAppFragment : BaseFragment() {

    /**
     * Single auto-advance timer for the banner row, created in initBanner and cancelled in
     * onDestroy or when a banner has fewer than two images.
     */
    private var bannerPlay: CountDownTimer? = null

    /**
     * Divisor giving the banner pager's height from its inset width, so the banner is twice as
     * wide as it is tall.
     */
    private val IMAGE_RATE = 2
    /**
     * Set in onResume and cleared in onDestroy; while false, onCreateView does a full disk and
     * server load, otherwise it only rebuilds from data already in memory.
     */
    private var isFragmentCreated: Boolean = false
    private var wbGroupAdapter: WBGroupAdapter? = null

    /**
     * True only while a user-started pull-to-refresh is pending, so the spinner is stopped on the
     * next handled message, on no network, or in onStop.
     */
    private var refreshByHand: Boolean = false

    /**
     * List shown by the group adapter; setAppListData refills this same list in place.
     */
    private var appListData: ArrayList<WBBean>? = null
    /**
     * Result of the latest background build, written on the worker thread and read by
     * setAppListData after message 69907.
     */
    private var tempAppListData: ArrayList<WBBean>? = null

    private lateinit var mView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter()
        filter.addAction("APP_LIST_CHANGED_ACTION")
        // Registered here and unregistered in onDestroy, so only broadcasts arriving between the
        // two trigger a rebuild.
        registerReceiver(myMicroAppRec!!, filter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_micro_app, container, false)
        mHeadView = mView.findViewById(R.id.headview)
        initView()
        updateHeadView()
        // After onResume has run once, a recreated view skips disk and network and only rebuilds
        // from the in-memory workbench data.
        if (!isFragmentCreated) {
            WorkBenchUtil.readDataFromDisk()
            getDataFromServer()
        } else {
            buildDataAsync()
        }
        return mView
    }

    private fun getDataFromServer() {
        // With no network a user-started refresh is ended at once and a toast is shown; otherwise
        // WorkBenchUtil is asked for tenant apps and modules.
        if (NewHttpUtil.getInstance().netStatus == NetWorkUtil.NetType.noneNet) {
            if (refreshByHand) {
                if (mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container) != null) {
                    mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container)!!.isRefreshing = false
                    refreshByHand = false
                }
            }
            showToast(R.string.no_net)
        } else {
            WorkBenchUtil.getTenantAppAndModules()
        }
    }

    private var myMicroAppRec: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts arriving while the fragment is being removed are ignored, so no rebuild
            // is started for a view that is going away.
            if (this@MicroAppFragment.isRemoving) {
                return
            }
            if ("APP_LIST_CHANGED_ACTION".equals(intent.action, ignoreCase = true)) {
                buildDataAsync()
            }
        }
    }

    private fun initView() {
        val filter = IntentFilter()
        filter.addAction("USER_INFO_CHANGE")
        // USER_INFO_CHANGE broadcasts only reload the header logo through tenantChange.
        registerReceiver(tenantChange!!, filter)

        mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setColorSchemeResources(R.color.tab_text_color_selected, R.color.tab_text_color_selected, R.color.tab_text_color_selected, R.color.tab_text_color_selected)
        mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener {
            refreshByHand = true
            getDataFromServer()
        }
        // appListData is still null here on first creation; later builds fill it and pass it again
        // through setData.
        wbGroupAdapter = WBGroupAdapter(activity, appListData)
        wbGroupAdapter!!.setBinderViewListener(binderViewListener)
        mView.findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = wbGroupAdapter
        }
    }

    /**
     * Called by the group adapter per bound row; a null holder, empty list or out-of-range
     * position is ignored. OFTEN, GRID and CARD_GRID rows share the grid setup and differ only in
     * the click target chosen inside it.
     */
    private val binderViewListener = WBGroupAdapter.BinderViewListener { holder, position, listData ->
        if (holder == null || ListUtil.isEmpty(listData) || position <= -1 || !ListUtil.isNotOutOfBounds(listData, position)) {
            return@BinderViewListener
        }
        val wbBean = listData[position] as WBBean?
        wbBean?.let {
            when (wbBean.type) {
                WBType.ADD_OFTEN.value() -> {
                    holder.addOftenLayout.setOnClickListener {
                        activity!!.startActivity(Intent(activity, QuickEntryActivity::class.java))
                    }
                }
                WBType.OFTEN.value(), WBType.GRID.value() -> {
                    initGridRecyclerView(holder.recyclerView, wbBean)
                }
                WBType.BANNER.value() -> {
                    initBanner(holder, wbBean)
                }
                WBType.CARD.value() -> {
                    initCard(holder, wbBean)
                }
                WBType.CARD_GRID.value() -> {
                    initGridRecyclerView(holder.recyclerView, wbBean)
                }
            }
        }
    }

    /**
     * 微卡片
     */
    private fun initCard(holder: WBGroupAdapter.WBGroupHolder, wbBean: WBBean) {
        // A card with no data is not given a bean, so the holder keeps whatever it showed before.
        if (wbBean.data != null) {
            holder.workbenchCard.setWbBean(wbBean)
        }
    }

    /**
     * Runs only for list data; dots and auto-advance are used just for two or more images, while
     * the adapter, pager height and page listener are set for any list.
     */
    private fun initBanner(holder: WBGroupAdapter.WBGroupHolder, wbBean: WBBean) {
        if (wbBean.data != null && wbBean.data is ArrayList<*>) {
            (wbBean.data as ArrayList<BannerBean>).let { bannerBeans ->
                if (!ListUtil.isEmpty(bannerBeans) && bannerBeans.size > 1) {
                    holder.bannerDotIndicator.visibility = View.VISIBLE
                    holder.bannerDotIndicator.setDotCount(bannerBeans.size)
                    // One timer is shared by every banner row and is replaced on each bind, so it
                    // drives the current holder and list. With a 3000 ms interval equal to the total
                    // length, onTick does nothing useful and onFinish fires once after 3 s.
                    bannerPlay?.cancel()
                    bannerPlay = null
                    if (bannerPlay == null) {
                        bannerPlay = object : CountDownTimer(3000, 3000) {
                            override fun onFinish() {
                                // When the activity is gone or finishing, or the fragment is being
                                // removed, the timer is not restarted, so the loop ends here.
                                val currentActivity = activity
                                if (currentActivity == null || currentActivity.isFinishing || this@MicroAppFragment.isRemoving) {
                                    return
                                }
                                currentActivity.runOnUiThread {
                                    // Advances one page and wraps: with three banners, current
                                    // item 2 gives index 3, which is out of bounds, so the pager
                                    // goes back to 0.
                                    var index = holder.bannerPager.currentItem + 1
                                    if (!ListUtil.isNotOutOfBounds(bannerBeans, index)) {
                                        index = 0
                                    }
                                    holder.bannerPager.setCurrentItem(index, true)
                                    // Restarting from onFinish turns the one-shot countdown into a
                                    // repeat every 3 s until cancelled.
                                    bannerPlay!!.start()
                                }
                            }

                            override fun onTick(millisUntilFinished: Long) {
                            }
                        }
                    }
                    bannerPlay!!.start()
                } else {
                    holder.bannerDotIndicator.visibility = View.GONE
                    // With one or zero images the shared timer is stopped so it no longer moves
                    // any pager.
                    bannerPlay?.cancel()
                }
                val bannerAdapter = BannerAdapter(activity, bannerBeans)
                holder.bannerPager.adapter = bannerAdapter
                val layoutParams = holder.bannerPager.layoutParams as FrameLayout.LayoutParams
                // Example: screen width 1080 px with dip2px(16f) giving 48 px yields (1080 - 96) /
                // 2 = 492 px.
                layoutParams.height = (DensityUtils.screenWidth - DensityUtils.dip2px(16f) * 2) / IMAGE_RATE
                holder.bannerPager.layoutParams = layoutParams
                // Clearing first keeps a rebound holder from collecting listeners, so only the
                // current bind updates the dots.
                holder.bannerPager.clearOnPageChangeListeners()
                holder.bannerPager.addOnPageChangeListener(object : SimplePageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        if (holder.bannerDotIndicator.visibility == View.VISIBLE) {
                            holder.bannerDotIndicator.setCurrent(position)
                        }
                    }
                })
            }
        }
    }

    /**
     * A new grid adapter is made on every bind; the click listener reads wbBean.type at click time
     * to choose the jump target.
     */
    private fun initGridRecyclerView(recyclerView: RecyclerView?, wbBean: WBBean?) {
        if (recyclerView == null || wbBean == null) {
            return
        }
        val adapter = WorkbenchGridAdapter()
        adapter.setClassify(wbBean)
        if (wbBean.data is List<*>) {
            // Data that is not a list leaves the new adapter without items being set here.
            adapter.setNewInstance(wbBean.data as MutableList<GridBean>)
        }
        adapter.setOnItemClickListener { _, _, position ->
            when (wbBean.type) {
                WBType.OFTEN.value() -> {
                    WorkbenchJumpUtils.oftenUseJumpPage(activity, adapter.getItem(position))
                }
                WBType.GRID.value() -> {
                    WorkbenchJumpUtils.appJumpPage(activity, adapter.getItem(position))
                }
                WBType.CARD_GRID.value() -> {
                    WorkbenchJumpUtils.cardJumpPage(activity, adapter.getItem(position))
                }
            }
        }
        recyclerView.setPadding(0, DensityUtils.dip2px(13f), 0, DensityUtils.dip2px(13f))
        // Four columns; CATEGORY items take all four spans, so they fill a whole row, and every
        // other item takes one cell.
        val mLayoutManager = GridLayoutManager(activity, 4).also {
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = when (adapter.getItemViewType(position)) {
                    GridType.CATEGORY.value() -> 4
                    else -> 1
                }
            }
        }
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = adapter
    }

    /**
     * addAll copies references only, so the type and data changes below are made to the same
     * WBBean objects held by MySoftDataManager.
     */
    private fun buildDataAsync() {
        Thread(Runnable {
            val list = ArrayList<WBBean>().apply {
                addAll(MySoftDataManager.getInstance().workBenchData)
            }
            list.forEachIndexed { _, wbBean ->
                wbBean?.let {
                    // The shortcut row is rebuilt from myQuickEntry each time: with entries it
                    // becomes OFTEN holding a category header, the entries and a MORE cell,
                    // otherwise ADD_OFTEN with no data. Example: ten real entries give header,
                    // eight apps and MORE, ten grid items.
                    if (it.type == WBType.OFTEN.value() || it.type == WBType.ADD_OFTEN.value()) {
                        if (!ListUtil.isEmpty(MySoftDataManager.getInstance().myQuickEntry)) {
                            val list = ArrayList<GridBean>()
                            list.add(GridBean(GridType.CATEGORY.value(), null))
                            val entryCount = MySoftDataManager.getInstance().myQuickEntry.size
                            for (subIndex in 0 until entryCount) {
                                val bean = MySoftDataManager.getInstance().myQuickEntry[subIndex]
                                // at most eight entries, stopping at the first non-data item
                                if (subIndex > 7 || bean.viewType != DraggableGridAdapter.ItemType.REAL_DATA.value()) {
                                    break
                                }
                                list.add(GridBean(GridType.H5_APP.value(), bean))
                            }
                            list.add(GridBean(GridType.MORE.value(), null))
                            wbBean.type = WBType.OFTEN.value()
                            wbBean.data = list
                        } else {
                            wbBean.type = WBType.ADD_OFTEN.value()
                            wbBean.data = null
                        }
                    }
                }
            }
            // The finished list passes to the UI side through this field and message 69907, which
            // handleMessage checks for.
            tempAppListData = list
            mHandler.sendEmptyMessage(69907)
        }).start()
    }

    /**
     * Refills the existing list instead of replacing it; a null or empty build result leaves it
     * empty before the adapter is updated.
     */
    private fun setAppListData() {
        if (appListData == null) {
            appListData = ArrayList()
        }
        appListData!!.clear()
        if (!ListUtil.isEmpty(tempAppListData)) {
            appListData!!.addAll(tempAppListData!!)
        }
        notifyDataChange()
    }

    private fun notifyDataChange() {
        wbGroupAdapter?.let {
            it.setData(appListData)
        }
    }

    /**
     * Clears the spinner and the manual flag, so a reply handled later does nothing to the
     * spinner.
     */
    override fun onStop() {
        super.onStop()
        if (mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container) != null) {
            mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container)!!.isRefreshing = false
            refreshByHand = false
        }
    }

    /**
     * Each receiver field is nulled after unregistering so a repeated call skips it; the two
     * unregister calls use different contexts for LocalBroadcastManager.
     */
    override fun onDestroy() {
        bannerPlay?.cancel()
        if (myMicroAppRec != null) {
            LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().context).unregisterReceiver(myMicroAppRec!!)
            myMicroAppRec = null
        }
        if (tenantChange != null) {
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(tenantChange!!)
            tenantChange = null
        }
        // Reset so the next view creation does a full disk and server load again.
        isFragmentCreated = false
        refreshByHand = false
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        isFragmentCreated = true
    }

    /**
     * Does nothing once the activity is gone or finishing; any message stops a pending manual
     * refresh spinner, and only code 69907 refreshes the list.
     */
    override fun handleMessage(msg: Message) {
        if (activity != null && !activity!!.isFinishing) {
            if (refreshByHand) {
                if (mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container) != null) {
                    mView.findViewById<SwipeRefreshLayout>(R.id.swipe_container)!!.isRefreshing = false
                    refreshByHand = false
                }
            }
            when (msg.what) {
                69907 -> {
                    setAppListData()
                }
            }
        }
    }

    /**
     * Only the logo is refreshed on this broadcast; the tenant name in the title is read once in
     * updateHeadView.
     */
    private var tenantChange: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateTenantLogo()
        }

    }

    /**
     * Hides the left and first right header slots, turns the second right slot into an
     * account-switch button, and shows the tenant logo and saved tenant name.
     */
    private fun updateHeadView() {
        if (this@MicroAppFragment.isRemoving) {
            return
        }
        setLeftLayoutVisibility(View.GONE)
        setRightOneVisibility(View.GONE)
        setRightTwoVisibility(View.VISIBLE)
        setRightTwoLayoutClickListener {
            SettingActivity.goToSwitchAccount(activity)
        }
        updateTenantLogo()
        mHeadView.setDividerVisibility(View.VISIBLE)
        mHeadView.leftCircularImg.visibility = View.VISIBLE
        val logoSize = DensityUtils.dip2px(46f)
        mHeadView.setTitleSize(18)
        mHeadView.setTitleColor(ContextCompat.getColor(activity!!, R.color.main_text_color))
        mHeadView.setTitleTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        mHeadView.setTitle(SoftHeadView.TitlePosition.LEFT, logoSize, SpfUtil.getValue("tenant_name", "") as String)
        mHeadView.setRightTwoContent(R.string.sa_switch_account)
        mHeadView.setRightTwoTextColor(ContextCompat.getColor(activity!!, R.color.bg_login_normal))
        val layoutParams = mHeadView.rightTwo.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        val rightMarginT = DensityUtils.dip2px(5f)
        val rightMarginO = DensityUtils.dip2px(16f)
        mHeadView.rightTwoLayout.setPadding(0, 0, 0, 0)
        val twoLayoutParams = mHeadView.rightTwoLayout.layoutParams as LinearLayout.LayoutParams
        twoLayoutParams.leftMargin = rightMarginT
        twoLayoutParams.rightMargin = rightMarginO
        twoLayoutParams.gravity = Gravity.CENTER
        // Posted so it runs after layout, when the right button's measured width is known.
        mHeadView.post {
            // 获取右边按钮的宽度，设置title maxWidth
            val width = mHeadView.rightTwoLayout.width
            LogUtil.i(TAG, width.toString())
            // Example: screen 1080 px, logo 138 px, margins 15 and 48 px and a 200 px button give
            // a title max width of 679 px.
            mHeadView.titleView.maxWidth = DensityUtils.screenWidth - logoSize - rightMarginT - width - rightMarginO
        }
    }

    fun updateTenantLogo() {
        // The saved URL defaults to an empty string when none is stored; the launcher icon is
        // passed for both resource arguments of displayImageView.
        val value = SpfUtil.getValue("tenant_logo_url", "") as String
        MyAppUtil.displayImageView(R.mipmap.ic_launcher, R.mipmap.ic_launcher, mHeadView.leftCircularImg, value, 0f, false)
    }

}
