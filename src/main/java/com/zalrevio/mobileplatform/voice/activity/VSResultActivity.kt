/*
 * Shows the result of a voice search for the keyword passed in the launching intent, as an
 * expandable list grouped into local phone contacts, server contacts, messages and apps.
 * onCreateView starts searchServer, which either hands mHandler and the keyword to
 * VoiceHttpService.search or, with no network, posts SEARCH_SERVER_FINISH with the ALL code
 * itself. An ALL result starts two local search tasks on a thread pool, and once both report back,
 * generateData rebuilds the group list in the shared VSCollection under vsGroupLock and posts
 * REFRESH_UI, whose refreshUI copies the groups into the adapter. The isMainList flag chooses
 * between the main list, where each category is capped and ends in a "more" row, and a
 * single-category list that shows every item and ends in a "no more" row. "More" rows either
 * rebuild from data already held in VSCollection or request one group again from the server.
 */
package com.zalrevio.mobileplatform.voice.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.hyphenate.easeui.utils.PinYinUtil
import com.zalrevio.common.http.NetWorkUtil
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.StringUtils
import com.zalrevio.db.HistoryMessageUtil
import com.zalrevio.db.LocalContactUtil
import com.zalrevio.db.entity.HistoryMessage
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.NativeAppUtil
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.contact.activity.ContactDetailV3Activity
import com.zalrevio.mobileplatform.contact.activity.LocalContactDetailActivity
import com.zalrevio.mobileplatform.contact.entity.ItemType
import com.zalrevio.mobileplatform.contact.entity.LocalSearchContact
import com.zalrevio.mobileplatform.contact.entity.PhoneContact
import com.zalrevio.mobileplatform.contact.entity.SubContact
import com.zalrevio.mobileplatform.contact.net.ContactManager
import com.zalrevio.mobileplatform.contact.util.AdPermission
import com.zalrevio.mobileplatform.contact.util.AddressUtil
import com.zalrevio.mobileplatform.contact.util.PersonPermissionHelper
import com.zalrevio.mobileplatform.search.SearchActivity
import com.zalrevio.mobileplatform.search.entity.SearchResultMessage
import com.zalrevio.mobileplatform.voice.adapter.VSAdapter
import com.zalrevio.mobileplatform.voice.entity.SearchType
import com.zalrevio.mobileplatform.voice.entity.VSApp
import com.zalrevio.mobileplatform.voice.entity.VSBase
import com.zalrevio.mobileplatform.voice.entity.VSCollection
import com.zalrevio.mobileplatform.voice.entity.VSContact
import com.zalrevio.mobileplatform.voice.entity.VSGroup
import com.zalrevio.mobileplatform.voice.entity.VSMsg
import com.zalrevio.mobileplatform.voice.entity.VSType
import com.zalrevio.mobileplatform.voice.http.VoiceHttpService
import com.zalrevio.mobileplatform.voice.util.VoiceSearchUtil
import com.zalrevio.mobileplatform.work.activity.MsgDetailListActivity
import com.zalrevio.mobileplatform.workbench.entity.GridType
import com.zalrevio.util.ListUtil
import com.zalrevio.util.SchemeUtil
import com.zalrevio.util.ViewUtil
import com.zalrevio.weizhushou.R

import kotlinx.android.synthetic.main.activity_vs_result.*

import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * 语音搜索结果
 */
class VSResultActivity : SoftBaseActivity() {

    /**
     * Handler message codes plus a broadcast action; SEARCH_SERVER_FINISH and SEARCH_LOCAL_FINISH
     * are public so code outside this class can post them to the handler, while REFRESH_UI is only
     * posted from generateData.
     */
    companion object {
        private const val REFRESH_UI = 290
        const val SEARCH_SERVER_FINISH = 291
        const val SEARCH_LOCAL_FINISH = 292
        /**
         * Action of the local broadcast sent right after a contact name is added to the search
         * history in jumpContactDetail.
         */
        const val REFRESH_SEARCH_HISTORY = "REFRESH_SEARCH_HISTORY"//存储关键词广播
    }

    /**
     * Created in initView; refreshUI and the child click listener skip their adapter work while it
     * is still null.
     */
    private var vsAdapter: VSAdapter? = null
    /**
     * Copy of VSCollection's group list that is handed to the adapter; it is cleared and refilled
     * only while holding vsGroupLock.
     */
    private val vsGroups = ArrayList<VSGroup>()
    /**
     * Guards VSCollection's group list, which generateData rebuilds on a pool thread while
     * refreshUI copies it into vsGroups.
     */
    private val vsGroupLock = Any()
    /**
     * True for the main list with capped categories; set to false by the "more" rows and back to
     * true by the back button, and read by every generate function to pick capped or full output.
     */
    var isMainList = true
    private var keyWord = ""
    /**
     * Counts the local search tasks that have finished; each of the two tasks in searchLocal
     * increments it before posting SEARCH_LOCAL_FINISH.
     */
    private val localTaskCount = AtomicInteger(0)
    /**
     * Three threads, so both local search tasks and a generateData rebuild can run at the same
     * time; shut down in onDestroy.
     */
    private var threadPool: ExecutorService? = null

