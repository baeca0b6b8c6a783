/*
 * Builds the "mine" tab: a styled head view over a RecyclerView whose rows (a profile header and
 * menu entries) come from stored profile values and gray flags. onCreate registers a broadcast
 * receiver and a content observer that both rebuild the rows through initPageItem(true), while
 * onCreateView builds them once with update false. A row click starts the row's target activity,
 * or is routed by its title id to a message list, a web page or a toast. The build message posted
 * by initPageItem comes back through handleMessage to refreshUI, and onDestroy unregisters both
 * listeners.
 */
package com.zalrevio.mobileplatform.mine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.registerContentObserver
import com.registerReceiver
import com.unregisterContentObserver
import com.unregisterReceiver
import com.zalrevio.common.http.Constant
import com.zalrevio.common.util.Constants
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.gray.GrayUtil
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.activity.RedDotObserver
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.collect.activity.CollectActivity
import com.zalrevio.mobileplatform.enums.AvoidDisturbMode
import com.zalrevio.mobileplatform.fragment.BaseFragment
import com.zalrevio.mobileplatform.graffiti.util.GraffitiUtil
import com.zalrevio.mobileplatform.mine.activity.AboutMeInfoEditActivity
import com.zalrevio.mobileplatform.mine.activity.SettingActivity
import com.zalrevio.mobileplatform.mine.adapter.MainMineAdapter
import com.zalrevio.mobileplatform.mine.entity.HeaderItem
import com.zalrevio.mobileplatform.mine.entity.MineItemType
import com.zalrevio.mobileplatform.share.util.ShareActivityUtil
import com.zalrevio.mobileplatform.webapp.JumpParam
import com.zalrevio.mobileplatform.webapp.WebAppActivity
import com.zalrevio.mobileplatform.work.activity.MsgDetailListActivity
import com.zalrevio.mobileplatform.work.entity.MessageItem
import com.zalrevio.mobileplatform.workbench.entity.IsAppType
import com.zalrevio.util.ContentUrl
import com.zalrevio.util.ListUtil
import com.zalrevio.util.ToastUtil
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.SoftHeadView

class AboutMineV3Fragment : BaseFragment() {

    /**
     * Message.what value that initPageItem posts and handleMessage matches to call refreshUI.
     */
    private val BUILD_PAGE_ITEM_SUCCESS = 800
    private lateinit var mRootView: View
    /**
     * Created on first use, then cleared and refilled by every initPageItem call; the same list
     * instance is handed to the adapter.
     */
    private var headerItems: ArrayList<HeaderItem>? = null

