/*
 * Shows the user's saved collection items as a pull-to-refresh list or, when opened with the
 * SEARCH view type, as a search box whose text drives server queries. Requests go through
 * CollectHttpService with this activity's handler. handleMessage takes each list result, stops the
 * matching spinner and passes the list to CollectAdapter, dropping replies whose serial number is
 * older than the latest search. A local "CANCEL_COLLECT" broadcast and a long-press delete menu
 * both remove items from the adapter and re-check the empty view. The receiver is registered in
 * initData and unregistered in onDestroy.
 */
package com.zalrevio.mobileplatform.collect.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrevio.common.http.NetWorkUtil
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.db.entity.CollectEntity
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.collect.adapter.CollectAdapter
import com.zalrevio.mobileplatform.collect.entity.CollectType
import com.zalrevio.mobileplatform.collect.entity.RefreshWay
import com.zalrevio.mobileplatform.collect.http.CollectHttpService
import com.zalrevio.mobileplatform.webapp.JumpParam
import com.zalrevio.mobileplatform.webapp.WebAppActivity
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil
import com.zalrevio.util.ListUtil
import com.zalrevio.util.ToastUtil
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.RecycleViewDivider
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_collect.*
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 收藏列表界面
 */
open class CollectActivity : SoftBaseActivity() {

    /**
     * Travels as the Int extra "viewType" by ordinal: LIST shows the collections with refresh and
     * load-more, SEARCH shows the search box instead.
     */
    enum class ViewType {
        LIST, SEARCH
    }

    protected lateinit var adapter: CollectAdapter

    /**
     * 丢弃序号更早的过期列表结果
     */
    private var lastSerialNumber = 0L
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var popupWindow: AlertDialog? = null
    /**
     * Trimmed search text. It stays empty in list mode but is still sent with every refresh and
     * load-more request.
     */
    protected var keyWord = ""
    /**
     * A reply shorter than this is taken as the last page and turns load-more off.
     */
    protected val pageSize = 20
    /**
     * Held as an ordinal Int read from the intent in initData; LIST when the extra is absent.
     */
    private var viewType = ViewType.LIST.ordinal

    override fun handleMessage(msg: Message?) {
        msg?.let {
            if (it.what == CollectHttpService.GET_COLLECT_LIST_SUCCESS
                || it.what == CollectHttpService.GET_COLLECT_LIST_FAIL) {
                val dataMap = it.data
                // A missing key reads as 0, so replies without a serial pass only while
                // lastSerialNumber is still 0.
                val serialNumber = dataMap?.getLong("searchSerialNumber")
                // Stale-reply check: typing "ab" at time 1000 and then "abc" at 1200 makes the
                // slower "ab" reply (1000 < 1200) be ignored, so it cannot overwrite the newer
                // results.
                if (serialNumber != null && serialNumber >= lastSerialNumber) {
                    // arg1 carries a RefreshWay ordinal and chooses which spinner to stop.
                    val pullType = it.arg1
                    // An obj that is not a list, as on a failure without data, becomes an empty
                    // list.
                    val list = (it.obj as? List<CollectEntity>) ?: arrayListOf()
                    if (pullType == RefreshWay.PULL_DOWN.ordinal)
                        swipeContainer.finishRefresh()
                    else
                        swipeContainer.finishLoadMore()
                    // Same as list.size >= pageSize: a reply of 20 items keeps load-more on, while
                    // a reply of 7 turns it off.
                    val enableLoadMore =
                        !(list.size < pageSize || list.isEmpty())
                    // A failed fetch keeps the collections shown; a failed search still empties
                    // the results.
                    if (it.what == CollectHttpService.GET_COLLECT_LIST_SUCCESS
                        || viewType == ViewType.SEARCH.ordinal) {
                        adapter.setData(list, pullType)
                        swipeContainer.setEnableLoadMore(enableLoadMore)
                    }
                }
            }
            // Runs for every message, including ignored stale replies and unrelated message codes.
            checkEmptyView()
        }

    }

    /**
     * Uses adapter.itemCount, so call it after every change to the adapter's data.
     */
    protected fun checkEmptyView() {
        if (adapter.itemCount > 0) {
            emptyView.visibility = View.GONE
        } else {
            emptyView.visibility = View.VISIBLE
        }
    }