    /**
     * Dispatches handler messages by their what code; every branch ends by starting more pool work
     * or by updating the views.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            REFRESH_UI -> {
                refreshUI()
            }
            SEARCH_SERVER_FINISH -> {
                // arg1 holds a SearchType code: ALL means the main server search has finished, so
                // the local search runs next; any other code means a single group came back from a
                // "more" request and only that category is rebuilt.
                val code = msg.arg1
                if (code == SearchType.ALL.value()) {
                    searchLocal()
                } else {
                    generateData(code)
                }
            }
            SEARCH_LOCAL_FINISH -> {
                // Both local tasks post this message, and only the one that sees a count of 2 goes
                // on. If both tasks increment before either message is handled, the first message
                // sees 2 and resets to 0, so the second sees 0 and is skipped; this way
                // generateData runs once per local search.
                if (localTaskCount.get() == 2) {
                    localTaskCount.set(0)
                    generateData(SearchType.ALL.value())
                }
            }
        }
    }

    /**
     * initData must run first because searchServer reads keyWord and the pool, and initView must
     * create the adapter before any REFRESH_UI arrives.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_vs_result)
        initData()
        initView()
        searchServer()
    }

    private fun initData() {
        intent?.let {
            keyWord = StringUtils.getNoneNullString(it.getStringExtra("keyWord"))
        }
        // A new pool is made for each activity instance and is never replaced, so tasks submitted
        // after onDestroy are rejected by the pool's shutdown state.
        threadPool = Executors.newFixedThreadPool(3)
    }

    private fun searchServer() {
        // The progress bar stays visible until refreshUI hides it once results are shown.
        if (loadProgress.visibility == View.GONE) {
            loadProgress.visibility = View.VISIBLE
        }
        // Clears all result buckets in VSCollection, so results from an earlier search are not
        // mixed into this one.
        VSCollection.reset()
        //服务器搜索
        if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
            //代表没有网络请求
            val hMsg = mHandler.obtainMessage()
            // Offline path: the ALL code leads handleMessage straight into searchLocal, so only
            // local contacts and local messages can appear.
            hMsg.what = SEARCH_SERVER_FINISH
            hMsg.arg1 = SearchType.ALL.value()
            mHandler.sendMessage(hMsg)
        } else {
            // Online path: the service gets the handler, and the SEARCH_SERVER_FINISH branch above
            // expects the SearchType code in arg1.
            VoiceHttpService.search(this, mHandler, keyWord)
        }
    }

    /**
     * 本地逻辑
     */
    private fun searchLocal() {
        // Reset before any task starts, so the SEARCH_LOCAL_FINISH check counts only this round's
        // two tasks.
        localTaskCount.set(0)
        //查询本地消息
        threadPool?.execute {
            // Queries stored history messages using a time hint and an app hint that
            // VoiceSearchUtil derives from the keyword, together with the keyword itself.
            val localMsg = HistoryMessageUtil.searchMessageSync(VoiceSearchUtil.checkTime(keyWord), VoiceSearchUtil.checkApp(keyWord), keyWord)
            if (localMsg.isNotEmpty()) {
                for (historyMsg in localMsg) {
                    // Every VSMsg records the size of the whole result list as its total count;
                    // null entries produce no VSMsg and are skipped.
                    val vsMsg = generateVSMsg(localMsg.size, historyMsg)
                    vsMsg?.let {
                        // This task only writes the message list and the other task only writes
                        // the local contact list, so the two tasks fill separate buckets.
                        VSCollection.getMsgResult().add(it)
                    }
                }
            }
            // Incremented even when nothing was found, so the count still reaches 2 and the group
            // list is still built.
            localTaskCount.incrementAndGet()
            mHandler.sendEmptyMessage(SEARCH_LOCAL_FINISH)
        }
        // 查询本地通讯录
        threadPool?.execute {
            // Only the first entry of VSCollection.getFenCiPer() is used as the contact name; when
            // that list is empty or its first entry is blank, no contact query is made.
            val contactStr = if (!ListUtil.isEmpty(VSCollection.getFenCiPer())) {
                StringUtils.getNoneNullString(VSCollection.getFenCiPer()[0])
            } else {
                ""
            }
            if (!TextUtils.isEmpty(contactStr)) {
                // The name is turned into full pinyin before the query, so the local contact
                // search matches on pinyin.
                val searchContacts = LocalContactUtil.searchContactsSync(this,
                        PinYinUtil.getInstance().getFullPinYin(contactStr))
                if (!ListUtil.isEmpty(searchContacts)) {
                    for (localSearchContact in searchContacts) {
                        val vsContact = generateVSContact(searchContacts.size, localSearchContact)
                        vsContact?.let {
                            VSCollection.getLocalContact().add(it)
                        }
                    }
                }
            }
            // As in the message task, this runs whether or not any contact was found.
            localTaskCount.incrementAndGet()
            mHandler.sendEmptyMessage(SEARCH_LOCAL_FINISH)
        }
    }