    /**
     * Nullable so onDestroy can unregister it once and then drop it.
     */
    private var myReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // No rebuild while the fragment is being removed.
            if (isRemoving) {
                return
            }
            // The action is compared ignoring case.
            if ("MIME_INFO_CHANGED_ACTION".equals(intent.action, true)) {
                initPageItem(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter()
        filter.addAction("MIME_INFO_CHANGED_ACTION")
        registerReceiver(myReceiver!!, filter)
        // The observer gets mHandler and runs initPageItem(true) when the red-dot content changes;
        // it must exist before the registration below.
        mDotObserver = RedDotObserver(mHandler) {
            initPageItem(true)
        }
        registerContentObserver(ContentUrl.MINE_RED_DOT_CHANGED, true, mDotObserver!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // mRootView has to be set before initPageItem, which looks up the RecyclerView in it.
        mRootView = inflater.inflate(R.layout.layout_about_mine, container, false)
        initPageItem(false)
        // mHeadView is assigned here because updateHeadView styles it right after.
        mHeadView = mRootView.findViewById(R.id.headview)
        updateHeadView()
        return mRootView
    }

    private fun updateHeadView() {
        if (isRemoving) {
            return
        }
        setLeftLayoutVisibility(View.GONE)
        mHeadView.setTitleSize(20)
        mHeadView.setTitleTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        setRightOneVisibility(View.GONE)
        setRightTwoVisibility(View.GONE)

        // activity!! throws if the fragment is not attached.
        setHeadViewColor(ContextCompat.getColor(activity!!, R.color.White))
        mHeadView.setTitle(SoftHeadView.TitlePosition.LEFT, DensityUtils.dip2px(16f), R.string.tab_mine)
        setTitleColor(ContextCompat.getColor(activity!!, R.color.main_text_color))
    }

    private fun initPageItem(update: Boolean) {
        if (headerItems == null) {
            headerItems = ArrayList()
        }
        headerItems!!.clear()
        val item = HeaderItem()
        item.type = MineItemType.HEAD.value()
        item.targetActivity = AboutMeInfoEditActivity::class.java
        // Defaults are "" for avatar and name and -1 for sex; the casts expect the stored values
        // to have these types.
        item.imgPath = SpfUtil.getValue("avatar", "") as String
        item.title = SpfUtil.getValue("name", "") as String
        item.sex = SpfUtil.getValue("sex", -1) as Int
        item.summary = ""


        headerItems!!.add(item)
        // Row order is header, collect, then customer service, share and feedback when their gray
        // flags are off, then settings; with all three flags set the list holds three rows.
        headerItems!!.add(HeaderItem(MineItemType.MENU.value(), R.string.collect, R.drawable.icon_mine_collect,
                CollectActivity::class.java))
        val HIDE_SERVICE = GrayUtil.hasGray("HIDE-SERVICE")
        if (!HIDE_SERVICE) {
            // A null target sends the click to the title-id branches of the listener.
            headerItems!!.add(HeaderItem(MineItemType.MENU.value(), R.string.mine_customer_service, R.drawable.icon_customer_service, null))
        }
        if (!GrayUtil.hasGray("HIDE-RECOMMEND-APP")) {
            headerItems!!.add(HeaderItem(MineItemType.MENU.value(), R.string.mine_share, R.drawable.icon_share, RecommendActivity::class.java))
        }

        if (!GrayUtil.hasGray("HIDE-HELP-FEEDBACK")) {
            headerItems!!.add(HeaderItem(MineItemType.MENU.value(), R.string.mine_feedback, R.drawable.feedback_icon, null))
        }

        headerItems!!.add(HeaderItem(MineItemType.MENU.value(), R.string.mine_settings, R.drawable.icon_setting, SettingActivity::class.java))

        // Only the receiver and observer pass true, so the refresh message is posted only for
        // rebuilds after the view exists.
        if (update)
            mHandler.sendEmptyMessage(BUILD_PAGE_ITEM_SUCCESS)

        // A new adapter is created on each call and attached to the RecyclerView, replacing the
        // previous one.
        mAdapter = MainMineAdapter(activity!!)
        mRootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter?.run {
            setNewInstance(headerItems)
        }
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter!!.data[position] as HeaderItem
            val targetActivity = item.targetActivity
            if (targetActivity != null) {
                activity?.let { activity->
                    if (Constants.USER_MODE.TESTIN == Constants.userMode) {
                        if (item.titleSrcId == R.string.mine_share) {
                            GraffitiUtil.screenShot(activity, GraffitiUtil.relativePath(), false) { suc, path ->
                                if (suc) {
                                    ShareActivityUtil.openScreenShotShare(this@AboutMineV3Fragment.activity, path)
                                }
                            }
                            return@setOnItemClickListener
                        }
                    }
                    if (item.titleSrcId == R.string.collect) {
                        AnalysisUtil.eventTriggered("20000_04_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT)
                    }
                    val intent = Intent(activity, targetActivity)
                    // SINGLE_TOP keeps a second tap from stacking another copy when the target is
                    // already on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                }
            } else if (item.titleSrcId == R.string.mine_feedback) {
                jumpWeiXiaoMi()
            } else if (item.titleSrcId == R.string.mine_customer_service) {
                AnalysisUtil.eventTriggered("20000_02_04", AnalysisUtil.EventType.EVENT_TYPE_COUNT)
                WebAppActivity.jumpToWebPage(JumpParam(activity!!, Constant.getCustomerServiceURL()))
            } else {
                ToastUtil.showToastDefault(R.string.develop_tips)
            }
        }
    }

    private var mAdapter: MainMineAdapter? = null
    /**
     * Sets headerItems again on whichever adapter is current; does nothing if none exists or the
     * fragment is being removed.
     */
    private fun refreshUI() {
        if (isRemoving) {
            return
        }
        mAdapter?.let {
            it.setNewInstance(headerItems)
        }
    }

    private fun jumpWeiXiaoMi() {
        var WXM_INFO: MessageItem? = null // 微小米个人的消息信息，保存tenant_id
        val msgList = MySoftDataManager.getInstance().msgList
        // The first non-null message whose app_code equals "20001", ignoring case, is used.
        if (!ListUtil.isEmpty(msgList)) {
            for (msgItem in msgList) {
                if (msgItem != null && "20001".equals(msgItem.app_code, true)) {
                    WXM_INFO = msgItem
                    break
                }
            }
        }
        // With no match, a message item is built from fixed values and the stored tenant_id so the
        // list screen still opens.
        if (WXM_INFO == null) {
            WXM_INFO = MessageItem()
            WXM_INFO.isApp = IsAppType.MSG.ordinal
            WXM_INFO.openurl = ""
            WXM_INFO.app_name = context!!.getString(R.string.yzs_team)
            WXM_INFO.app_code = "20001"
            WXM_INFO.app_logo_url = Constant.getV3AddressURL("/images/mPubNotice_640.png")
            WXM_INFO.avoidDisturb = AvoidDisturbMode.EXCEPTION.value()
            WXM_INFO.tenant_id = SpfUtil.getValue("tenant_id", "") as String
        }
        val intent = Intent(activity, MsgDetailListActivity::class.java)
        // The cast picks the Parcelable overload of putExtra.
        intent.putExtra("MessageItem", WXM_INFO as Parcelable?)
        startActivity(intent)
    }

    private var mDotObserver: RedDotObserver? = null
    /**
     * Messages with any other what value, or a null message, are ignored.
     */
    override fun handleMessage(msg: Message?) {
        if (msg?.what == BUILD_PAGE_ITEM_SUCCESS) {
            refreshUI()
        }
    }

    override fun onDestroy() {
        // Each listener is unregistered and set to null so that a later pass does not unregister
        // it again; super.onDestroy runs last.
        myReceiver?.run {
            unregisterReceiver(this)
            myReceiver = null
        }
        mDotObserver?.run {
            unregisterContentObserver(this)
            mDotObserver = null
        }
        super.onDestroy()
    }
}