    /**
     * initData must run before initView because viewType decides the header, refresh settings and
     * empty text.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_collect)
        initData()
        initView()
        // Search mode loads nothing until the user types.
        if (viewType == ViewType.LIST.ordinal)
            getDataFromLocalThenServer()
    }

    private val receiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                if (intent.action.equals("CANCEL_COLLECT", true)) {
                    //取消收藏成功
                    val id = intent.getIntExtra("collectId", -1)
                    // A missing extra reads as -1 and is ignored. The lookup and removal run on a
                    // new thread; only the list refresh and empty-view check are posted to the UI
                    // thread. Only the first item with the matching id is removed.
                    if (id != -1) Thread {
                        val bean = adapter.data.firstOrNull { it.collectId == id }
                        bean?.let {
                            adapter.data.remove(it)
                            runOnUiThread {
                                adapter.notifyDataSetChanged()
                                checkEmptyView()
                            }
                        }
                    }.start()
                }
            }

        }

    }

    private fun initData() {
        viewType = intent.getIntExtra("viewType", ViewType.LIST.ordinal)
        val intentFilter = IntentFilter()
        intentFilter.addAction("CANCEL_COLLECT")
        // Paired with the unregisterReceiver call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
    }

    private fun initHeadView() {
        if (viewType == ViewType.LIST.ordinal) {
            setLeftLableText(R.string.collect)
            setLeftLabelVisibility(View.VISIBLE)
            setRightTwoVisibility(View.VISIBLE)
            setRightTwoBackground(R.drawable.icon_headview_serarch)
            // The search icon opens a second instance of this activity in SEARCH mode instead of
            // switching this one.
            setRightTwoLayoutClickListener {
                val intent = Intent(this, CollectActivity::class.java)
                intent.putExtra("viewType", ViewType.SEARCH.ordinal)
                startActivity(intent);
            }
        } else {
            mHeadView.setSearchEditVisibility(View.VISIBLE)
            mHeadView.clearEdit.run {
                setEtFocusable(true)
                isFocusableInTouchMode = true  //设置获得焦点
                this.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val searchWord = s.toString().trim()
                        // The comparison ignores case, so changing only letter case or surrounding
                        // spaces sends no new query.
                        if (!searchWord.equals(keyWord, true)) {
                            keyWord = searchWord
                            // Clearing the box takes a fresh serial and posts an empty success
                            // result locally. This empties the results and makes any reply still
                            // in flight stale.
                            if (keyWord.isBlank()) {
                                lastSerialNumber = System.currentTimeMillis()
                                CollectHttpService.sendMessage(
                                    mHandler, CollectHttpService.GET_COLLECT_LIST_SUCCESS,
                                    ArrayList<CollectEntity>(),
                                    RefreshWay.PULL_DOWN.ordinal, lastSerialNumber
                                )
                            } else if (NewHttpUtil.getInstance().netStatus == NetWorkUtil.NetType.noneNet) {
                                // When offline, only a toast is shown and no request is sent.
                                ToastUtil.showToastDefault(R.string.no_net)
                            } else {
                                // The serial is taken before the request, so every earlier reply
                                // becomes stale.
                                lastSerialNumber = System.currentTimeMillis()
                                // Offset 0 asks for the first page of matches for the new keyword.
                                CollectHttpService.getCollectsFromServer(
                                    this@CollectActivity,
                                    mHandler,
                                    0,
                                    keyWord,
                                    pageSize,
                                    RefreshWay.PULL_DOWN.ordinal,
                                    lastSerialNumber,
                                    false
                                )
                            }
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                })
            }
        }

    }

    private fun initView() {
        initHeadView()

        emptyView.text = if (viewType == ViewType.LIST.ordinal)
            getString(R.string.collect_empty) else getString(R.string.collect_search_empty)
        //下拉刷新
        swipeContainer.setOnRefreshListener {
            // A false return is shown as a no-network toast.
            if (!CollectHttpService.getCollectsFromServer(
                    this,
                    mHandler,
                    0,
                    keyWord,
                    pageSize,
                    RefreshWay.PULL_DOWN.ordinal
                )
            ) {
                ToastUtil.showToastDefault(R.string.no_net)
            }
        }
        // Both are off in search mode at first, but handleMessage can turn load-more on after a
        // full page of search results.
        swipeContainer.setEnableRefresh(viewType == ViewType.LIST.ordinal)

        swipeContainer.setEnableLoadMore(viewType == ViewType.LIST.ordinal)
        swipeContainer.setOnLoadMoreListener {
            // The collectId of the last shown item is the cursor for the next page; with no items,
            // 0 is sent as for a first page.
            val lastId = if (adapter.data.isNotEmpty()) adapter.data[adapter.itemCount - 1].collectId else 0
            // The return value is ignored here, so an offline load-more shows no toast.
            CollectHttpService.getCollectsFromServer(this, mHandler, lastId, keyWord, pageSize, RefreshWay.PULL_UP.ordinal)
        }

        //初始化adapter
        adapter = CollectAdapter(this)
        // Set before the adapter is attached to the RecyclerView, so the first binding already
        // uses it.
        adapter.bindViewListener = bindViewListener
        linearLayoutManager = LinearLayoutManager(this)

        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        val divider = RecycleViewDivider(
            this, LinearLayoutManager.VERTICAL,
            DensityUtils.dip2px(13f), R.color.transparent
        )
        recyclerView.addItemDecoration(divider)
    }

    /**
     * Only LINK items are filled in here; for other types nothing is set on the holder.
     */
    var bindViewListener = object : CollectAdapter.BindViewListener {
        override fun bindView(
            data: ArrayList<CollectEntity>,
            position: Int,
            holder: CollectAdapter.CollectHolder?
        ) {
            // Returns without binding when the position is outside data or there is no holder.
            if (!ListUtil.isNotOutOfBounds(data,position) || holder==null)
                return
            val bean = data[position]
            when (bean.type) {
                CollectType.LINK.ordinal -> {
                    val content = bean.content
                    // Blank content returns before any view of the holder is set.
                    if (content.isNullOrBlank())
                        return
                    // The content is JSON; a missing icon, title or open_url reads as an empty
                    // string.
                    val jsonObject = JSONObject(content)
                    val icon = jsonObject.optString("icon", "")
                    val title = jsonObject.optString("title", "")
                    val url = jsonObject.optString("open_url", "")
                    holder.source.text = bean.source
                    // Turned into a short label by formatTime.
                    holder.time.text = formatTime(bean.createTime)
                    MyAppUtil.displayImageView(
                        R.drawable.icon_collect_default_link,
                        R.drawable.icon_collect_default_link,
                        holder.icon,
                        icon, 0f, false
                    )
                    holder.title.text = title
                    // A tap opens open_url in WebAppActivity and passes along the item's share
                    // type, source and collect id.
                    holder.itemView.setOnClickListener {
                        val jumpParam = JumpParam(this@CollectActivity, url)
                        jumpParam.shareType = bean.shareType
                        jumpParam.source = bean.source
                        jumpParam.collectId = bean.collectId
                        WebAppActivity.jumpToWebPage(jumpParam)
                    }
                    // A long press opens the delete menu; returning true consumes the event so no
                    // click follows.
                    holder.itemView.setOnLongClickListener {
                        showPopWindow(bean)
                        true
                    }

                }

            }
        }
    }