    private fun refreshUI() {
        //显示返回按钮
        layout_more.visibility = if (isMainList) View.GONE else View.VISIBLE
        if (loadProgress.visibility == View.VISIBLE) {
            loadProgress.visibility = View.GONE
        }
        vsAdapter?.apply {
            // Copied under the lock so a concurrent generateData cannot clear VSCollection's list
            // mid-copy; setData then runs on the copy outside the lock.
            synchronized(vsGroupLock) {
                vsGroups.clear()
                vsGroups.addAll(VSCollection.getVsGroup())
            }
            setData(vsGroups)
        }
        //判断是否为空类型
        if (ListUtil.isEmpty(vsGroups)) {
            emptyTip.visibility = View.VISIBLE
            // The keyword is HTML-escaped before it is placed into the HTML string resource, so
            // markup characters in it show up as plain text.
            emptyTip.text = Html.fromHtml(getString(R.string.search_no_result, TextUtils.htmlEncode(keyWord)))
            listView.visibility = View.GONE
        } else {
            emptyTip.visibility = View.GONE
            listView.visibility = View.VISIBLE
        }
        //判断是精准匹配
        if (!ListUtil.isEmpty(vsGroups)
                && vsGroups.size == 1
                && !ListUtil.isEmpty(vsGroups[0].childData)
                && vsGroups[0].childData.size == 1) {
            //如果是联系人，则跳转至详情
            val vsBase = vsGroups[0].childData[0]
            if (vsBase is VSContact) {
                jumpContactDetail(vsBase)
                // When VoiceSearchUtil.haveCallAction finds a call intent in the keyword, the
                // matched contact's callPhone is dialled as well, but only if it is not empty.
                if (VoiceSearchUtil.haveCallAction(keyWord)) {
                    val phone = StringUtils.getNoneNullString(vsBase.callPhone)
                    if (!TextUtils.isEmpty(phone)) {
                        ContactManager.makeCall(this, phone)
                    }
                }
            }
        }
    }

    private fun initView() {
        initHeadView()
        vsAdapter = VSAdapter(this, listView)
        listView.setAdapter(vsAdapter)
        // Passing null removes the default expand indicator from group headers.
        listView.setGroupIndicator(null)
        initListClick()

        layout_more.visibility = View.GONE
        val backView = layout_more.findViewById<View>(R.id.back_to_main)
        // Widens the touch area of the small back button on each side.
        ViewUtil.enlargeClickRect(backView, 15, 20, 15, 20)
        // Returns to the main list by rebuilding every category from the results already held in
        // VSCollection, with no new search.
        backView.setOnClickListener {
            if (loadProgress.visibility == View.GONE) {
                loadProgress.visibility = View.VISIBLE
            }
            isMainList = true
            generateData(SearchType.ALL.value())
        }
    }

    /**
     * The caller must pass a VSContact, because the cast fails otherwise. Server contacts are
     * copied into a SubContact for ContactDetailV3Activity, which also gets the orgId, and all
     * other contacts are copied into a PhoneContact for LocalContactDetailActivity.
     */
    private fun jumpContactDetail(vsBase: VSBase) {
        val vsContact = vsBase as VSContact
        // Counts one analytics event each time a contact detail is opened.
        AnalysisUtil.eventTriggered("20000_00_04", AnalysisUtil.EventType.EVENT_TYPE_COUNT)
        if (vsContact.contactType == ItemType.SERVER_CONTACT.value()) {
            val subContact = SubContact()
            subContact.avatar = vsContact.avatar
            subContact.name = vsContact.name
            subContact.phone = vsContact.phone
            subContact.wzsUserId = vsContact.wzsUserId
            subContact.userId = vsContact.id
            subContact.id = vsContact.id
            subContact.orgId = vsContact.orgId
            subContact.isPerson = true
            subContact.orgUserId = vsContact.orgUserId
            // The name is stored in the search history first, then the broadcast lets listeners
            // reload it.
            SearchActivity.addHistory(vsContact.name)
            //发送广播存储关键字
            val action = Intent(REFRESH_SEARCH_HISTORY)
            LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().context).sendBroadcast(action)
            val intent = Intent(this, ContactDetailV3Activity::class.java)
            intent.putExtra("contact", subContact as Parcelable)
            intent.putExtra("orgId", vsContact.orgId)
            startActivity(intent)
        } else {
            val localContact = PhoneContact()
            localContact.avatar = vsContact.avatar
            localContact.name = vsContact.name
            // The string id must be numeric, since toLong throws otherwise; generateVSContact
            // builds it from a numeric id.
            localContact.id = vsContact.id.toLong()
            SearchActivity.addHistory(vsContact.name)
            //发送广播存储关键字
            val action = Intent(REFRESH_SEARCH_HISTORY)
            LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().context).sendBroadcast(action)
            val intent = Intent(this, LocalContactDetailActivity::class.java)
            intent.putExtra("contact", localContact as Parcelable)
            startActivity(intent)
        }
    }

    private fun initListClick() {
        //Group不可点击
        listView.setOnGroupClickListener { _, _, _, _ ->
            true
        }
        // The row's groupType selects contact, message or app handling, and its tag tells apart
        // the synthetic "more" and "no more" rows built by the generate functions from real items.
        listView.setOnChildClickListener { _, _, groupPos, childPos, _ ->
            vsAdapter?.let {
                val tempData = it.getChild(groupPos, childPos)
                if (null != tempData && tempData is VSBase) {
                    if (VSType.CONTACT.value().equals(tempData.groupType, true)) {
                        //点击联系人类型
                        //根据TAG来判断是具体的哪一种
                        if (getString(R.string.search_more_local_contact).equals(tempData.tag, true)) {
                            // The local "more" row needs no request: generateData rebuilds only
                            // the local contacts, in full, from the list already held.
                            isMainList = false
                            if (loadProgress.visibility == View.GONE){
                                loadProgress.visibility = View.VISIBLE
                            }
                            //查看更多本地联系人
                            generateData(SearchType.LOCAL_CONTACT.value())
                        } else if (getString(R.string.search_more_contact).equals(tempData.tag, true)) {
                            // The server "more" row asks the server again for that one group by
                            // its groupId; the reply's non-ALL code then rebuilds only the server
                            // contacts.
                            isMainList = false
                            if (loadProgress.visibility == View.GONE){
                                loadProgress.visibility = View.VISIBLE
                            }
                            //查看更多联系人
                            VoiceHttpService.search(this, mHandler, keyWord, tempData.groupId, SearchType.SERVER_CONTACT)
                        } else if (getString(R.string.search_no_more).equals(tempData.tag, true)) {
                            //无更多节点不做处理
                        } else {
                            //具体联系人
                            jumpContactDetail(tempData)
                        }
                    } else if (VSType.MSG.value().equals(tempData.groupType, true)) {
                        //点击的消息类型
                        //根据TAG来判断是具体的哪一种
                        if (getString(R.string.search_more_message).equals(tempData.tag, true)) {
                            //查看更多消息
                            isMainList = false
                            if (loadProgress.visibility == View.GONE){
                                loadProgress.visibility = View.VISIBLE
                            }
                            // Messages are local, so the full list is rebuilt from the results
                            // already held.
                            generateData(SearchType.MSG.value())
                        } else if (getString(R.string.search_no_more).equals(tempData.tag, true)) {
                            //无更多节点不做处理
                        } else {
                            // A message with an openUrl opens as an H5 app or a native app
                            // depending on appType, and other app types do nothing. Without an
                            // openUrl, a schemeUrl accepted by SchemeUtil.checkYzsActionWhite is
                            // executed; otherwise the message detail list opens, seeded with a
                            // SearchResultMessage.
                            val vsMsg = tempData as VSMsg
                            //整合搜索详情
                            AnalysisUtil.eventTriggered("20000_00_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT)
                            val tempType = vsMsg.appType
                            if (!TextUtils.isEmpty(vsMsg.openUrl)) {
                                if (tempType == GridType.H5_APP.value()) {
                                    //点击h5应用
                                    val openUrl = vsMsg.openUrl
                                    val title = vsMsg.title
                                    val content = vsMsg.content
                                    val shareLogo = vsMsg.shareLogoUrl
                                    MsgDetailListActivity.jumpUrl(this@VSResultActivity, vsMsg.shareType, shareLogo, title, content, openUrl,
                                            vsMsg.msgId, vsMsg.appName)
                                } else if (tempType == GridType.NATIVE_APP.value()) {
                                    val basicInfo = NativeAppUtil.BasicInfo(vsMsg.scheme, vsMsg.appCode, vsMsg.appSecret, vsMsg.msgId, vsMsg.openUrl)
                                    NativeAppUtil.jumpNativeApp(this@VSResultActivity, basicInfo, vsMsg.bundleId, vsMsg.appStoreUrl)
                                }
                            } else {
                                if (SchemeUtil.checkYzsActionWhite(vsMsg.schemeUrl)) {
                                    SchemeUtil.execAction(this@VSResultActivity, vsMsg.schemeUrl)
                                } else {
                                    //跳转 原搜索消息页面
                                    val intent = Intent(this, MsgDetailListActivity::class.java)
                                    intent.putExtra("fromSearch", true)
                                    val searchResultMessage = SearchResultMessage()
                                    searchResultMessage.isApp = vsMsg.isApp
                                    searchResultMessage.appOpenUrl = vsMsg.appOpenUrl
                                    searchResultMessage.appName = vsMsg.appName
                                    searchResultMessage.appCode = vsMsg.appCode
                                    searchResultMessage.appLogoUrl = vsMsg.appLogoUrl
                                    searchResultMessage.appType = vsMsg.appType
                                    searchResultMessage.appSecret = vsMsg.appSecret
                                    searchResultMessage.scheme = vsMsg.scheme
                                    searchResultMessage.bundleId = vsMsg.bundleId
                                    searchResultMessage.appStoreUrl = vsMsg.appStoreUrl
                                    searchResultMessage.original = vsMsg.original
                                    intent.putExtra("SearchResultMessage", searchResultMessage as Parcelable)
                                    startActivity(intent)
                                }
                            }
                        }
                    } else if (VSType.APP.value().equals(tempData.groupType, true)) {
                        //点击了应用类型
                        if (getString(R.string.search_more_app).equals(tempData.tag, true)) {
                            isMainList = false
                            if (loadProgress.visibility == View.GONE){
                                loadProgress.visibility = View.VISIBLE
                            }
                            // Like server contacts, apps are fetched again from the server for the
                            // selected group only.
                            VoiceHttpService.search(this, mHandler, keyWord, tempData.groupId, SearchType.APP)
                        } else if (getString(R.string.search_no_more).equals(tempData.tag, true)) {
                            //无更多节点不做处理
                        } else {
                            // Apps open only as H5 or native apps; any other appType leaves the
                            // click without effect.
                            val vsApp = tempData as VSApp
                            //根据类型来跳转应用
                            val appType = vsApp.appType
                            if (appType == GridType.H5_APP.value()) {
                                //点击h5应用
                                val openUrl = vsApp.openUrl
                                val title = vsApp.title
                                MsgDetailListActivity.jumpUrl(this@VSResultActivity, vsApp.shareType, "", title, "", openUrl,
                                        "", vsApp.appName)
                            } else if (appType == GridType.NATIVE_APP.value()) {
                                val basicInfo = NativeAppUtil.BasicInfo(vsApp.scheme, vsApp.appCode, vsApp.appSecret, "", vsApp.openUrl)
                                NativeAppUtil.jumpNativeApp(this@VSResultActivity, basicInfo, vsApp.bundleId, vsApp.appStoreUrl)
                            }
                        }
                    }
                }
            }
            // Returning false leaves the child click unconsumed after handling.
            false
        }
    }

    /**
     * 初始化头部信息
     */
    private fun initHeadView() {
        setLeftLabelVisibility(View.VISIBLE)
        setLeftLableText(R.string.search_result)
        setLeftEnableClick(true)
    }

    /**
     * Builds the local phone contacts group. For example, with 7 contacts the main list shows the
     * first 5 plus a "more" row, so there are 6 children and totalCount is 7; the full list shows
     * all 7 plus a "no more" row.
     */
    private fun generateLocalContact() {
        if (!ListUtil.isEmpty(VSCollection.getLocalContact())) {
            val vsLocalContact = VSGroup()
            // The group type is copied from the first item, which generateVSContact always sets to
            // the contact type.
            vsLocalContact.groupType = VSCollection.getLocalContact()[0].groupType
            vsLocalContact.groupName = getString(R.string.search_mobile_contact)
            vsLocalContact.groupId = ""
            vsLocalContact.totalCount = VSCollection.getLocalContact().size
            val vsChild = ArrayList<VSBase>()
            //只取 前面几个数据
            if (isMainList) {
                //取精确搜索的前几条数据数据
                var i = 0
                while (i < vsLocalContact.totalCount && i < 5) {
                    vsChild.add(VSCollection.getLocalContact()[i])
                    i++
                }
                if (vsLocalContact.totalCount > 5) {
                    //如果总量大于5个，则添加更多搜索结果
                    //添加查看更多节点
                    val vsEmpty = VSBase()
                    vsEmpty.groupId = ""
                    vsEmpty.groupName = getString(R.string.search_mobile_contact)
                    vsEmpty.groupType = VSType.CONTACT.value()
                    vsEmpty.tag = getString(R.string.search_more_local_contact)
                    vsChild.add(vsEmpty)
                }
            } else {
                //将自己的数据全部取
                var i = 0
                while (i < vsLocalContact.totalCount) {
                    vsChild.add(VSCollection.getLocalContact()[i])
                    i++
                }
                //添加没有更多节点
                val vsEmpty = VSBase()
                vsEmpty.groupId = ""
                vsEmpty.groupName = getString(R.string.search_mobile_contact)
                vsEmpty.groupType = VSType.CONTACT.value()
                vsEmpty.tag = getString(R.string.search_no_more)
                vsChild.add(vsEmpty)
            }
            vsLocalContact.childData = vsChild
            VSCollection.getVsGroup().add(vsLocalContact)
        }
    }

    /**
     * In the main list every server contact group from the search is rebuilt in turn; in
     * single-category mode only the group fetched by the last "more" request is rebuilt.
     */
    private fun generateServerContact() {
        if (isMainList) {
            //扩展数据,遍历二维数组
            if (!ListUtil.isEmpty(VSCollection.getServerContact())) {
                for (tempList in VSCollection.getServerContact()) {
                    @Suppress("NAME_SHADOWING")
                    val tempList = tempList as ArrayList<VSBase>
                    if (!ListUtil.isEmpty(tempList)) {
                        rebuildServerContact(tempList, isMainList)
                    }
                }
            }
        } else {
            //将单组数据进行重新整理
            if (!ListUtil.isEmpty(VSCollection.getSingeGroup())) {
                rebuildServerContact(VSCollection.getSingeGroup(), isMainList)
            }
        }
    }

    /**
     * The header is read from the first element, so the list must not be empty; both callers check
     * this. Only VSContact items are kept. A contact whose belongDept AdPermission.isMainAd flags
     * is kept only when PersonPermissionHelper returns a department for it, and that department's
     * name then replaces the contact's dept.
     */
    private fun rebuildServerContact(tempList: ArrayList<VSBase>, isMainList: Boolean) {
        val vsGroup = VSGroup()
        vsGroup.groupType = tempList[0].groupType
        vsGroup.groupName = tempList[0].groupName
        vsGroup.groupId = tempList[0].groupId
        vsGroup.totalCount = tempList[0].totalCount
        val vsChild = ArrayList<VSBase>()
        for (vsBase in tempList) {
            if (vsBase is VSContact) {
                val contact = vsBase
                if (AdPermission.isMainAd(true, "", contact.belongDept)) {
                    //存在高管，需要进行进一步的判断
                    val belongDept = PersonPermissionHelper.checkMultiPersonVisible(AddressUtil.getSelfDept(), AddressUtil.getSelfUserId(),
                            contact.belongDept, contact.id)
                    if (belongDept != null) {
                        contact.dept = belongDept.deptName
                        vsChild.add(vsBase)
                    }
                } else {
                    vsChild.add(vsBase)
                }
            }
        }
        // The parameter shadows the field of the same name; both callers pass the field.
        if (isMainList) {
            // Compares the server's total with the number of items returned, not with the number
            // kept after filtering. For example, totalCount 12 with 5 returned and 1 hidden gives
            // 4 contacts plus a "more" row.
            if (vsGroup.totalCount > tempList.size) {
                //返回查看更多联系人按钮
                val vsMore = VSBase()
                vsMore.groupId = vsGroup.groupId
                vsMore.groupName = vsGroup.groupName
                vsMore.groupType = VSType.CONTACT.value()
                vsMore.tag = getString(R.string.search_more_contact)
                vsChild.add(vsMore)
            }
        } else {
            //展示没有更多数据按钮
            val vsMore = VSBase()
            vsMore.groupId = vsGroup.groupId
            vsMore.groupName = vsGroup.groupName
            vsMore.groupType = VSType.CONTACT.value()
            vsMore.tag = getString(R.string.search_no_more)
            vsChild.add(vsMore)
        }
        vsGroup.childData = vsChild
        VSCollection.getVsGroup().add(vsGroup)
    }

    /**
     * Builds the local messages group with the same rules as local contacts: at most 5 items plus
     * a "more" row in the main list, and every item plus a "no more" row otherwise.
     */
    private fun generateMsg() {
        if (!ListUtil.isEmpty(VSCollection.getMsgResult())) {
            val vsMsg = VSGroup()
            vsMsg.groupType = VSCollection.getMsgResult()[0].groupType
            vsMsg.groupName = getString(R.string.search_msg)
            vsMsg.groupId = ""
            vsMsg.totalCount = VSCollection.getMsgResult().size
            val vsChild = ArrayList<VSBase>()
            //只取 前面几个数据
            if (isMainList) {
                //取精确搜索的前几条数据数据
                var i = 0
                while (i < vsMsg.totalCount && i < 5) {
                    vsChild.add(VSCollection.getMsgResult()[i])
                    i++
                }
                if (vsMsg.totalCount > 5) {
                    //如果总量大于5个，则添加更多搜索结果
                    //添加查看更多节点
                    val vsEmpty = VSBase()
                    vsEmpty.groupId = ""
                    vsEmpty.groupName = vsMsg.groupName
                    vsEmpty.groupType = VSType.MSG.value()
                    vsEmpty.tag = getString(R.string.search_more_message)
                    vsChild.add(vsEmpty)
                }
            } else {
                //将自己的数据全部取
                for (i in 0 until vsMsg.totalCount) {
                    vsChild.add(VSCollection.getMsgResult()[i])
                }
                //添加没有更多节点
                val vsEmpty = VSBase()
                vsEmpty.groupId = ""
                vsEmpty.groupName = vsMsg.groupName
                vsEmpty.groupType = VSType.MSG.value()
                vsEmpty.tag = getString(R.string.search_no_more)
                vsChild.add(vsEmpty)
            }
            vsMsg.childData = vsChild
            VSCollection.getVsGroup().add(vsMsg)
        }
    }

    /**
     * Builds app groups from server results without filtering. In the main list, a "more" row is
     * added when the server total is larger than the number of items returned.
     */
    private fun generateApp() {
        //服务器应用结果生成
        if (isMainList) {
            //主列表，则遍历二维数组
            if (!ListUtil.isEmpty(VSCollection.getAppResult())) {
                for (tempList in VSCollection.getAppResult()) {
                    @Suppress("NAME_SHADOWING")
                    val tempList = tempList as ArrayList<VSBase>
                    if (!ListUtil.isEmpty(tempList)) {
                        val vsApp = VSGroup()
                        vsApp.groupType = tempList[0].groupType
                        vsApp.groupName = tempList[0].groupName
                        vsApp.groupId = tempList[0].groupId
                        vsApp.totalCount = tempList[0].totalCount
                        val vsChild = ArrayList<VSBase>()
                        for (i in tempList.indices) {
                            vsChild.add(tempList[i])
                        }
                        if (vsApp.totalCount > tempList.size) {
                            //返回查看更多应用按钮
                            val vsMore = VSBase()
                            vsMore.groupId = vsApp.groupId
                            vsMore.groupName = vsApp.groupName
                            vsMore.groupType = VSType.APP.value()
                            vsMore.tag = getString(R.string.search_more_app)
                            vsChild.add(vsMore)
                        }
                        vsApp.childData = vsChild
                        VSCollection.getVsGroup().add(vsApp)
                    }
                }
            }
        } else {
            // getSingeGroup is also read by generateServerContact; the code passed to generateData
            // decides which of the two reads it.
            if (!ListUtil.isEmpty(VSCollection.getSingeGroup())) {
                val vsApp = VSGroup()
                vsApp.groupType = VSCollection.getSingeGroup()[0].groupType
                vsApp.groupName = VSCollection.getSingeGroup()[0].groupName
                vsApp.groupId = VSCollection.getSingeGroup()[0].groupId
                vsApp.totalCount = VSCollection.getSingeGroup()[0].totalCount
                val vsChild = ArrayList<VSBase>()
                for (i in VSCollection.getSingeGroup().indices) {
                    vsChild.add(VSCollection.getSingeGroup()[i])
                }
                //展示没有更多数据按钮
                val vsMore = VSBase()
                vsMore.groupId = vsApp.groupId
                vsMore.groupName = vsApp.groupName
                vsMore.groupType = VSType.APP.value()
                vsMore.tag = getString(R.string.search_no_more)
                vsChild.add(vsMore)
                vsApp.childData = vsChild
                VSCollection.getVsGroup().add(vsApp)
            }
        }
    }

    /**
     * Runs on the pool and rebuilds VSCollection's group list from scratch while holding the lock.
     * The category order here sets the order on screen: local contacts, server contacts, messages,
     * then apps. ALL builds every category, and a single code such as MSG leaves the list holding
     * only that category.
     */
    private fun generateData(code: Int) {
        threadPool?.execute {
            synchronized(vsGroupLock) {
            VSCollection.getVsGroup().clear()
            //本地联系人
            if (code == SearchType.LOCAL_CONTACT.value() || code == SearchType.ALL.value()) {
                generateLocalContact()
            }
            //通讯录联系人
            if (code == SearchType.SERVER_CONTACT.value() || code == SearchType.ALL.value()) {
                generateServerContact()
            }
            //消息
            if (code == SearchType.MSG.value() || code == SearchType.ALL.value()) {
                generateMsg()
            }
            //应用
            if (code == SearchType.APP.value() || code == SearchType.ALL.value()) {
                generateApp()
            }
            }
            // Posted after the lock is released, so refreshUI can take the lock to copy the new
            // list.
            mHandler.sendEmptyMessage(VSResultActivity.REFRESH_UI)
        }
    }

    /**
     * Returns null for a null history message; otherwise it copies the message's app and display
     * fields into a VSMsg placed in the messages group.
     */
    private fun generateVSMsg(totalCount: Int, historyMsg: HistoryMessage?): VSMsg? {
        var vsMsg: VSMsg? = null
        if (historyMsg != null) {
            vsMsg = VSMsg()
            vsMsg.appLogoUrl = historyMsg.appLogoUrl
            vsMsg.isApp = historyMsg.isApp
            vsMsg.appName = historyMsg.appName
            vsMsg.appCode = historyMsg.appCode
            vsMsg.totalCount = totalCount
            vsMsg.appOpenUrl = historyMsg.appOpenUrl
            vsMsg.appSecret = historyMsg.appSecret
            vsMsg.appStoreUrl = historyMsg.appStoreUrl
            vsMsg.appType = historyMsg.appType
            vsMsg.bundleId = historyMsg.bundleId
            vsMsg.msgId = historyMsg.msgId
            vsMsg.msgType = historyMsg.type
            vsMsg.openUrl = historyMsg.openUrl
            vsMsg.schemeUrl = historyMsg.schemeUrl
            vsMsg.original = historyMsg.original
            vsMsg.scheme = historyMsg.scheme
            vsMsg.shareLogoUrl = historyMsg.shareLogoUrl
            vsMsg.shareType = historyMsg.shareType
            val tempStr = StringUtils.getNoneNullString(historyMsg.content)
            // Content longer than 101 characters is cut to its first 100; for example, 150
            // characters become 100, while exactly 101 characters are kept whole.
            if (tempStr.length > 101) {
                val subStr = tempStr.substring(0, 100)
                vsMsg.content = subStr
            } else {
                vsMsg.content = historyMsg.content
            }
            vsMsg.time = historyMsg.msgTime
            // For "text" messages, compared ignoring case, the app name is the title; every other
            // type uses the message's own title.
            if ("text".equals(historyMsg.type, true)) {
                //文本类型 显示应用名即可
                vsMsg.title = historyMsg.appName
            } else {
                //不是文本信息 等同于应用消息
                vsMsg.title = historyMsg.title
            }
            vsMsg.versionName = historyMsg.versionName
            vsMsg.groupId = ""
            vsMsg.groupName = getString(R.string.search_msg)
            vsMsg.groupType = VSType.MSG.value()
        }
        return vsMsg
    }

    /**
     * Returns null for a null search entry. Its contactType is the local contact type, so
     * jumpContactDetail opens the local detail page for it, and its groupId is the same display
     * string as its groupName.
     */
    private fun generateVSContact(totalCount: Int, localSearchContact: LocalSearchContact?): VSContact? {
        var vsContact: VSContact? = null
        if (localSearchContact != null) {
            vsContact = VSContact()
            vsContact.groupId = getString(R.string.search_mobile_contact)
            vsContact.groupName = getString(R.string.search_mobile_contact)
            vsContact.groupType = VSType.CONTACT.value()
            vsContact.totalCount = totalCount
            vsContact.orgId = ""
            vsContact.name = localSearchContact.name
            vsContact.phone = localSearchContact.phone
            vsContact.callPhone = localSearchContact.callPhone
            // The numeric id is stored as a string, which jumpContactDetail later turns back into
            // a Long.
            vsContact.id = localSearchContact.id.toString() + ""
            vsContact.orgUserId = ""
            vsContact.wzsUserId = ""
            vsContact.avatar = localSearchContact.avatar
            vsContact.dept = ""
            vsContact.contactType = ItemType.LOCAL_CONTACT.value()
        }
        return vsContact
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdownNow stops queued tasks and interrupts running ones.
        threadPool?.shutdownNow()//全部关闭
        // Clears the shared results, so the next search screen starts with empty buckets.
        VSCollection.reset()
        localTaskCount.set(0)
    }

}