    /**
     * The local copy is requested first so cached items can appear before the server reply; both
     * results arrive through mHandler.
     */
    private fun getDataFromLocalThenServer() {
        CollectHttpService.getCollectFromLocal(mHandler)
        if (!CollectHttpService.getCollectsFromServer(
                this,
                mHandler,
                0,
                keyWord,
                pageSize,
                RefreshWay.PULL_DOWN.ordinal
            )
        ) {
            ToastUtil.showToastDefault(R.string.no_net)
        }
    }

    /**
     * Gives "today" or "yesterday" by day-of-year within the same year, otherwise an unpadded
     * year/month/day string. For example, today at day 45 and an item at day 44 gives yesterday.
     * Month 3, day 7 gives "year/3/7", and the last day of the previous year is shown as a date
     * because the years differ.
     */
    private fun formatTime(time: String?): String {
        var showTime = ""
        val todayCalender = Calendar.getInstance()
        val calendar = Calendar.getInstance()
        try {
            // A parse failure is swallowed and leaves calendar at the current time, so a non-blank
            // but unparseable time shows as today.
            calendar.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time ?: "")
        } catch (e: Throwable) {
        }
        val sameYear = todayCalender.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
        // A null or blank time returns an empty string.
        if (!time.isNullOrBlank())
            showTime = if (sameYear && todayCalender.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) == 0) {
                getString(R.string.today)
            } else if (sameYear && todayCalender.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) == 1) {
                getString(R.string.yesterday)
            } else {
                String.format(
                    Locale.US, "%d/%d/%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
            }

        return showTime
    }

    private fun showPopWindow(bean: CollectEntity) {
        // Only the list view offers deletion. An open menu is dismissed before a new dialog is
        // built for this item.
        if (viewType == ViewType.LIST.ordinal) {
            if (popupWindow != null && popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
            popupWindow = AlertDialog.Builder(this).create()
            popupWindow?.show()
            // The menu layout is set on the dialog's window after show(), and the button is then
            // looked up in it.
            popupWindow?.window?.setContentView(R.layout.view_collect_menu)
            popupWindow?.findViewById<TextView>(R.id.button)
                ?.setOnClickListener {
                    popupWindow?.dismiss()
                    // The item leaves the screen at once; afterwards the local store is updated
                    // and the deletion is sent to the server.
                    adapter.data.remove(bean)
                    adapter.notifyDataSetChanged()
                    checkEmptyView()
                    val ids = arrayListOf(bean.collectId)
                    //删除本地
                    CollectHttpService.deleteCollectsFromLocal(ids)
                    //同步到服务器
                    CollectHttpService.deleteCollects(this, ids)
                }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initData so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }
}
